/*
 * Sync item whose scale, when distance and the screen's rtlSign have opposite signs, becomes
 * rtlSign times (midX minus startX) over endOffset; otherwise the inherited scale applies.
 */
package com.cisco.veop.client.screens;

import android.view.View;

class RangeSyncItem extends TvGuideScreen.SyncItem
{
  final TvGuideScreen screen;

  RangeSyncItem(TvGuideScreen guideScreen, View view, int series, int distance, int minScale, int maxScale)
  {
    guideScreen.super(view, series, distance, minScale, maxScale);
    screen = guideScreen;
  }

  @Override
  public float getScale(int series, int distance)
  {
    // A zero rtlSign makes the product zero, so the inherited scale is used.
    return distance * screen.rtlSign < 0 ? screen.rtlSign * (float) (midX - startX) / endOffset : super.getScale(series, distance);
  }
}
