/*
 * Runnable that refreshes the owning screen's grid view; DeferredGuideGridAdapter posts it to the
 * UI handler.
 */
package com.cisco.veop.client.screens;

class DeferredRefreshTask implements Runnable
{
  final DeferredGuideGridAdapter adapter;

  DeferredRefreshTask(DeferredGuideGridAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public void run()
  {
    adapter.screen.gridView.refresh();
  }

}
