/*
 * Builds a splash layout in code: a background strip, the application logo scaled to a fixed width
 * and placed according to screen size, a gradient view laid exactly over the logo, and a large
 * progress spinner. The constructor leaves the logo fully transparent. onShow, when the screen is
 * reached by a push, fades and scales the logo in while the gradient fades away. Pushing another
 * screen without a loading screen fades this whole screen out through the transition animator. The
 * initialisation, error and detach hooks do nothing.
 */
package com.cisco.veop.client.screens;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;

/**
 * {@link BaseScreen} that shows the application logo.
 */
public class LogoScreen extends BaseScreen
{
    private ImageView logoImage;

    private View backgroundView;

    private View gradientView;
    private ProgressBar progressBar;

    public LogoScreen(Context context)
    {
        super(context,null);

        logoImage=null;
        backgroundView=null;
        gradientView=null;
        progressBar=null;

        int logoWidth,logoHeight,leftMargin,topMargin;

        Bitmap logoBitmap= BitmapFactory.decodeResource(getResources(), com.vodafone.pearlandroid.R.drawable.application_logo);
        // The logo height is derived from the bitmap's own height-to-width ratio, so the aspect
        // ratio is preserved. For example, a 400x200 bitmap gives 0.5, so a logoWidth of 300
        // yields a height of 150.
        double ratio=(double)logoBitmap.getHeight()/logoBitmap.getWidth();
        logoWidth=ClientUiCommon.logoWidth;
        logoHeight=(int)(ratio* ClientUiCommon.logoWidth);
        // This centres the logo horizontally: a 1920-wide screen and a 300-wide logo give a margin
        // of 810. The top margin divides the free vertical space by logoTopDivisor. With a height
        // of 1080, a logo 150 high and a divisor of 3, the margin is 310, which places the logo
        // above centre.
        leftMargin=(ClientUiCommon.getScreenWidth() -logoWidth)/ 2;
        topMargin=(ClientUiCommon.getScreenHeight() -logoHeight)/ ClientUiCommon.logoTopDivisor;

        // This creates the background for the screen
        backgroundView =new View(context);
        // The background spans the full screen width, but its height comes from backgroundHeight
        // rather than from the screen height.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ClientUiCommon.getScreenWidth(), ClientUiCommon.backgroundHeight);
        backgroundView.setLayoutParams(layoutParams);
        backgroundView.setBackgroundColor(ClientFlags.backgroundColor);
        addView(backgroundView);

        // This shows the logo
        logoImage=new ImageView(context);
        layoutParams=new RelativeLayout.LayoutParams(logoWidth,logoHeight);
        layoutParams.setMarginStart(leftMargin);
        layoutParams.topMargin=topMargin;
        logoImage.setLayoutParams(layoutParams);
        logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoImage.setImageBitmap(logoBitmap);
        addView(logoImage);

        GradientDrawable gradientDrawable=null;
        // The gradient runs from fully transparent on the left to the background colour on the
        // right. OR-ing in 0xff000000 forces that colour opaque, so the gradient's right side
        // hides the logo until the gradient fades.
        int[] colors={0,0xff000000| ClientFlags.backgroundColor};
        gradientDrawable=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);

        // This creates a gradient view that sits on top of the logo and will be animated to reveal the logo
        gradientView=new View(context);
        // The gradient view uses the same size and margins as the logo so that it covers it
        // exactly. Keep both in step if the logo's layout changes.
        layoutParams=new RelativeLayout.LayoutParams(logoWidth,logoHeight);
        layoutParams.setMarginStart(leftMargin);
        layoutParams.topMargin=topMargin;
        gradientView.setLayoutParams(layoutParams);
        ClientUiCommon.setBackgroundCompat(gradientView,gradientDrawable);
        addView(gradientView);

        // Progress bar, centred horizontally
        progressBar=new ProgressBar(context,null,android.R.attr.progressBarStyleLarge);
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // When horizontal, the progress bar is below the logo, otherwise it is near the bottom of the screen
        if (ClientUiCommon.isHorizontal()) {
            // In landscape the spinner sits three spacing units below the logo's bottom edge. With
            // topMargin 310, logoHeight 150 and spacing 10, that is 490.
            layoutParams.topMargin=topMargin+logoHeight+ ClientUiCommon.spacing *3;
        } else {
            layoutParams.topMargin=ClientUiCommon.getScreenHeight()*3/4;
        }
        progressBar.setLayoutParams(layoutParams);
        addView(progressBar);

        // The logo starts invisible and only becomes visible through the push animation in onShow.
        // If the screen is shown any other way, the logo stays hidden.
        logoImage.setAlpha(0.0f);
    }

    @Override
    protected void initOnce(Context context)
    {
    }

    @Override
    protected void onError(AppCache.ScreenData screenData,Exception exception)
    {
    }

    // We release no data in the logo screen
    @Override
    public void onDetach()
    {
    }

    @Override
    public String getContentViewName()
    {
        return "logo";
    }

    // Fades the screen out on a push without a loading screen
    @Override
    public Animator createTransitionAnimator(boolean loadingScreen,ScreenStack.TransitionType direction)
    {
        if (!loadingScreen && direction== ScreenStack.TransitionType.PUSH) {
            // The fade starts from the current alpha rather than from 1, so a partly faded screen
            // does not jump. Every other combination of arguments returns null.
            return ObjectAnimator.ofFloat(this,"alpha",getAlpha(),0);
        }

        return null;
    }

    @Override
    public void onShow(OverlayScreen prePushTopScreen,ScreenStack.TransitionType byPush)
    {
        super.onShow(prePushTopScreen,byPush);

        // Fade and scale the logo in while the gradient over it fades out
        if (byPush== ScreenStack.TransitionType.PUSH) {
            ObjectAnimator logoAnimator=null;
            ObjectAnimator logoScaleXAnimator=null;
            ObjectAnimator logoScaleYAnimator=null;
            ObjectAnimator circleAnimator=null;

            // The fade starts from the logo's current alpha, which the constructor set to 0.
            logoAnimator=ObjectAnimator.ofFloat(logoImage,"alpha",logoImage.getAlpha(),1.0f);
            logoScaleXAnimator=ObjectAnimator.ofFloat(logoImage,"scaleX",0.95f,1.0f);
            logoScaleYAnimator=ObjectAnimator.ofFloat(logoImage,"scaleY",0.95f,1.0f);
            circleAnimator=ObjectAnimator.ofFloat(gradientView,"alpha",1.0f,0.0f);
            AnimatorSet animatorSet;

            animatorSet=new AnimatorSet();
            // All four animations run together for 1200 ms with deceleration, so the logo grows
            // from 95% to full size while the gradient over it disappears.
            animatorSet.playTogether(logoAnimator,logoScaleXAnimator,logoScaleYAnimator,circleAnimator);
            animatorSet.setDuration(1200L);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.start();
        }

        // The screen is tracked on every show, whether or not it was reached by a push.
        Analytics.trackScreen("LOGO");
    }
}
