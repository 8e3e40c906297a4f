/*
 * Hosts a web portal in a WebView with pull-to-refresh, a page-load spinner, a reconnect dialog
 * and an exit confirmation. onCreate finds the views, initializes Firebase and then runs
 * initializeLogic. That method configures the WebView, registers a connectivity receiver, installs
 * the page and chrome clients, loads the portal (adding the messaging token as a query parameter
 * when one exists) and asks for missing runtime permissions. The loader and networkDialog fields
 * are shared by the receiver, the error handlers and onDestroy. File uploads leave through
 * startActivityForResult with request code 323 and return in onActivityResult, which finds the
 * pending callback through the array stored as the WebView's tag.
 */
package com.lanravan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

public class LoginActivity extends AppCompatActivity {

	
	private SwipeRefreshLayout swipeRefreshLayout;
	private WebView webview1;
	
	/**
	 * Built in initialize; reads the success flag, token and error text (empty when the task has
	 * no exception) from a finished instance-id task.
	 */
	private OnCompleteListener user_onCompleteListener;
	// Set up in initializeLogic and released in onDestroy.
	private android.content.BroadcastReceiver networkReceiver;
	/**
	 * Spinner-only dialog shown while a page loads, except during a swipe refresh, which shows its
	 * own indicator.
	 */
	private AlertDialog loader;
	/**
	 * White spinner-and-text dialog shown while connectivity is lost and for the 3000 ms retry
	 * pause after a main-frame load error.
	 */
	private AlertDialog networkDialog;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.login);
		initialize(_savedInstanceState);
		// Firebase is set up before initializeLogic, because that method subscribes to a messaging
		// topic and reads the instance-id token.
		com.google.firebase.FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		webview1 = findViewById(R.id.webview1);
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.getSettings().setSupportZoom(true);
		// Only placeholder callbacks; initializeLogic installs the client that handles page
		// events, replacing this one.
		webview1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
			}
		});
		
		user_onCompleteListener = new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				final boolean _success = task.isSuccessful();
				final String _token = task.getResult().getToken();
				final String _errorMessage =  (task.getException() != null ? task.getException().getMessage() : "");
				
			}
		};
	}
	
	private void initializeLogic() {
		// These locals hide the fields but find the same views, and the anonymous classes below
		// capture them as effectively final variables.
		WebView webview1 = findViewById(R.id.webview1);
		SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		
		// Same indigo as the two spinner dialogs.
		swipeRefreshLayout.setColorSchemeColors(0xFF6366F1);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload fires onPageStarted, which skips the loader dialog because the swipe
				// indicator is already refreshing.
				webview1.reload();
			}
		});

// ====== Advanced WebView Settings ======
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.getSettings().setDomStorageEnabled(true);
		webview1.getSettings().setGeolocationEnabled(true);
		webview1.getSettings().setDatabaseEnabled(true);
		// LOAD_DEFAULT serves cached responses only as the HTTP cache headers allow.
		webview1.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

// ====== Cookies ======
		android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// setAcceptThirdPartyCookies exists only from API 21, hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
// Allow third-party cookies
			cookieManager.setAcceptThirdPartyCookies(webview1, true);
		}

// ====== File Access ======
		webview1.getSettings().setAllowFileAccess(true);

// ====== Custom User Agent ======
		String originalUserAgent = webview1.getSettings().getUserAgentString();
		// Keeps the stock user agent intact and appends a fixed marker after a space.
		String modifiedUserAgent = originalUserAgent + " MyCustomWebViewApp";
		webview1.getSettings().setUserAgentString(modifiedUserAgent);

// ====== Allow popups / new windows ======
		webview1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Together with the line above, this sends window.open calls to onCreateWindow in the
		// chrome client.
		webview1.getSettings().setSupportMultipleWindows(true);

