/*
 * Shows the splash layout with five views blinking, then opens StartActivity after 2500 ms and
 * finishes. A single Handler runnable carries the navigation, and both back and onDestroy remove
 * it, so a splash that has gone never starts the home screen.
 */
package com.gardevo.backgrounderaser.autocutpastephoto.Activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.BaseActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.R;

public class SplashActivity extends BaseActivity {

    /**
     * Created without arguments in onCreate, so it posts to the main thread's looper.
     */
    public Handler handler;
    public Runnable navigateRunnable;

    public ImageView titleBlinkView,firstBlinkView,secondBlinkView,thirdBlinkView,fourthBlinkView;

    @Override
    public void onBackPressed() {
        // The runnable is removed before leaving, so the home screen does not open after back has
        // closed the splash.
        handler.removeCallbacks(navigateRunnable);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // a splash destroyed early, such as by rotation, leaves the next one to open home
        handler.removeCallbacks(navigateRunnable);
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);

        handler = new Handler();
        navigateRunnable = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, StartActivity.class));
                finish();
            }
        };
        // The delay is in milliseconds, so navigation runs 2.5 seconds after creation unless the
        // runnable is removed first.
        handler.postDelayed(navigateRunnable, 2500);

        titleBlinkView = findViewById(R.id.a_text);

        firstBlinkView = findViewById(R.id.c);

        secondBlinkView = findViewById(R.id.p);

        thirdBlinkView = findViewById(R.id.p1);

        fourthBlinkView = findViewById(R.id.e);

        // Each view gets its own Animation loaded from the same blink resource, so each runs its
        // own copy.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
        titleBlinkView.startAnimation(animation);

        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.blink);
        firstBlinkView.startAnimation(animation1);

        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.blink);
        secondBlinkView.startAnimation(animation2);

        Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.blink);
        thirdBlinkView.startAnimation(animation3);

        Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.blink);
        fourthBlinkView.startAnimation(animation4);
    }
}
