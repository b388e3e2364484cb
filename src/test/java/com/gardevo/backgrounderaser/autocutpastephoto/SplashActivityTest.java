/*
 * Checks SplashActivity's timing on Robolectric's paused main looper. After setup, five views
 * carry an animation. StartActivity is started and the splash finishes after 2400 ms but by 2600
 * ms from creation. A back press before then means nothing is started.
 */
package com.gardevo.backgrounderaser.autocutpastephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.gardevo.backgrounderaser.autocutpastephoto.Activites.SplashActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void blinksThenOpensHomeAfterTwoAndAHalfSeconds() {
        // Taken before setup so that the idle below ends exactly 2400 ms after creation; if setup
        // used 30 ms of clock time, the idle is 2370 ms.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int id : new int[]{R.id.a_text, R.id.c, R.id.p, R.id.p1, R.id.e}) {
            assertTrue(splash.findViewById(id).getAnimation() != null);
        }
        // setup() itself lets time pass, so the delay is counted from onCreate
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2400 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 2400 + 200 = 2600 ms, so the launch must fall between the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backBeforeTheDelayCancelsHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // Three seconds covers the whole delay, so a launch that was still pending would have
        // fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
