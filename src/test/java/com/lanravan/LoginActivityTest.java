/*
 * Runs LoginActivity under Robolectric with the main looper clock held still, so every delay,
 * frame and posted task runs only when the test calls idle. Each test starts from a portal opened
 * the way the splash opens it. The test then plays the WebView engine: it calls the WebViewClient
 * and WebChromeClient that the activity installed on its WebView. It reads the results through
 * Robolectric shadows, such as loaded URLs, reload and goBack counts, shown dialogs, toasts,
 * started activities and permission requests. Helpers build page requests, switch the reported
 * network and find dialog views by their text.
 */
package com.lanravan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The portal as the splash opens it (jobs 4-15 of shared/JOBS.md). The test plays the WebView engine
 * by calling the clients that the activity set.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The URL the activity is expected to load first; tests compare getLastLoadedUrl against it
     * and build sub-paths from it.
     */
    private static final String PORTAL = "https://portal.example";
    /**
     * Text of the network dialog; inDialog looks it up to tell whether that dialog exists and
     * whether it is shown.
     */
    private static final String NETWORK = "Connecting Network....";
    /**
     * Toast text expected when a WhatsApp link has no app that can open it.
     */
    private static final String WHATSAPP_MISSING = "WhatsApp ইনস্টল করা নেই";

    /** Frames wait for the clock: a click or a broadcast is handled once a frame has passed. */
    private static final long FRAME = 20;

    /**
     * The application whose shadow controls the network state, which activities resolve and which
     * permissions are granted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set fresh before each test by openThePortal, together with the WebView and its two clients
     * below.
     */
    private LoginActivity portal;
    private WebView web;
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void openThePortal() {
        // With frames paused, animations and posted work advance only through idle, so delays such
        // as the three-second retry can be timed exactly.
        ShadowChoreographer.setPaused(true);
        portal = open();
        web = portal.findViewById(R.id.webview1);
        // Both clients are read from the shadow so that tests can call their callbacks directly,
        // as the engine would.
        client = shadowOf(web).getWebViewClient();
        chrome = shadowOf(web).getWebChromeClient();
    }

    /** Starts the splash online and the portal from the intent that it sends. */
    private static LoginActivity open() {
        // setup runs create, start and resume, which starts the splash delay.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivityTest shows that the splash is still open at 3000 ms and has started the
        // portal by 3500 ms, so 3500 ms is enough.
        idle(3500);
        // The portal is built from the exact intent the splash started, so any extras the splash
        // puts in that intent reach it.
        LoginActivity portal = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // One frame lets the work posted during the portal's creation and resume run.
        idle(FRAME);
        return portal;
    }

    private static void idle(long millis) {
        // idleFor moves the paused main looper clock forward and runs each task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The view holding this text in the latest shown dialog that has it. */
    private static View inDialog(String text) {
        // found is replaced, not appended to, so after the loop it holds the matches from the last
        // shown dialog that has the text. If no dialog has the text, the method returns null.
        ArrayList<View> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> views = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT collects the views whose text contains the string, ignoring
            // case.
            dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            if (!views.isEmpty()) found = views;
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Only the URL and the main-frame flag vary; the client uses the flag to tell a failed page
     * from a failed subresource.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private void setOnline(boolean online) {
        // Online is reported as a connected Wi-Fi network, and offline as no active network at
        // all.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(online ? network : null);
        // The broadcast reaches the activity's connectivity receiver, which runs on the main
        // looper only after a frame, hence the idle.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(FRAME);
    }

    @Test
    public void portalLoadsWithItsSettingsWhileFirebaseHasNoProject() {
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(((RoboWebSettings) settings).getGeolocationEnabled());
        assertTrue(settings.getDatabaseEnabled());
        // The default user agent is kept and the suffix is appended to it.
        assertTrue(settings.getUserAgentString().endsWith(" MyCustomWebViewApp"));
        assertTrue(settings.supportMultipleWindows());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        // Loading the portal must not make the activity finish itself.
        assertFalse(portal.isFinishing());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private field
        // and calls onRefresh as a swipe gesture would; exactly one reload must follow.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(portal.findViewById(R.id.swipeRefreshLayout))).onRefresh();

        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void loaderShowsWhileAPageLoadsButNotWhileRefreshing() {
        SwipeRefreshLayout swipe = portal.findViewById(R.id.swipeRefreshLayout);
        client.onPageStarted(web, PORTAL, null);
        // The loader is the dialog shown most recently, right after onPageStarted.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        client.onPageFinished(web, PORTAL);
        assertFalse(loader.isShowing());

        // While the swipe spinner is refreshing, a page start must not show the loader as well,
        // and the page finishing clears the spinner.
        swipe.setRefreshing(true);
        client.onPageStarted(web, PORTAL, null);
        assertFalse(loader.isShowing());
        client.onPageFinished(web, PORTAL);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void mainFrameErrorsBlankThePageAndLoadItAgainLater() {
        // A failing subresource, where the main-frame flag is false, leaves the page and shows no
        // network dialog.
        client.onReceivedError(web, request(PORTAL + "/logo.png", false), null);
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        assertNull(inDialog(NETWORK));

        // A main-frame failure blanks the WebView, shows the network dialog and loads the failed
        // URL again after a delay.
        client.onReceivedError(web, request(PORTAL, true), null);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertTrue(inDialog(NETWORK).isShown());
        // Timing: at 2900 ms the page is still blank; after 100 ms more, 3000 ms in total, the
        // portal is loaded again and the dialog is hidden.
        idle(2900);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        idle(100);
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        assertFalse(inDialog(NETWORK).isShown());

        // The older callback form passes the failing URL as a string, and the retry reloads that
        // URL, PORTAL + "/news", not the first page.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", PORTAL + "/news");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertTrue(inDialog(NETWORK).isShown());
        idle(3000);
        assertEquals(PORTAL + "/news", shadowOf(web).getLastLoadedUrl());
        assertFalse(inDialog(NETWORK).isShown());
    }

    @Test
    public void lostNetworkShowsTheDialogAndItsReturnReloads() {
        // Reporting online while already online shows no dialog and causes no reload; a reload
        // follows only when the network comes back after a loss.
        setOnline(true);
        assertNull(inDialog(NETWORK));
        assertEquals(0, shadowOf(web).getReloadInvocations());

        setOnline(false);
        assertTrue(inDialog(NETWORK).isShown());

        setOnline(true);
        assertFalse(inDialog(NETWORK).isShown());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void chatLinksGoToTheirAppsAndOtherLinksStay() {
        // Each chat link is handed to an ACTION_VIEW intent carrying the same URL, and the method
        // returns true so that the WebView does not load it.
        for (String link : asList("https://wa.me/8801700000000", "tg://resolve?domain=portal", "https://m.me/portal")) {
            assertTrue(client.shouldOverrideUrlLoading(web, request(link, true)));
            Intent sent = shadowOf(portal).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(link, sent.getDataString());
        }
        // Portal links return false and stay in the WebView, and the string overload handles links
        // the same way.
        assertFalse(client.shouldOverrideUrlLoading(web, request(PORTAL + "/news", true)));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://t.me/portal"));
        assertFalse(client.shouldOverrideUrlLoading(web, PORTAL + "/news"));

        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // a WhatsApp link shows the toast instead and still returns true.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://wa.me/8801700000000", true)));
        assertEquals(WHATSAPP_MISSING, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupOpensInAChildWebViewThatGoesWhenClosed() {
        // The transport and the message, which targets a main-looper handler, mirror what the
        // engine passes to onCreateWindow.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        // Returning true accepts the popup: a new WebView is put into the transport and added as a
        // child of the portal WebView.
        assertTrue(chrome.onCreateWindow(web, false, true, message));
        WebView popup = transport.getWebView();
        assertSame(web, popup.getParent());

        // Closing through the popup's own chrome client removes it from the parent and destroys
        // it.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertEquals(0, web.getChildCount());
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    @Test
    public void portalGetsLocationAtOnceAndOtherOriginsAsk() {
        List<String> answers = new ArrayList<>();
        // Records each answer as origin, allow and retain, so that the order and the values of the
        // answers can be compared.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        // The portal origin is granted at once, without a dialog and without retaining the grant.
        chrome.onGeolocationPermissionsShowPrompt(PORTAL, callback);
        assertEquals(asList(PORTAL + " true false"), answers);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        String other = "https://maps.example";
        // Other origins get a dialog: the positive button grants, the negative button denies, and
        // neither retains; the idle lets each click be handled.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            chrome.onGeolocationPermissionsShowPrompt(other, callback);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle(FRAME);
        }
        assertEquals(asList(PORTAL + " true false", other + " true false", other + " false false"), answers);
    }

    @Test
    public void fileChooserAnswersThePageWithWhatWasPicked() {
        // The params ask for multiple files; createIntent gives a GET_CONTENT intent for any type.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        List<Uri[]> answers = new ArrayList<>();
        Uri a = Uri.parse("content://files/a");
        Uri b = Uri.parse("content://files/b");
        // A multi-item pick comes back as ClipData with two items, while a single pick comes back
        // in the intent's data.
        ClipData both = ClipData.newRawUri("files", a);
        both.addItem(new ClipData.Item(b));
        Intent picked = new Intent();
        picked.setClipData(both);
        // The results are answered in turn: one file in data, two files in ClipData, then null,
        // which is sent as a cancel.
        Intent[] results = {new Intent().setData(a), picked, null};

        // This first chooser is never answered. The next call hands its callback null before
        // taking the new one, which gives answers[0]. A callback that has been answered gets
        // nothing more, so the results give answers 1 to 3, four in all.
        assertTrue(chrome.onShowFileChooser(web, answers::add, params));
        for (Intent result : results) {
            assertTrue(chrome.onShowFileChooser(web, answers::add, params));
            ShadowActivity.IntentForResult chooser = shadowOf(portal).getNextStartedActivityForResult();
            // The chooser result returns through receiveResult under request code 323, the code
            // the activity checks in its result handling.
            assertEquals(323, chooser.requestCode);
            shadowOf(portal).receiveResult(chooser.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        assertEquals(4, answers.size());
        assertNull(answers.get(0));
        assertArrayEquals(new Uri[] {a}, answers.get(1));
        assertArrayEquals(new Uri[] {a, b}, answers.get(2));
        assertNull(answers.get(3));

        // When nothing resolves the chooser intent, the method returns false and shows a toast.
        shadowOf(app).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(web, answers::add, params));
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPermissionsAreAskedInOneRequest() throws Exception {
        // On creation the portal asks for all the missing permissions at once, under request code
        // 101.
        ShadowActivity.PermissionsRequest asked = shadowOf(portal).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertEquals(asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS),
                asList(asked.requestedPermissions));
        // Each requested permission must also be declared in the manifest.
        assertTrue(asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).containsAll(asList(asked.requestedPermissions)));

        // Once both permissions are granted, a newly opened portal asks for nothing.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }

    @Test
    public void backGoesBackThenAsksBeforeLeaving() {
        // While the WebView can go back, Back steps back a page and shows no leave dialog.
        shadowOf(web).setCanGoBack(true);
        portal.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(inDialog("Ready to leave?"));

        shadowOf(web).setCanGoBack(false);
        // Without history, Back asks first: STAY dismisses the dialog and keeps the activity,
        // while EXIT APP finishes it.
        portal.onBackPressed();
        inDialog("STAY").performClick();
        assertFalse(inDialog("Ready to leave?").isShown());
        assertFalse(portal.isFinishing());

        portal.onBackPressed();
        inDialog("EXIT APP").performClick();
        assertTrue(portal.isFinishing());
    }
}
