/*
 * Runs MainActivity, the splash, under Robolectric with frames paused, so its animations and its
 * delay advance only as the tests move the main looper clock. The tests check the starting layout
 * and the entrance animations. Online, the splash starts LoginActivity and finishes between 3000
 * and 3500 ms. If it is left before then, nothing is started. Offline, it shows a warning,
 * vibrates, shows a toast and stays open.
 */
package com.lanravan;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The splash as the launcher starts it (jobs 1-3 of shared/JOBS.md). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Frames come as the test moves the clock, rather than moving it on while the splash animates. */
    @Before
    public void holdTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void splashShowsLogoFontAndEntranceAnimations() {
        // setup runs create, start and resume, which starts the animations and the delay.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView logo = splash.findViewById(R.id.img_logo);
        TextView name = splash.findViewById(R.id.tv_app_name);

        assertNotNull(logo.getDrawable());
        // The no-internet text begins hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.tv_no_internet).getVisibility());
        // The name and the subtitle share one typeface, and the footer uses a different one.
        assertEquals(name.getTypeface(), ((TextView) splash.findViewById(R.id.tv_subtitle)).getTypeface());
        assertNotEquals(((TextView) splash.findViewById(R.id.tv_footer)).getTypeface(), name.getTypeface());
        // The name starts fully transparent before any frame runs.
        assertEquals(0f, name.getAlpha(), 0f);

        // 200 steps of 10 ms run two seconds of frames one at a time, so each animation frame
        // fires; this stays below the 3000 ms that MainActivityTest shows the splash is still open
        // at.
        for (int frame = 0; frame < 200; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(1f, logo.getAlpha(), 0f);
        assertEquals(1f, name.getAlpha(), 0f);
    }

    @Test
    public void onlineSplashOpensThePortalAndFinishes() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

        // At 3000 ms the splash has not finished; 500 ms more passes its delay, so the delay lies
        // between 3000 and 3500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothing() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The splash is destroyed at 1000 ms, and the clock then passes 4000 ms in total, beyond
        // the delay; nothing is started, so destroying the splash cancels the pending start.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void offlineSplashWarnsVibratesAndStays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No active network makes the splash's check report offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

        // 4000 ms is past the delay, so any start that was due would have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));

        assertEquals(View.GONE, splash.findViewById(R.id.loader).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_no_internet).getVisibility());
        // The manifest must declare VIBRATE, which Android requires before the vibrator can be
        // used.
        assertTrue(asList(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.VIBRATE));
        // The vibration lasts 250 ms.
        assertEquals(250, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The toast text is compared character by character, so the activity's message and this
        // string must match exactly.
        assertEquals("\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c1\u09a8!",
                ShadowToast.getTextOfLatestToast());
        // Offline, the splash neither starts the portal nor finishes.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
