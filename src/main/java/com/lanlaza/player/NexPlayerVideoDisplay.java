/*
 * Extends the video renderer view with overlay children: an opaque black curtain that can cover
 * the video, a centered progress spinner, and up to five caption views built by the create methods
 * and added as full-size children. Playback and buffering callbacks toggle the spinner and wipe
 * caption content. renderClosedCaption routes each caption by its integer text type to one
 * renderer and posts the work to a Handler, so drawing happens on the thread that built this view.
 * setOutputPosition records the output rectangle and raises one dirty flag per renderer; each
 * renderer is repositioned lazily on its next caption, and its flag is cleared only once both
 * output and video sizes are nonzero. Caption styling flows from applyCaptionSettings through
 * per-attribute methods that repeat the same type-to-renderer switch, skipping any renderer not
 * yet created.
 */
package com.lanlaza.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cisco.veop.sf_sdk.subtitles.smpte.SmpteCaptionView;
import com.cisco.veop.sf_sdk.subtitles.smpte.SmpteSubtitle;
import com.lanlaza.nexplayerengine.NexCaptionRenderer;
import com.lanlaza.nexplayerengine.NexCaptionRendererForTimedText;
import com.lanlaza.nexplayerengine.NexCaptionRendererForWebVTT;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexEIA708CaptionView;
import com.lanlaza.nexplayerengine.NexEIA708Struct;

/**
 * Every overlay child is given RelativeLayout.LayoutParams before addView, and the WebVTT
 * positioning later casts its params back to that type.
 */
public class NexPlayerVideoDisplay extends NexPlayerVideoRenderer {
    private static final String LOG_TAG = "NexPlayerVideoDisplay";

    /**
     * Opacity handed to the raised, depressed and uniform edge styles in place of the configured
     * shadow opacity, which only the drop-shadow style uses.
     */
    protected static final int EDGE_OPACITY_DEFAULT = 255;

    /**
     * One dirty flag per renderer. setOutputPosition sets all six, and each stays true until its
     * update method runs with nonzero output and video sizes, so a renderer is repositioned on its
     * next caption rather than at once.
     */
    protected boolean	mUpdateRenderersPosition608		= false;
    protected boolean	mUpdateRenderersPosition708 	= false;
    protected boolean	mUpdateRenderersPosition3GPP	= false;
    protected boolean	mUpdateRenderersPositionTTML	= false;
    protected boolean	mUpdateRenderersPositionWebVTT	= false;
    protected boolean	mUpdateRenderersPositionSMPTEE	= false;

    /**
     * Caption views start null and are built only by the create methods; the routing and styling
     * paths check for null first, so content or settings for a view that was never created are
     * dropped.
     */
    protected NexCaptionRenderer					mCEA608Renderer			= null;
    protected NexEIA708CaptionView					mCEA708Renderer			= null;
    protected NexCaptionRendererForTimedText		mTimedTextRenderer		= null;
    protected NexCaptionRendererForWebVTT			mWebVTTRenderer			= null;
    protected SmpteCaptionView						mCaptionRendererSMPTE	= null;
    /**
     * Data model for the 708 view, created and bound together with it in createCaptionRenderer708;
     * the 708 branch of renderClosedCaption needs both to be non-null.
     */
    protected NexEIA708Struct						mEIA708CC				= null;
    protected NexPlayerCaptionSettings              mNexPlayerCaptionSettings = new NexPlayerCaptionSettings();

    // The "curtain" is the overlay panel used to hide the video completely when necessary.
    protected View             mCurtain			= null;
    /**
     * Centered large progress bar, shown while playback starts or buffering runs and hidden on
     * play, stop and buffering end.
     */
    protected ProgressBar      mSpinner			= null;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this view; every caption branch in renderClosedCaption runs there.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Last rectangle given to setOutputPosition, kept as left/top/right/bottom and updated in
     * place rather than replaced, so every position update reads the same object.
     */
    protected final Rect	mOutputPositionRect = new Rect();

    /**
     * The curtain is added before the spinner, and ViewGroup draws later children on top by
     * default, so the spinner stays visible over a lowered curtain; caption views added later by
     * the create methods also draw above it.
     */
    public NexPlayerVideoDisplay(Context context) {
        super(context);
        addCurtain(context);
        addSpinner(context);
        showHideSpinner(false);
        // Video is visible by default: the curtain is set to View.GONE
        hideVideo(false);
    }

