/*
 * Builds a logo screen whose own views are a full-screen background and a centred WebView that
 * shows a bundled HTML loader. The constructor discards the views inherited from the parent logo
 * screen, sizes a 3:2 area to fit the display, and starts the loader fully transparent. On push
 * transitions the loader fades from its current alpha. On detach the screen is recorded in
 * analytics as "LOGO".
 */
package com.cisco.veop.client.logo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;

public class LogoScreen extends com.cisco.veop.client.screens.LogoScreen
{
    private WebView webView = null;

    public LogoScreen(Context context)
    {
        super(context);

        // Clears whatever the superclass constructor added, so only the two views below remain.
        removeAllViews();

        // Fit a 3:2 loader area into the screen and centre it.
        int imageWidth;
        int imageHeight;
        float clientAspectRatio = (float)ClientUiCommon.getScreenWidth() / (float)ClientUiCommon.getScreenHeight();
        float imageAspectRatio  = 1.5f;

        // The wider of the two ratios decides which edge fills the screen. For example, 1920x1080
        // gives 1.78, which is not below 1.5, so height is 1080, width 1620 and the left margin
        // 150. On 1024x768 (1.33) width is 1024, height 682 and the top margin 43.
        if (imageAspectRatio > clientAspectRatio)
        {
            imageWidth  = (int)ClientUiCommon.getScreenWidth();
            imageHeight = (int)(imageWidth / imageAspectRatio);
        }
        else
        {
            imageHeight = (int)ClientUiCommon.getScreenHeight();
            imageWidth  = (int)(imageHeight * imageAspectRatio);
        }

        int marginLeft = (ClientUiCommon.getScreenWidth() - imageWidth) / 2;
        int marginTop = (ClientUiCommon.getScreenHeight() - imageHeight) / 2;

        // The background is added first, so it sits beneath the WebView and fills the letterbox
        // margins.
        View view = new View(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ClientUiCommon.getScreenWidth(), ClientUiCommon.getScreenHeight());
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(ClientFlags.backgroundColor);

        addView(view);

        webView = new WebView(context);
        layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.setMarginStart(marginLeft);
        layoutParams.topMargin = marginTop;
        webView.setLayoutParams(layoutParams);
        webView.setBackgroundColor(Color.TRANSPARENT);

        addView(webView);

        webView.loadUrl("file:///android_asset/html/loader.html");
        // Kept invisible until a push animation raises the alpha.
        webView.setAlpha(0f);
    }

    @Override
    public Animator createTransitionAnimator(boolean in, ScreenStack.TransitionType type)
    {
        Animator animator;

        if (type == ScreenStack.TransitionType.PUSH)
        {
            // Animating from the current alpha lets a fade that is reversed midway continue
            // without a jump; any other transition type yields null, meaning no animator.
            float alpha = webView.getAlpha();
            animator = ObjectAnimator.ofFloat(webView, "alpha", alpha, in ? 1f : 0f);
        }
        else
        {
            animator = null;
        }

        return(animator);
    }

    @Override
    public void detachScreen(OverlayScreen to, ScreenStack.TransitionType type)
    {
        super.detachScreen(to, type);

        Analytics.trackScreen("LOGO");
    }
}
