/*
 * Touch callback that maps horizontal scroll progress to alpha and title transparency across the
 * catchup, preview and guide sections of TvGuideScreen. The guide fades up as distance rises from
 * 0 to 1, the preview is brightest near zero, and the catchup row brightens only for negative
 * distance.
 */
package com.cisco.veop.client.screens;

import android.view.View;

class FadeSyncTouchCallback extends TvGuideScreen.SyncTouchCallback
{
  final TvGuideScreen screen;

  FadeSyncTouchCallback(TvGuideScreen guideScreen, View centerView, int minX, int maxX, int baseX)
  {
    guideScreen.super(centerView, minX, maxX, baseX);
    screen = guideScreen;
  }

  @Override
  protected void onScrollProgress(float distance)
  {
    // Worked example: distance 0.05 gives p 0.05, newTimeFraction 0.5, oldTimeFraction about 1,
    // tvGuideAlpha 0.2875, nearness 0.95 and previewAlpha 0.9625.
    float p = Math.min(1.0f, Math.max(distance, 0.0f));

    float newTimeFraction = Math.min(p, 0.1f) / 0.1f;
    float oldTimeFraction = (1.0f - Math.max(p, 0.9f)) / 0.1f;
    float tvGuideAlpha = 0.25f + p * 0.75f;

    // Uses the absolute distance, so scrolling either way dims the preview equally; the alpha
    // never drops below 0.25.
    float nearness = 1.0f - Math.min(1.0f, Math.max(Math.abs(distance), 0.0f));
    float previewAlpha = 0.25f + nearness * 0.75f;

    // Catchup row only fades in when scrolling backwards
    float recentAlpha = distance < 0.0f ? (1.0f - nearness) : 0.0f;

    float catchupAlpha = 0.25f + recentAlpha * 0.75f;
    // Example: distance -0.5 gives recentAlpha 0.5, catchupAlpha 0.625, and catchupLabelFraction
    // about 1 until recentAlpha passes 0.9.
    float catchupLabelFraction = (1.0f - Math.max(recentAlpha, 0.9f)) / 0.1f;

    screen.catchupScroller.setAlpha(catchupAlpha);
    screen.catchupTitle.setTextTransparency(catchupLabelFraction, 1.0f - catchupLabelFraction);
    screen.catchupHeader.setAlpha(catchupAlpha);

    screen.previewTitle.setTextTransparency(newTimeFraction, 1.0f - newTimeFraction);
    screen.previewHeader.setAlpha(previewAlpha);
    screen.previewScroller.setAlpha(previewAlpha);

    screen.gridHeader.setAlpha(tvGuideAlpha);
    screen.gridTitle.setTextTransparency(oldTimeFraction, 1.0f - oldTimeFraction);
    screen.selectedDayTab.setTextTransparency(oldTimeFraction, 1.0f - oldTimeFraction);
    screen.gridView.setAlpha(tvGuideAlpha);
  }
}