// File Upload
		final ValueCallback[] uploadMessageHolder = new ValueCallback[1];
		// One-slot holder for the pending file-chooser callback. onActivityResult cannot see this
		// local, so it reaches the same array through the WebView's tag.
		webview1.setTag(uploadMessageHolder);

// Page Load Loader
		loader = new AlertDialog.Builder(this).create();
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.getIndeterminateDrawable().setColorFilter(0xFF6366F1, PorterDuff.Mode.SRC_IN);
		loader.setView(progressBar);
		// The loader cannot be cancelled by the user and is closed only in onPageFinished, the
		// error handlers and onDestroy.
		loader.setCancelable(false);
		// A transparent window background leaves only the spinner visible.
		loader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

// Network Dialog
		networkDialog = new AlertDialog.Builder(this).create();
		LinearLayout networkLayout = new LinearLayout(this);
		networkLayout.setOrientation(LinearLayout.VERTICAL);
		networkLayout.setGravity(Gravity.CENTER);
		networkLayout.setPadding(50, 50, 50, 50);
		ProgressBar networkProgressBar = new ProgressBar(this);
		networkProgressBar.getIndeterminateDrawable().setColorFilter(0xFF6366F1, PorterDuff.Mode.SRC_IN);
		TextView tv = new TextView(this);
		tv.setText("Connecting Network....");
		tv.setTextSize(18);
		tv.setTextColor(0xFF333333);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 30, 0, 0);
		networkLayout.addView(networkProgressBar);
		networkLayout.addView(tv);
		networkDialog.setView(networkLayout);
		// The dialog stays open until connectivity returns or the retry timer closes it.
		networkDialog.setCancelable(false);
		networkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

