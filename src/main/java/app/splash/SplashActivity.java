package app.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.compose.ComponentActivityKt;

import sounds.robin.com.soundsfw3.MainActivity;

/**
 * The launcher: shows the Compose splash (SplashComposables), then opens MainActivity and closes.
 */
public class SplashActivity extends ComponentActivity {
    /** How long the splash stays before MainActivity opens. */
    static final long SPLASH_DURATION_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable openMainActivity = this::openMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentActivityKt.setContent(this, null, SplashComposables.INSTANCE.getSplashScreenLambda());
        handler.postDelayed(openMainActivity, SPLASH_DURATION_MS);
    }

    @Override
    protected void onDestroy() {
        // Left before the hand-over (e.g. with Back): MainActivity must not open afterwards.
        handler.removeCallbacks(openMainActivity);
        super.onDestroy();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
