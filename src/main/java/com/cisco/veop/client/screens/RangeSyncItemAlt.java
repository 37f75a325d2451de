/*
 * Sync item that, when shift and the screen's rtlSign have opposite signs, scales by rtlSign times
 * (midX minus startX) over endOffset, and otherwise defers to the inherited scale.
 */
package com.cisco.veop.client.screens;

import android.view.View;

class RangeSyncItemAlt extends TvGuideScreen.SyncItem
{
  final TvGuideScreen screen;

  RangeSyncItemAlt(TvGuideScreen guideScreen, View view, int series, int distance, int minScale, int maxScale)
  {
    guideScreen.super(view, series, distance, minScale, maxScale);
    screen = guideScreen;
  }

  @Override
  public float getScale(int position, int shift)
  {
    // Because the check is on the product, a zero shift or rtlSign falls through to
    // super.getScale.
    return shift * screen.rtlSign < 0 ? screen.rtlSign * (float) (midX - startX) / endOffset : super.getScale(position, shift);
  }
}