// Network change detect
		networkReceiver = new android.content.BroadcastReceiver() {
			// Records that a disconnect was seen, so a reconnect reloads the page once rather than
			// on every connected broadcast.
			private boolean wasDisconnected = false;
			
			@Override
			public void onReceive(Context context, Intent intent) {
				android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
				android.net.NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// No active network counts as disconnected; a network that is still connecting
				// counts as connected.
				boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
				
				if (!isConnected) {
					wasDisconnected = true;
					if (!networkDialog.isShowing()) networkDialog.show();
				} else {
					if (networkDialog.isShowing()) networkDialog.dismiss();
					// Example: broadcasts disconnected, disconnected, connected give one dialog
					// show, one dismiss and exactly one reload.
					if (wasDisconnected) {
						wasDisconnected = false;
						webview1.reload();
					}
				}
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(networkReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

// ====== WebView Client ======
		webview1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A swipe refresh already shows progress, so the loader dialog is skipped then.
				if (!swipeRefreshLayout.isRefreshing()) {
					if (!loader.isShowing()) loader.show();
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Both indicators are cleared, whichever one the load started with.
				if (loader.isShowing()) loader.dismiss();
				if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
				
// Persist cookies
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// flush writes the cookies to persistent storage. Older versions sync through
					// CookieSyncManager instead.
					android.webkit.CookieManager.getInstance().flush();
				} else {
					android.webkit.CookieSyncManager.getInstance().sync();
				}
			}
			
			@Override
			public void onReceivedError(WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error) {
				// Only a failed main page triggers the retry. Errors on images, scripts and other
				// subresources are ignored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
					// Replaces the browser's error page before the dialog appears.
					view.loadUrl("about:blank");
					if (loader.isShowing()) loader.dismiss();
					if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
					if (!networkDialog.isShowing()) networkDialog.show();
					// 3000 ms later the dialog closes and the failed page loads again; a new failure
					// shows the dialog again.
					view.postDelayed(new Runnable() { public void run() { networkDialog.dismiss(); webview1.loadUrl(request.getUrl().toString()); } }, 3000);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Older overload with no frame information: every error is treated as a page
				// failure and runs the same blank page, dialog and 3000 ms retry.
				view.loadUrl("about:blank");
				if (loader.isShowing()) loader.dismiss();
				if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
				if (!networkDialog.isShowing()) networkDialog.show();
				view.postDelayed(new Runnable() { public void run() { networkDialog.dismiss(); webview1.loadUrl(failingUrl); } }, 3000);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
				String url_ = request.getUrl().toString();
				if (url_ == null) return false;
				// Chat links are told apart by their host, so a portal path that merely holds "t.me"
				// or "m.me" stays in the WebView.
				String host = Uri.parse(url_).getHost();
				
// WhatsApp
				if (url_.startsWith("whatsapp://") || "wa.me".equals(host) || "api.whatsapp.com".equals(host)) {
					try {
						// If no app handles the intent, startActivity throws and a toast appears.
						// The link is consumed in both cases, so the WebView never loads it
						// itself.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
						startActivity(i);
						return true;
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "WhatsApp ইনস্টল করা নেই", Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				
// Telegram
				if (url_.startsWith("tg://") || "t.me".equals(host) || "telegram.me".equals(host)) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
						startActivity(i);
						return true;
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Telegram ইনস্টল করা নেই", Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				
// Facebook Messenger
				if (url_.startsWith("fb-messenger://") || "m.me".equals(host)) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
						startActivity(i);
						return true;
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Messenger ইনস্টল করা নেই", Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				
				// false lets the WebView load every other URL, portal pages included.
				return false;
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url_) {
				if (url_ == null) return false;
				String host = Uri.parse(url_).getHost();
				
// WhatsApp
				if (url_.startsWith("whatsapp://") || "wa.me".equals(host) || "api.whatsapp.com".equals(host)) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
						startActivity(i);
						return true;
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "WhatsApp ইনস্টল করা নেই", Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				
// Telegram
				if (url_.startsWith("tg://") || "t.me".equals(host) || "telegram.me".equals(host)) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
						startActivity(i);
						return true;
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Telegram ইনস্টল করা নেই", Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				
// Facebook Messenger
				if (url_.startsWith("fb-messenger://") || "m.me".equals(host)) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
						startActivity(i);
						return true;
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Messenger ইনস্টল করা নেই", Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				
				return false;
			}
		});

// ====== WebChromeClient ======
		webview1.setWebChromeClient(new WebChromeClient() {
// Open new windows in a child WebView
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// The popup WebView is added as a child of the calling view and is removed and
				// destroyed when its page closes it. Handing it through the transport and sending
				// resultMsg completes the window open. This callback fires only because multiple
				// windows are enabled above.
				WebView newWebView = new WebView(view.getContext());
				newWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onCloseWindow(WebView window) {
						view.removeView(window);
						window.destroy();
					}
				});
				// The popup is laid over the calling WebView as its child rather than opened in a
				// separate activity.
				view.addView(newWebView);
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();
				return true;
			}
			
// Allow JS geolocation for the portal, ask the user for any other origin
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final android.webkit.GeolocationPermissions.Callback callback) {
				// A null origin skips the automatic grant and goes to the prompt.
				Uri originUri = origin != null ? Uri.parse(origin) : null;
				// Exact match only: http, another host or a subdomain of portal.example falls
				// through to the prompt.
				if (originUri != null && "https".equals(originUri.getScheme()) && "portal.example".equals(originUri.getHost())) {
					// The third argument is retain; false means the grant is not remembered, so
					// the check runs again on the next request.
					callback.invoke(origin, true, false);
					return;
				}
				// The dialog cannot be cancelled, so the callback is always answered through one
				// of the two buttons.
				new AlertDialog.Builder(LoginActivity.this)
				.setMessage(origin + " wants to use your location.")
				.setCancelable(false)
				.setPositiveButton("Allow", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton("Deny", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.show();
			}
			
// File Upload
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// A still-pending earlier callback is completed with null before the new one
				// replaces it, so it is never left unanswered.
				if (uploadMessageHolder[0] != null) {
					uploadMessageHolder[0].onReceiveValue(null);
				}
				uploadMessageHolder[0] = filePathCallback;
				
				Intent intent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// createIntent builds the picker intent from the page's accept types and
					// multiple-selection flag.
					intent = fileChooserParams.createIntent();
				} else {
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("*/*");
				}
				
				try {
					((Activity) webView.getContext()).startActivityForResult(intent, 323);
					return true;
				} catch (Exception e) {
					uploadMessageHolder[0] = null;
					Toast.makeText(webView.getContext(), "Cannot Open File Chooser", Toast.LENGTH_SHORT).show();
					// The slot is cleared first, and false tells the WebView that filePathCallback
					// will not be invoked.
					return false;
				}
			}
		});

