/*
 * Stand-in for the ads SDK's full-screen ad screen (com.google.android.gms.ads.AdActivity), which
 * can't be had here. It shows a plain placeholder that reads "Ad"; a tap closes it, and the
 * screen that showed the ad resumes.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public final class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView ad = new TextView(this);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(0xFFFFE082);
        ad.setOnClickListener(view -> finish());
        setContentView(ad);
    }
}
