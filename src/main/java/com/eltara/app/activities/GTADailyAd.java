/*
 * Shows the daily ad layout in a window sized to a fixed fraction of the screen.
 */
package com.eltara.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.eltara.app.R;

public class GTADailyAd extends Activity
{
    public GTADailyAd()
    {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_ad);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window takes 80% of the screen width and 60% of its height, with fractions cut off
        // by the int cast: a 1080x1920 display gives 864x1152.
        int width  = (int) (dm.widthPixels * 0.8);
        int height = (int) (dm.heightPixels * 0.6);
        getWindow().setLayout(width, height);
    }
}
