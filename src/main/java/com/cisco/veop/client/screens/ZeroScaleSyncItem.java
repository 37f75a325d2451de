/*
 * Sync item that returns a scale of zero whenever distance and the screen's rtlSign have opposite
 * signs, and otherwise uses the inherited scale.
 */
package com.cisco.veop.client.screens;

import android.view.View;

class ZeroScaleSyncItem extends TvGuideScreen.SyncItem
{
  final TvGuideScreen screen;

  ZeroScaleSyncItem(TvGuideScreen guideScreen, View view, int minTranslation, int maxTranslation, int minScale, int maxScale)
  {
    guideScreen.super(view, minTranslation, maxTranslation, minScale, maxScale);
    screen = guideScreen;
  }

  @Override
  public float getScale(int series, int distance)
  {
    // A zero distance gives a product of zero, so it takes the inherited scale.
    return distance * screen.rtlSign < 0 ? 0.0f : super.getScale(series, distance);
  }
}