// ====== FCM Subscribe ======
		try {
			// A failed topic subscription is ignored and does not stop the page load.
			FirebaseMessaging.getInstance().subscribeToTopic("Users");
		} catch (Exception e) {}
		
// ====== Pass FCM token to the site ======
		String fcmToken = "";
		try {
			// A failed lookup leaves the empty string; a null token is handled by the check below.
			fcmToken = FirebaseInstanceId.getInstance().getToken();
		} catch (Exception e) {}
		
		if (fcmToken != null && !fcmToken.isEmpty()) {
			webview1.loadUrl("https://portal.example/?fcm_token=" + fcmToken);
		} else {
			webview1.loadUrl("https://portal.example");
		}

// ====== Modern Runtime Permissions Request ======
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Collects only the permissions not yet granted, so a single system prompt covers all
			// of them.
			java.util.List<String> permissionsToRequest = new java.util.ArrayList<>();
			
// Location
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			
// Modern Notifications (Android 13 / API 33+)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// POST_NOTIFICATIONS exists only from API 33 (TIRAMISU).
				if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
					permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
				}
			}
			
// Storage (below Android 13)
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			
// সবগুলোর একসাথে পপ-আপ ভিউ করানো
			if (!permissionsToRequest.isEmpty()) {
				// No request is made when every permission is already granted.
				requestPermissions(permissionsToRequest.toArray(new String[0]), 101);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only file-chooser results are handled here.
		if (requestCode == 323) {
			WebView webView = findViewById(R.id.webview1);
			// The instanceof check guards the cast, since the tag could hold any object.
			if (webView != null && webView.getTag() instanceof ValueCallback[]) {
				ValueCallback[] holder = (ValueCallback[]) webView.getTag();
				if (holder != null && holder[0] != null) {
					// results stays null on cancel or empty data, which tells the page that no
					// file was chosen.
					Uri[] results = null;
					if (resultCode == Activity.RESULT_OK) {
						if (data != null) {
							String dataString = data.getDataString();
							android.content.ClipData clipData = null;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
								clipData = data.getClipData();
							}
							// clipData carries multiple selections and takes priority. For
							// example, three picked files give a three-element array, and a single
							// pick falls back to the data URI.
							if (clipData != null) {
								results = new Uri[clipData.getItemCount()];
								for (int i = 0; i < clipData.getItemCount(); i++) {
									results[i] = clipData.getItemAt(i).getUri();
								}
							} else if (dataString != null) {
								results = new Uri[] { Uri.parse(dataString) };
							}
						}
					}
					holder[0].onReceiveValue(results);
					// Clearing the slot stops onShowFileChooser from completing this callback a
					// second time.
					holder[0] = null;
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back walks the WebView history first. The exit dialog appears only when there is no
		// earlier page.
		if (webview1.canGoBack()) {
			webview1.goBack();
		} else {
			final AlertDialog exitDialog = new android.app.AlertDialog.Builder(LoginActivity.this).create();
			
// ল্যাংগুয়েজ ছাড়াই ইউনিভার্সাল টাইটেল এবং ডেসক্রিপশন
			String titleText = "Ready to leave?";
			String descText = "If you would like to take a break or temporarily leave the app, please let us know. We are always here to assist you whenever you decide to return.";
			String btnStayText = "STAY";
			String btnExitText = "EXIT APP";
			
			LinearLayout mainLayout = new LinearLayout(LoginActivity.this);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setPadding(60, 80, 60, 80);
			mainLayout.setGravity(Gravity.CENTER);
			mainLayout.setBackgroundColor(Color.WHITE);
			
// Title
			TextView title = new TextView(LoginActivity.this);
			title.setText(titleText);
			title.setTextSize(24);
			title.setTextColor(0xFF1F2937);
			title.setTypeface(null, android.graphics.Typeface.BOLD);
			title.setPadding(0, 0, 0, 20);
			
// Description
			TextView desc = new TextView(LoginActivity.this);
			desc.setText(descText);
			desc.setTextSize(16);
			desc.setTextColor(0xFF6B7280);
			desc.setGravity(Gravity.CENTER);
			desc.setPadding(0, 0, 0, 80);
			
// Buttons Layout
			LinearLayout btnLayout = new LinearLayout(LoginActivity.this);
			btnLayout.setOrientation(LinearLayout.HORIZONTAL);
			// A weight sum of 2 with weight 1 on each button splits the row into equal halves,
			// with a 15 px margin on the inner side of each.
			btnLayout.setWeightSum(2f);
			
// STAY Button (Outlined)
			TextView btnStay = new TextView(LoginActivity.this);
			btnStay.setText(btnStayText);
			btnStay.setGravity(Gravity.CENTER);
			btnStay.setPadding(0, 35, 0, 35);
			btnStay.setTextColor(0xFF6366F1);
			btnStay.setTypeface(null, android.graphics.Typeface.BOLD);
			btnStay.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			((LinearLayout.LayoutParams) btnStay.getLayoutParams()).setMargins(0, 0, 15, 0);
			
			GradientDrawable stayBg = new GradientDrawable();
			stayBg.setCornerRadius(20);
			stayBg.setStroke(3, 0xFFE5E7EB);
			btnStay.setBackground(stayBg);
			
// EXIT APP Button (Solid Gradient)
			TextView btnExit = new TextView(LoginActivity.this);
			btnExit.setText(btnExitText);
			btnExit.setGravity(Gravity.CENTER);
			btnExit.setPadding(0, 35, 0, 35);
			btnExit.setTextColor(Color.WHITE);
			btnExit.setTypeface(null, android.graphics.Typeface.BOLD);
			btnExit.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			((LinearLayout.LayoutParams) btnExit.getLayoutParams()).setMargins(15, 0, 0, 0);
			
			GradientDrawable exitBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xFF6366F1, 0xFF8B5CF6 });
			exitBg.setCornerRadius(20);
			btnExit.setBackground(exitBg);
			
// Click Logic
			btnStay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});
			
			btnExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// finishAffinity closes this activity and every activity below it in the same
					// task.
					finishAffinity();
				}
			});
			
// Add all views
			btnLayout.addView(btnStay);
			btnLayout.addView(btnExit);
			
			mainLayout.addView(title);
			mainLayout.addView(desc);
			mainLayout.addView(btnLayout);
			
			exitDialog.setView(mainLayout);
			
// Rounded dialog background
			Window window = exitDialog.getWindow();
			GradientDrawable dialogBg = new GradientDrawable();
			dialogBg.setColor(Color.WHITE);
			dialogBg.setCornerRadius(60);
			window.setBackgroundDrawable(dialogBg);
			
			exitDialog.show();
			// The window is sized after show: 900 px wide, with the height following the content.
			window.setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration made in initializeLogic.
		unregisterReceiver(networkReceiver);
		// The WebView would otherwise go on loading for a destroyed activity (after rotation, say)
		// and show or dismiss these dialogs after their windows are gone.
		loader.dismiss();
		networkDialog.dismiss();
		// The WebView is destroyed only after both dialogs are dismissed.
		webview1.destroy();
		super.onDestroy();
	}
}