    /**
     * Fills the caller's rect with this view's edges from getLeft/getTop/getRight/getBottom, which
     * are relative to its parent; this is the view's frame, not mOutputPositionRect. The caller
     * owns the rect and nothing is allocated.
     */
    public void getVideoBounds(Rect dstRect) {
        dstRect.set(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * true makes the opaque curtain visible over the whole view; false sets it to GONE so it takes
     * no part in layout. Does nothing if the curtain was never added.
     */
    public void hideVideo(boolean bHide) {
        if (mCurtain != null) {
            mCurtain.setVisibility(bHide ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The caption flag drives the 608 and 708 views, and the timed-text flag drives the
     * timed-text, WebVTT and SMPTE views; any view not yet created is skipped.
     */
    public void showSubtitles(boolean bShowTimedText, boolean bShowCaption) {
        // Control visibility of captionRenderer
        if (mCEA608Renderer != null) {
            mCEA608Renderer.setVisibility(bShowCaption ? View.VISIBLE : View.GONE);
        }

        if (mCEA708Renderer != null) {
            mCEA708Renderer.setVisibility(bShowCaption ? View.VISIBLE : View.GONE);
        }

        // Control visibility of timedTextRenderer
        if (mTimedTextRenderer != null) {
            mTimedTextRenderer.setVisibility(bShowTimedText ? View.VISIBLE : View.GONE);
        }

        if (mWebVTTRenderer != null) {
            mWebVTTRenderer.setVisibility(bShowTimedText ? View.VISIBLE: View.GONE);
        }

        if (mCaptionRendererSMPTE != null) {
            mCaptionRendererSMPTE.setVisibility(bShowTimedText ? View.VISIBLE : View.GONE);
        }
        // Content is wiped after every visibility change, so a view shown again never displays
        // text left over from before it was hidden.
        clearSubtitles();
    }

    /**
     * Empties each created renderer and asks for a redraw where this code does so; the SMPTE view
     * is only cleared, with no invalidate here.
     */
    public void clearSubtitles() {
        if (mCEA608Renderer != null) {
            mCEA608Renderer.SetData(null);
            mCEA608Renderer.invalidate();
        }

        if (mCEA708Renderer != null) {
            mCEA708Renderer.clearCaptionString();
            // Flags the 708 view for an update alongside the invalidate, as renderClosedCaption
            // does when the model accepts new 708 data.
            mCEA708Renderer.setValidateUpdate(true);
            mCEA708Renderer.invalidate();
        }

        if (mTimedTextRenderer != null) {
            mTimedTextRenderer.clear();
            mTimedTextRenderer.invalidate();
        }

        if (mWebVTTRenderer != null) {
            mWebVTTRenderer.clear();
            mWebVTTRenderer.invalidate();
        }

        if (mCaptionRendererSMPTE != null) {
            mCaptionRendererSMPTE.clear();
        }
    }

    /**
     * Shows the spinner until onPlaybackPlay or onBufferingEnd hides it, and removes captions from
     * any earlier stream.
     */
    public void onPlaybackStart() {
        showHideSpinner(true);
        clearSubtitles();
    }

    public void onPlaybackPlay() {
        showHideSpinner(false);
    }

    /**
     * Leaves the display unchanged; it is public and non-final, so a subclass can override it, as
     * it can onPlaybackResume.
     */
    public void onPlaybackPause() {
    }

    public void onPlaybackResume() {
    }

    /**
     * Hides the spinner and clears captions so no text stays on screen after stop.
     */
    public void onPlaybackStop() {
        showHideSpinner(false);
        clearSubtitles();
    }

    public void onBufferingBegin() {
        showHideSpinner(true);
    }

    /**
     * The percent value is not used; only the begin and end callbacks toggle the spinner.
     */
    public void onBuffering(int percent) {
    }

    public void onBufferingEnd() {
        showHideSpinner(false);
    }

    /**
     * Converts width and height to right and bottom, e.g. (100, 50, 800, 450) gives Rect(100, 50,
     * 900, 500), then marks all six renderers dirty instead of repositioning them now; each
     * catches up when its next caption arrives.
     */
    @Override
    public void setOutputPosition(int outLeft, int outTop, int outWidth, int outHeight) {
        super.setOutputPosition(outLeft, outTop, outWidth, outHeight);
        mOutputPositionRect.set(outLeft, outTop, outLeft+outWidth, outTop+outHeight);
        mUpdateRenderersPosition608 = true;
        mUpdateRenderersPosition708 = true;
        mUpdateRenderersPosition3GPP = true;
        mUpdateRenderersPositionTTML = true;
        mUpdateRenderersPositionWebVTT = true;
        mUpdateRenderersPositionSMPTEE = true;
    }

    /**
     * Routes by text type: 20 and 21 to the 608 view, 48 to WebVTT, 32 to the timed-text view with
     * 3GPP box positioning, 17 to the 708 model, and 37 and 5 to the timed-text view with TTML
     * positioning; a null caption or any other type is dropped. Each branch posts a Runnable, so
     * the renderer fields and dirty flags are read when the post runs, not when the caption
     * arrived.
     */
    public void renderClosedCaption(final NexClosedCaption textInfo) {
        if (textInfo == null) return;
        final int textType = textInfo.getTextType();
        switch (textType) {
            case 20:
            case 21:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mCEA608Renderer != null)
                        {
                            // Repositions only when setOutputPosition marked the view dirty; if a
                            // size is still zero the flag stays set and the next caption retries.
                            if (mUpdateRenderersPosition608) updateCEA608RendererPosition();
                            mCEA608Renderer.SetData(textInfo);
                            mCEA608Renderer.invalidate();
                        }
                    }
                });
                break;
            case 48:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mWebVTTRenderer != null)
                        {
                            if(mUpdateRenderersPositionWebVTT) updateWebVTTRendererPosition();
                            mWebVTTRenderer.setData(textInfo);
                            mWebVTTRenderer.invalidate();
                        }
                    }
                });
                break;
            case 32:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimedTextRenderer != null) {
                            if (mUpdateRenderersPosition3GPP) {
                                // The box coordinates come from this caption, so a dirty 3GPP
                                // update uses the box of the first type-32 caption after a
                                // position change.
                                updateTimedTextRendererPosition3GPPTT(textInfo.getTextboxCoordinatesFor3GPPTT());
                            }
                            mTimedTextRenderer.setData(textInfo);
                            mTimedTextRenderer.invalidate();
                        }
                    }
                });
                break;
            case 17:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Needs both the view and its model; createCaptionRenderer708 builds them
                        // together.
                        if (mCEA708Renderer != null && mEIA708CC != null) {
                            if (mUpdateRenderersPosition708) {
                                updateCEA708RendererPosition();
                            }

                            byte [] data = textInfo.mCEA708Data;
                            int length = textInfo.mCEA708Len;
                            int serviceNo = textInfo.mCEA708ServiceNO;

                            // The raw bytes for the given service go to the model, not the view;
                            // the view is redrawn and flagged only when the model reports the
                            // stream was accepted.
                            if (mEIA708CC.SetSourceByteStream(serviceNo, data, length)) {
                                mCEA708Renderer.invalidate();
                                mCEA708Renderer.setValidateUpdate(true);
                            }
                        }
                    }
                });
                break;
            case 37:
            // Shares mTimedTextRenderer with type 32. setOutputPosition raises the TTML and 3GPP
            // flags together and each routine clears only its own, so each type repositions on its
            // first caption after a change.
            case 5: {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimedTextRenderer != null) {
                            if (mUpdateRenderersPositionTTML) {
                                updateTimedTextRendererPositionTTML();
                            }
                            mTimedTextRenderer.setData(textInfo);
                            mTimedTextRenderer.invalidate();
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the 608 view once; later calls do nothing while it exists. The constructor values,
     * mode and default text size are passed through as given.
     */
    protected void createCaptionRenderer608(Context ctx) {

        if(mCEA608Renderer == null) {
            mCEA608Renderer = new NexCaptionRenderer(ctx, 10, 10);
            mCEA608Renderer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mCEA608Renderer.setMode(0);
            mCEA608Renderer.setDefaultTextSize(100.0f);
            addView(mCEA608Renderer);
        }
    }

    /**
     * The model and view are created together and the model is bound to the view, so the 708
     * branch's null checks on the two pass or fail together.
     */
    protected void createCaptionRenderer708(Context ctx) {

        if(mCEA708Renderer == null) {
            // create EIA708 CC renderer and model
            mEIA708CC = new NexEIA708Struct();
            mCEA708Renderer = new NexEIA708CaptionView(ctx);
            mCEA708Renderer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Bind CC data model to renderer
            mCEA708Renderer.setEIA708CC(mEIA708CC);
            addView(mCEA708Renderer);
        }
    }

    /**
     * One view serves types 32, 37 and 5; it is created once and fills this view until a position
     * update gives it the video and output sizes.
     */
    protected void createCaptionRendererTimedText(Context ctx) {

        if(mTimedTextRenderer == null) {
            mTimedTextRenderer = new NexCaptionRendererForTimedText(ctx);
            mTimedTextRenderer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            addView(mTimedTextRenderer);
        }
    }

    /**
     * The RelativeLayout params set here are the ones updateWebVTTRendererPosition casts and
     * edits; params of another type would make that cast throw.
     */
    protected void createCaptionRendererWebVtt(Context ctx) {
        if(mWebVTTRenderer == null) {
            mWebVTTRenderer = new NexCaptionRendererForWebVTT(ctx);
            mWebVTTRenderer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            addView(mWebVTTRenderer);
        }
    }

    /**
     * Created once; showSMPTESubtitle and releaseResources work on this single instance.
     */
    protected void createCaptionRendererSMPTE(Context ctx) {
        if (mCaptionRendererSMPTE == null) {
            mCaptionRendererSMPTE = new SmpteCaptionView(ctx);
            mCaptionRendererSMPTE.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            addView(mCaptionRendererSMPTE);
        }
    }

    /**
     * Opaque black view filling this whole view; hideVideo switches it between VISIBLE and GONE.
     * Created only once.
     */
    protected void addCurtain(Context ctx) {
        if(mCurtain == null) {
            mCurtain = new View(ctx);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mCurtain.setLayoutParams(layoutParams);
            mCurtain.setBackgroundColor(0xFF000000);
            addView(mCurtain);
        }
    }

    /**
     * Large platform progress bar, sized to its content and centered in this view by the layout
     * rule.
     */
    protected void addSpinner(Context ctx) {
        if(mSpinner == null) {
            mSpinner = new ProgressBar(ctx, null, android.R.attr.progressBarStyleLarge);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSpinner.setLayoutParams(layoutParams);
            addView(mSpinner);
        }
    }

    /**
     * Does nothing if the spinner was never added.
     */
    protected void showHideSpinner(boolean bShow) {
        if (mSpinner != null) {
            mSpinner.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Centers a box of 65% width and 95% height inside the output rect: for a 1920x1080 output at
     * (0,0) the box is 1248 by 1026 with margins 336 and 27, giving render area (336, 27, 1248,
     * 1026). The video size only gates the update and is not used in the math.
     */
    protected void updateCEA608RendererPosition() {
        int leftMargin = 0;
        int topMargin = 0;
        int width = mOutputPositionRect.width();
        int height =  mOutputPositionRect.height();
        int nLeft = mOutputPositionRect.left;
        int nTop = mOutputPositionRect.top;

        int captionWidth  = (int)(0.65 * width); // 0.65 has hard coded ratio for cea608 caption text with video area
        int videoSizeWidth = mVideoSizeRect.width();
        int videoSizeHeight = mVideoSizeRect.height();
        // Any zero size leaves the flag set, so the next 608 caption retries once output and video
        // sizes are known.
        if ( width != 0 && height != 0 && videoSizeWidth != 0 && videoSizeHeight != 0) {

            int captionHeight = (int)(height * 0.95); // 0.95 has hard coded ratio for cea608 caption text with video area
            leftMargin = (width - captionWidth) / 2;
            topMargin = (height - captionHeight) / 2;
            mCEA608Renderer.setRenderArea(leftMargin+nLeft, topMargin+nTop, captionWidth, captionHeight);
            mUpdateRenderersPosition608 = false;
        }
    }

    /**
     * Hands the full output rect, unscaled, to the 708 view; as with the 608 routine, the video
     * size only gates the update.
     */
    protected void updateCEA708RendererPosition() {
        int width = mOutputPositionRect.width();
        int height =  mOutputPositionRect.height();
        int nLeft = mOutputPositionRect.left;
        int nTop = mOutputPositionRect.top;

        int videoSizeWidth = mVideoSizeRect.width();
        int videoSizeHeight = mVideoSizeRect.height();

        if (width != 0 && height != 0 && videoSizeWidth != 0 && videoSizeHeight != 0) {
            mCEA708Renderer.setDisplayArea(nLeft, nTop, width, height);
            mUpdateRenderersPosition708 = false;
        }
    }

    /**
     * Passes video and output sizes to the timed-text view and scales by the smaller axis ratio so
     * the whole video frame fits: a 1280x720 video in a 1920x1200 output gives min(1.5, 1.667) =
     * 1.5.
     */
    protected void updateTimedTextRendererPositionTTML() {
        int width = mOutputPositionRect.width();
        int height =  mOutputPositionRect.height();
        int nLeft = mOutputPositionRect.left;
        int nTop = mOutputPositionRect.top;
        int nVideoWidth = mVideoSizeRect.width();
        int nVideoHeight = mVideoSizeRect.height();

        if (width != 0 && height != 0 && nVideoWidth != 0 && nVideoHeight != 0) {
            mTimedTextRenderer.setVideoSizeInformation(nVideoWidth, nVideoHeight, width, height, nTop, nLeft);
            float scaleRatio = Math.min((float) width / (float) nVideoWidth, (float) height / (float) nVideoHeight);
            mTimedTextRenderer.setScaleRatio(scaleRatio);

            mUpdateRenderersPositionTTML = false;
        }
    }

    // Like the TTML positioning, but also fits the text box when its coordinates are given
    protected void updateTimedTextRendererPosition3GPPTT(int[] textboxCoordinate) {
        int width = mOutputPositionRect.width();
        int height =  mOutputPositionRect.height();
        int nLeft = mOutputPositionRect.left;
        int nTop = mOutputPositionRect.top;
        int nVideoWidth = mVideoSizeRect.width();
        int nVideoHeight = mVideoSizeRect.height();

        if (width != 0 && height != 0 && nVideoWidth != 0 && nVideoHeight != 0) {
            mTimedTextRenderer.setVideoSizeInformation(nVideoWidth, nVideoHeight, width, height, nTop, nLeft);
            float scaleRatio = Math.min((float) width / (float) nVideoWidth, (float) height / (float) nVideoHeight);
            mTimedTextRenderer.setScaleRatio(scaleRatio);

            // A null array keeps the plain fit scale. Indices 0 and 2 are used as the box's left
            // and top, and indices 1 and 3, capped at the video size, as its width and height
            // added to them.
            if (textboxCoordinate != null) {
                int rightEnd = Math.min(textboxCoordinate[1], nVideoWidth);
                int bottomEnd = Math.min(textboxCoordinate[3], nVideoHeight);
                int leftStart = textboxCoordinate[0];
                int topStart = textboxCoordinate[2];
                // The scale is recomputed so the whole box fits: for 1280x720 video in a 1920x1080
                // output at (0,0) and coordinates {100, 600, 500, 200}, both ratios are 1.5,
                // giving box (150, 750, 1050, 1050). A box reaching past the video edge, such as
                // left 800 with width 600, widens the divisor to 1400 and cuts the scale to about
                // 1.371.
                if (rightEnd > 0 && bottomEnd > 0) {
                    scaleRatio = Math.min((float) width / (float)(Math.max(leftStart + rightEnd, nVideoWidth)),(float) height  / (float)(Math.max(topStart + bottomEnd, nVideoHeight)));
                    mTimedTextRenderer.setScaleRatio(scaleRatio);
                    int captionWidth  = (int)(rightEnd * scaleRatio);
                    int captionHeight = (int)(bottomEnd * scaleRatio);
                    Rect rect = new Rect();
                    rect.left = (int)(leftStart * scaleRatio) + nLeft;
                    rect.top = (int)(topStart * scaleRatio) + nTop;
                    rect.right = captionWidth + rect.left;
                    rect.bottom = rect.top + captionHeight;
                    mTimedTextRenderer.setTextBoxOnLayout(rect);
                }
            }
            // Cleared even when no usable box was given, so a later caption's box is not applied
            // until the next setOutputPosition.
            mUpdateRenderersPosition3GPP = false;
        }
    }
    /**
     * Moves and resizes the WebVTT view itself to the output rect through its layout margins, so
     * the renderer is then told the output size for both video and view with zero offsets, unlike
     * the timed-text routines.
     */
    protected void updateWebVTTRendererPosition() {
        final int width = mOutputPositionRect.width();
        final int height =  mOutputPositionRect.height();
        final int left = mOutputPositionRect.left;
        final int top = mOutputPositionRect.top;
        final int videoWidth = mVideoSizeRect.width();
        final int videoHeight = mVideoSizeRect.height();

        if (width != 0 && height != 0 && videoWidth != 0 && videoHeight != 0) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mWebVTTRenderer.getLayoutParams();

            param.width = width;
            param.height = height;
            param.leftMargin = left;
            param.topMargin = top;
            mWebVTTRenderer.setLayoutParams(param);
            mWebVTTRenderer.setVideoSizeInformation(width, height, width, height, 0, 0);
            mUpdateRenderersPositionWebVTT = false;
        }
    }

    /**
     * One type per renderer: 20 reaches the 608 view, 17 the 708 view, 37 the timed-text view and
     * 48 WebVTT; 21, 32 and 5 would reach the same views. No type routes to the SMPTE view, so it
     * gets none of these settings.
     */
    protected void applyCaptionSettings(final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        setCaptionSettingsForType(20, nexPlayerCaptionSettings);
        setCaptionSettingsForType(17, nexPlayerCaptionSettings);
        setCaptionSettingsForType(37, nexPlayerCaptionSettings);
        setCaptionSettingsForType(48, nexPlayerCaptionSettings);
    }

    /**
     * Applies the attributes in turn, and each step skips a renderer that does not exist yet, so
     * settings applied before a create method runs are not replayed onto the new view by this
     * code.
     */
    protected void setCaptionSettingsForType(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {

        changeFontColorOrOpacity(captionType, nexPlayerCaptionSettings);

        changeFontSize(captionType, nexPlayerCaptionSettings);

        changeFontColorOpacity(captionType, nexPlayerCaptionSettings);

        changeFontEdgeStyle(captionType, nexPlayerCaptionSettings);

        changeBackGroundColorOrOpacity(captionType, nexPlayerCaptionSettings);

        changeWindowColorOrOpacity(captionType, nexPlayerCaptionSettings);
    }

    protected void changeFontColorOrOpacity(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        switch (captionType) {
            case 20:
            case 21:
                if(mCEA608Renderer != null) {
                    mCEA608Renderer.setFGCaptionColor(nexPlayerCaptionSettings.mFontColor, nexPlayerCaptionSettings.mCaptionTextOpacity);
                }
                break;
            case 17:
                if(mCEA708Renderer != null) {
                    mCEA708Renderer.setFGCaptionColor(nexPlayerCaptionSettings.mFontColor, nexPlayerCaptionSettings.mCaptionTextOpacity);
                }
                break;
            case 32:
            case 37:
            case 5:
                if(mTimedTextRenderer != null) {
                    mTimedTextRenderer.setFGCaptionColor(nexPlayerCaptionSettings.mFontColor, nexPlayerCaptionSettings.mCaptionTextOpacity);
                }
                break;
            case 48:
                if(mWebVTTRenderer != null) {
                    mWebVTTRenderer.setFGCaptionColor(nexPlayerCaptionSettings.mFontColor, nexPlayerCaptionSettings.mCaptionTextOpacity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The same integer size goes to each renderer, though the setter name differs from one
     * renderer to the next.
     */
    protected void changeFontSize(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        switch (captionType) {
            case 20:
            case 21:
                if(mCEA608Renderer != null) {
                    mCEA608Renderer.changeTextSize(nexPlayerCaptionSettings.mNCaptionFontSize);
                }
                break;
            case 17:
                if(mCEA708Renderer != null) {
                    mCEA708Renderer.changeFontSize(nexPlayerCaptionSettings.mNCaptionFontSize);
                }
                break;
            case 32:
            case 37:
            case 5:
                if(mTimedTextRenderer != null) {
                    mTimedTextRenderer.setFontSize(nexPlayerCaptionSettings.mNCaptionFontSize);
                }
                break;
            case 48:
                if(mWebVTTRenderer != null) {
                    mWebVTTRenderer.setTextSize(nexPlayerCaptionSettings.mNCaptionFontSize);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes the same color-and-opacity calls as changeFontColorOrOpacity for every type.
     */
    protected void changeFontColorOpacity(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        switch (captionType) {
            case 20:
            case 21:
                if(mCEA608Renderer != null) {
                    mCEA608Renderer.setFGCaptionColor(nexPlayerCaptionSettings.mFontColor, nexPlayerCaptionSettings.mCaptionTextOpacity);
                }
                break;
            case 17:
                if(mCEA708Renderer != null) {
                    mCEA708Renderer.setFGCaptionColor(nexPlayerCaptionSettings.mFontColor, nexPlayerCaptionSettings.mCaptionTextOpacity);
                }
                break;
            case 32:
            case 37:
            case 5:
                if(mTimedTextRenderer != null) {
                    mTimedTextRenderer.setFGCaptionColor(nexPlayerCaptionSettings.mFontColor, nexPlayerCaptionSettings.mCaptionTextOpacity);
                }
                break;
            case 48:
                if(mWebVTTRenderer != null) {
                    mWebVTTRenderer.setFGCaptionColor(nexPlayerCaptionSettings.mFontColor, nexPlayerCaptionSettings.mCaptionTextOpacity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A style value outside 0 to 4 changes nothing on any renderer.
     */
    protected void changeFontEdgeStyle(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        // 0: none, 1: drop shadow, 2: raised, 3: depressed, 4: uniform
        switch (nexPlayerCaptionSettings.mNCaptionFontStyle) {
            case 0:
                resetFontStyle(captionType);
                break;
            case 1:
                setDropShadowStyle(captionType, nexPlayerCaptionSettings);
                break;
            case 2:
                setRaisedStyle(captionType, nexPlayerCaptionSettings);
                break;
            case 3:
                setDepressedStyle(captionType, nexPlayerCaptionSettings);
                break;
            case 4:
                setUniformStyle(captionType, nexPlayerCaptionSettings);
                break;
            default:
                break;
        }
    }

    protected void resetFontStyle(int captionType) {
        switch (captionType) {
            case 20:
            case 21:
                if(mCEA608Renderer != null) {
                    mCEA608Renderer.resetEdgeEffect();
                }
                break;
            case 17:
                if(mCEA708Renderer != null) {
                    mCEA708Renderer.resetEdgeEffect();
                }
                break;
            case 32:
            case 37:
            case 5:
                if(mTimedTextRenderer != null) {
                    mTimedTextRenderer.resetEdgeEffect();
                }
                break;
            case 48:
                if(mWebVTTRenderer != null) {
                    mWebVTTRenderer.resetEdgeEffect();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The only edge style that uses the configured shadow opacity; raised, depressed and uniform
     * pass EDGE_OPACITY_DEFAULT.
     */
    protected void setDropShadowStyle(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        switch (captionType) {
            case 20:
            case 21:
                if(mCEA608Renderer != null) {
                    mCEA608Renderer.setShadowWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, nexPlayerCaptionSettings.mFontShadowOpacity);
                }
                break;
            case 17:
                if(mCEA708Renderer != null) {
                    mCEA708Renderer.setShadowWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, nexPlayerCaptionSettings.mFontShadowOpacity);
                }
                break;
            case 32:
            case 37:
            case 5:
                if(mTimedTextRenderer != null) {
                    mTimedTextRenderer.setShadowWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, nexPlayerCaptionSettings.mFontShadowOpacity);
                }
                break;
            case 48:
                if(mWebVTTRenderer != null) {
                    mWebVTTRenderer.setShadowWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, nexPlayerCaptionSettings.mFontShadowOpacity);
                }
                break;
            default:
                break;
        }
    }

    protected void setRaisedStyle(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        switch (captionType) {
            case 20:
            case 21:
                if(mCEA608Renderer != null) {
                    mCEA608Renderer.setRaiseWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, EDGE_OPACITY_DEFAULT);
                }
                break;
            case 17:
                if(mCEA708Renderer != null) {
                    mCEA708Renderer.setRaiseWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, EDGE_OPACITY_DEFAULT);
                }
                break;
            case 32:
            case 37:
            case 5:
                if(mTimedTextRenderer != null) {
                    mTimedTextRenderer.setRaiseWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, EDGE_OPACITY_DEFAULT);
                }
                break;
            case 48:
                if(mWebVTTRenderer != null) {
                    mWebVTTRenderer.setRaisedWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, EDGE_OPACITY_DEFAULT);
                }
                break;
            default:
                break;
        }
    }

    protected void setDepressedStyle(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        switch (captionType) {
            case 20:
            case 21:
                if(mCEA608Renderer != null) {
                    mCEA608Renderer.setDepressedWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, EDGE_OPACITY_DEFAULT);
                }
                break;
            case 17:
                if(mCEA708Renderer != null) {
                    mCEA708Renderer.setDepressedWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, EDGE_OPACITY_DEFAULT);
                }
                break;
            case 32:
            case 37:
            case 5:
                if(mTimedTextRenderer != null) {
                    mTimedTextRenderer.setDepressedWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, EDGE_OPACITY_DEFAULT);
                }
                break;
            case 48:
                if(mWebVTTRenderer != null) {
                    mWebVTTRenderer.setDepressedWithColor(true, nexPlayerCaptionSettings.mFontShadowColor, EDGE_OPACITY_DEFAULT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws an outline of width 1.0 in the shadow color; the 608 and 708 setters take no opacity,
     * while the timed-text and WebVTT setters also take EDGE_OPACITY_DEFAULT.
     */
    protected void setUniformStyle(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        final float strokeWidth = 1.0f;
        switch (captionType) {
            case 20:
            case 21:
                if(mCEA608Renderer != null) {
                    mCEA608Renderer.setCaptionStroke(nexPlayerCaptionSettings.mFontShadowColor, strokeWidth);
                }
                break;
            case 17:
                if(mCEA708Renderer != null) {
                    mCEA708Renderer.setCaptionStroke(nexPlayerCaptionSettings.mFontShadowColor, strokeWidth);
                }
                break;
            case 32:
            case 37:
            case 5:
                if(mTimedTextRenderer != null) {
                    mTimedTextRenderer.setCaptionStroke(nexPlayerCaptionSettings.mFontShadowColor, EDGE_OPACITY_DEFAULT, strokeWidth);
                }
                break;
            case 48:
                if(mWebVTTRenderer != null) {
                    mWebVTTRenderer.setCaptionStroke(nexPlayerCaptionSettings.mFontShadowColor, EDGE_OPACITY_DEFAULT, strokeWidth);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the no-background case applies, the background color is still passed, only with opacity
     * 0.
     */
    protected void changeBackGroundColorOrOpacity(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        int backGroundOpacity = nexPlayerCaptionSettings.mCaptionBackGroundOpacity;

        // 8 means no background
        if (nexPlayerCaptionSettings.mNCaptionBackGround == 8){
            backGroundOpacity = 0;
        }

        switch (captionType) {
            case 20:
            case 21:
                if(mCEA608Renderer != null) {
                    mCEA608Renderer.setBGCaptionColor(nexPlayerCaptionSettings.mBackGroundColor, backGroundOpacity);
                }
                break;
            case 17:
                if(mCEA708Renderer != null) {
                    mCEA708Renderer.setBGCaptionColor(nexPlayerCaptionSettings.mBackGroundColor, backGroundOpacity);
                }
                break;
            case 32:
            case 37:
            case 5:
                if(mTimedTextRenderer != null) {
                    mTimedTextRenderer.setBGCaptionColor(nexPlayerCaptionSettings.mBackGroundColor, backGroundOpacity);
                }
                break;
            case 48:
                if(mWebVTTRenderer != null) {
                    mWebVTTRenderer.setBGCaptionColor(nexPlayerCaptionSettings.mBackGroundColor, backGroundOpacity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The 608 view takes the window color through setWindowColor, the others through
     * setCaptionWindowColor.
     */
    protected void changeWindowColorOrOpacity(int captionType, final NexPlayerCaptionSettings nexPlayerCaptionSettings) {
        switch (captionType) {
            case 20:
            case 21:
                if(mCEA608Renderer != null) {
                    mCEA608Renderer.setWindowColor(nexPlayerCaptionSettings.mWindowColor, nexPlayerCaptionSettings.mWindowOpacity);
                }
                break;
            case 17:
                if(mCEA708Renderer != null) {
                    mCEA708Renderer.setCaptionWindowColor(nexPlayerCaptionSettings.mWindowColor, nexPlayerCaptionSettings.mWindowOpacity);
                }
                break;
            case 32:
            case 37:
            case 5:
                if(mTimedTextRenderer != null) {
                    mTimedTextRenderer.setCaptionWindowColor(nexPlayerCaptionSettings.mWindowColor, nexPlayerCaptionSettings.mWindowOpacity);
                }
                break;
            case 48:
                if(mWebVTTRenderer != null) {
                    mWebVTTRenderer.setCaptionWindowColor(nexPlayerCaptionSettings.mWindowColor, nexPlayerCaptionSettings.mWindowOpacity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the output rect whenever the SMPTE flag is set; setOutputPosition raises it and
     * nothing in this code lowers it, so after the first position change the rect goes out with
     * every subtitle. Expects createCaptionRendererSMPTE to have run.
     */
    public void showSMPTESubtitle(SmpteSubtitle subtitle) {
        if(mUpdateRenderersPositionSMPTEE) mCaptionRendererSMPTE.setVideoOutputPosition(mOutputPositionRect);
        mCaptionRendererSMPTE.show(subtitle);
    }

    /**
     * Releases only the SMPTE view; the other renderers stay attached as children.
     */
    public void releaseResources() {
        if(mCaptionRendererSMPTE!=null) {
            mCaptionRendererSMPTE.release();
        }
    }
}
