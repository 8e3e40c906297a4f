/*
 * Runs the app's splash screen. It fades, scales and slides the logo, name and subtitle into
 * place, then checks the network once after three seconds. With a connection it shrinks and fades
 * the screen, opens LoginActivity and closes itself. Without one it swaps the loader for an error
 * line, shakes the layout, vibrates briefly and shows a long toast, and then stays put. The field
 * handler carries both delayed steps, and bounce holds the looping logo animation, so onDestroy
 * can stop them together.
 */
package com.lanravan;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

public class MainActivity extends AppCompatActivity {

    private LinearLayout container;
    private TextView tv_footer;
    private ImageView img_logo;
    private TextView tv_app_name;
    private TextView tv_subtitle;
    private ProgressBar loader;
    private TextView tv_no_internet;
    // Holds the splash's delayed steps and the looping logo animation so onDestroy can stop them.
    private final Handler handler = new Handler();
    private ObjectAnimator bounce;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.main);
        // initialize fills the view fields, while initializeLogic looks the same ids up again into
        // final locals, which its delayed callbacks capture.
        initialize(_savedInstanceState);
        FirebaseApp.initializeApp(this);
        initializeLogic();
    }

    private void initialize(Bundle _savedInstanceState) {
        container = findViewById(R.id.view2);
        tv_footer = findViewById(R.id.tv_footer);
        img_logo = findViewById(R.id.img_logo);
        tv_app_name = findViewById(R.id.tv_app_name);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        loader = findViewById(R.id.loader);
        tv_no_internet = findViewById(R.id.tv_no_internet);
    }

    private void initializeLogic() {
        final ImageView logo = findViewById(R.id.img_logo);
        final TextView tvError = findViewById(R.id.tv_no_internet);
        final TextView appName = findViewById(R.id.tv_app_name);
        final TextView subtitle = findViewById(R.id.tv_subtitle);
        final ProgressBar loader = findViewById(R.id.loader);
        final LinearLayout container = findViewById(R.id.view2);

        // A missing or unreadable font asset makes createFromAsset throw, and the catch leaves all
        // three text views on the default typeface.
        try {
            Typeface appFont = Typeface.createFromAsset(getAssets(), "fonts/myfont.ttf");
            appName.setTypeface(appFont);
            subtitle.setTypeface(appFont);
            tvError.setTypeface(appFont);
        } catch (Exception e) {
            // Font not found, continuing with default font
        }

        // These are the starting values for the entrance: the logo is invisible at 70% size, the
        // name and subtitle are invisible, and the container sits 80 px below its place. The
        // animations below run from these to the resting values.
        logo.setAlpha(0f);
        logo.setScaleX(0.7f);
        logo.setScaleY(0.7f);
        appName.setAlpha(0f);
        subtitle.setAlpha(0f);
        container.setTranslationY(80f);

        // All four animations start together. Start delays bring in the name at 0.5 s and the
        // subtitle at 0.9 s, each fading for 1 s, so the subtitle is fully shown at 1.9 s, before
        // the 3 s check. OvershootInterpolator makes the logo grow briefly past full size before
        // settling.
        container.animate().translationY(0f).alpha(1f).setDuration(1200).setInterpolator(new DecelerateInterpolator()).start();
        logo.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(1800).setInterpolator(new OvershootInterpolator()).start();
        appName.animate().alpha(1f).setStartDelay(500).setDuration(1000).start();
        subtitle.animate().alpha(1f).setStartDelay(900).setDuration(1000).start();

        // Loops, lifting the logo 18 px and back every 2.5 s, and keeps running on the offline
        // screen until the splash is destroyed.
        bounce = ObjectAnimator.ofFloat(logo, "translationY", 0f, -18f, 0f);
        bounce.setDuration(2500);
        bounce.setRepeatCount(ObjectAnimator.INFINITE);
        bounce.setInterpolator(new AccelerateDecelerateInterpolator());
        bounce.start();

        // Connectivity is read only once, 3 s after onCreate, and an offline result is not
        // rechecked later. A null active network counts as offline.
        handler.postDelayed(new Runnable() {
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

                if (isConnected) {
                    // The exit fade and the delay below both last 500 ms, so LoginActivity starts
                    // just as the container has faded out.
                    container.animate().scaleX(0.95f).scaleY(0.95f).alpha(0f).setDuration(500).start();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            // finish removes the splash from the back stack, so Back from the
                            // login screen does not return here.
                            finish();
                        }
                    }, 500);
                } else {
                    loader.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setAlpha(0f);
                    tvError.animate().alpha(1f).translationY(-10f).setDuration(800).setInterpolator(new BounceInterpolator()).start();

                    // The keyframes swing 25, 15 and then 6 px each way before settling at 0,
                    // giving a shake that dies down over 700 ms.
                    ObjectAnimator shake = ObjectAnimator.ofFloat(container, "translationX", 0f, 25f, -25f, 15f, -15f, 6f, -6f, 0f);
                    shake.setDuration(700);
                    shake.start();

                    try {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // API 26 and later take a VibrationEffect, and older versions use the
                        // plain millisecond overload. Any exception here is swallowed, for example
                        // a SecurityException when the vibrate permission is absent, so the toast
                        // is still shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            v.vibrate(250);
                        }
                    } catch (Exception e) {
                        // Vibration failed
                    }

                    Toast.makeText(getApplicationContext(), "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c1\u09a8!", Toast.LENGTH_LONG).show();
                }
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delays end neither opens the portal nor animates its dead views.
        handler.removeCallbacksAndMessages(null);
        bounce.cancel();
        super.onDestroy();
    }
}
