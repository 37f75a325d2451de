/*
 * UI component tagged with a view id for milestone descriptors, along with a hex helper and a
 * small HTTP server. In vertical layout it reports the bounds of the content view of the top
 * navigation screen, and it falls back to the base bounds in horizontal layout or on any failure.
 * The nested server receives descriptors through the TaggedComponent listener interface.
 */
package com.cisco.veop.sf_sdk.client;

import android.graphics.Rect;
import android.view.View;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.core.TaggedComponent;
import com.cisco.veop.sf_sdk.log.HttpServerBase;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.navigation.ContentScreen;
import com.cisco.veop.sf_ui.navigation.Navigator;
import com.cisco.veop.sf_ui.navigation.SingletonBase;
import com.cisco.veop.sf_ui.navigation.ViewSlot;
import com.vodafone.pearlandroid.R;

public class MilestonesComponent extends TaggedComponent {

  public MilestonesComponent(SessionManager sessionManager) {
    super(sessionManager);
    setTagId(R.id.tag_id_milestones_view_descriptor);
  }

  @Override
  protected Rect getBounds() {
    Rect bounds;
    if (ClientUiCommon.isHorizontal()) {
      bounds = super.getBounds();
    } else {
      try {
        // A non-navigator fragment, a different top screen type, or a null view all throw, and
        // every such exception is caught below.
        ContentScreen currPage = (ContentScreen) ((Navigator)(SingletonBase.getInstance().getCurrentFragment())).getNavigationStack().getTop();
        View v = currPage.getView(ViewSlot.CONTENT);
        // These coordinates come from the view's getLeft/getTop/getRight/getBottom, so they are
        // relative to its parent.
        bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
      } catch (Exception ex) {
        bounds = super.getBounds();
      }

    }
    return bounds;
  }

  // Keeps only the last six hex digits when the value is longer than six digits.
  public static String toShortHex(final int rgba) {
    String fullValue = Integer.toHexString(rgba); 
    // Example: 0xFF112233 gives "ff112233", which becomes "112233". Integer.toHexString drops
    // leading zeros and the result is not padded, so 0x0000FF gives "ff".
    return fullValue.length() > 6 ? fullValue.substring(fullValue.length() - 6) : fullValue;
  }

  public static class MilestonesHttpServer extends HttpServerBase implements TaggedComponent.Listener {

    private static final String LOG_TAG = "MilestonesSimpleHttpServer";
    private ComponentDescriptor descriptor = null;

    public MilestonesHttpServer(final int port) {
      super(null, port);
    }

    @Override
    public void start() {
      try {
        // A failure while serving is logged and not rethrown, so start() returns normally.
        serve();
      } catch (final Exception exception) {
        ErrorLogger.logException(exception);
      }
    }

    @Override
    public void stop() {
      shutdown();
    }

    @Override
    public void setDescriptor(ComponentDescriptor descriptor) {
      // The descriptor is only stored here and is replaced on each call.
      this.descriptor = descriptor;
    }
  }
}
