package com.cisco.veop.client.screens;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cisco.veop.client.ClientFlags;
import com.vodafone.pearlandroid.R;

/**
 * Covers the screen with the application logo on the splash background while the app comes back.
 */
public class SplashView extends RelativeLayout
{
    public SplashView(Context context)
    {
        super(context);

        setBackgroundColor(ClientFlags.backgroundColor);
        // Touches stop here while the splash is up.
        setClickable(true);

        ImageView logo = new ImageView(context);
        logo.setImageResource(R.drawable.application_logo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(logo, params);
    }
}
