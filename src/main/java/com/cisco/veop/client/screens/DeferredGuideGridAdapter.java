/*
 * Guide grid adapter that, whenever a channel block becomes ready, posts a DeferredRefreshTask to
 * the screen's UI handler instead of refreshing the grid directly.
 */
package com.cisco.veop.client.screens;

import java.util.List;

class DeferredGuideGridAdapter extends TvGuideScreen.GuideGridAdapter
{
  final TvGuideScreen screen;

  DeferredGuideGridAdapter(TvGuideScreen screen, List channels, long minEndUTC, long maxStartUTC)
  {
    // GuideGridAdapter is an inner class of TvGuideScreen, so the superclass constructor must be
    // bound to the screen instance.
    screen.super(channels, minEndUTC, maxStartUTC);
    this.screen = screen;
  }

  @Override
  protected void onBlockReady(TvGuideScreen.ChannelBlock block)
  {
    this.screen.uiHandler.post(new DeferredRefreshTask(this));
  }

}
