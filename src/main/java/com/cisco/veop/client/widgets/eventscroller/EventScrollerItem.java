/*
 * Draws one event tile as a single custom view that holds no child views. A bind picks the image
 * (the channel logo or the event's poster) by display type and starts its load, then layoutContent
 * splits the tile into image, text and progress rectangles and works out the height the content
 * needs. onDraw only paints what those rectangles and the text fields already hold, so any change
 * to the bound data, size, scale or visibility goes through layoutContent first. The image arrives
 * on the loader's callback and is kept only if its url is still the one bound.
 */
package com.cisco.veop.client.widgets.eventscroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmImage;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.ImageLoader;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;
import com.cisco.veop.sf_ui.utils.BidiUtils;
import com.cisco.veop.sf_ui.utils.TextMeasurer;

/**
 * One event tile, drawn as its display type says: the channel logo or the event's poster, a label,
 * the title, the airing time, and a progress bar while a live event is on air. The channel types
 * show the logo (and in portrait the label under it), the action menu types only the image, and
 * the zap list puts the logo beside the texts. A tile given a height of 0 takes the height its
 * content needs ({@link #getScrollerItemCalculatedHeight}).
 */
public class EventScrollerItem extends View implements ScrollerViewHolder {
    /**
     * Also the length of titleLines; getMaxTitleLines never asks for more, so the split lines
     * always fit the array.
     */
    private static final int MAX_TITLE_LINES = 3;

    private DmChannel channel = null;
    private DmEvent event = null;
    private String label = null;
    private EventScrollerDisplayType displayType = EventScrollerDisplayType.NONE;
    private Bitmap defaultBitmap = null;
    private int scrollerItemId = -1;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int calculatedHeight = 0;
    private OnClickListener clickListener = null;
    private float titleScale = 1.0f;
    private boolean highlighted = false;
    private boolean descriptionVisible = true;
    private boolean posterVisible = true;
    /**
     * The space between a logo beside the texts and the texts.
     */
    private int imageSpacing = 0;
    /**
     * The url of the image requested by the last bind, or null when none was requested;
     * onImageLoaded compares against it to drop late results.
     */
    private String imageUrl = null;
    private Bitmap image = null;
    private String description = null;
    /**
     * Filled by layoutContent through EventTextFormatter.splitIntoLines; only the first
     * titleLineCount entries are current, and older strings may remain past that count.
     */
    private final String[] titleLines = new String[MAX_TITLE_LINES];
    private int titleLineCount = 0;
    private final Rect imageRect = new Rect();
    private final Rect textRect = new Rect();
    private final Rect progressRect = new Rect();
    private final Rect drawRect = new Rect();
    private final TextMeasurer paint = new TextMeasurer();
    private final ImageLoader.ImageCallback imageCallback = new ImageLoader.ImageCallback() {
        @Override
        public void onImageLoaded(Object target, final String url, final Bitmap bitmap) {
            // The loader may call back off the main thread, so the field and the redraw are
            // changed inside post.
            post(new Runnable() {
                @Override
                public void run() {
                    // An image for a url no longer bound is dropped, so a reused tile never shows
                    // the image of its previous event.
                    if (TextUtils.equals(url, imageUrl)) {
                        image = bitmap;
                        invalidate();
                    }
                }
            });
        }

        @Override
        public void onImageFailed(Object target, String url, Exception error) {
            // The default bitmap, if any, stays.
        }
    };

    public EventScrollerItem(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setTextAlignRelative(Paint.Align.LEFT);
    }

    public void bind(DmChannel channel, DmEvent event, String label, EventScrollerDisplayType displayType, Bitmap defaultBitmap) {
        // Any load started for this tile by an earlier bind is cancelled before the fields change,
        // since a reused tile gets a new event.
        ImageLoader.getInstance().cancel(this);
        this.channel = channel;
        this.event = event;
        this.label = label;
        this.displayType = displayType != null ? displayType : EventScrollerDisplayType.NONE;
        this.defaultBitmap = defaultBitmap;
        // A bind clears the highlight and both visibility flags, but keeps titleScale and
        // imageSpacing; onRecycle resets those two itself.
        highlighted = false;
        descriptionVisible = true;
        posterVisible = true;
        image = null;
        imageUrl = null;
        DmImage source = null;
        // Logo types take the channel logo, poster types the event image, and NONE takes neither.
        // The boolean passed for posters asks for the portrait image only in ACTION_MENU_PORTRAIT.
        if (showsLogo())
            source = EventTextFormatter.getChannelLogo(channel, event);
        else if (showsPoster())
            source = EventTextFormatter.getEventImage(event, this.displayType == EventScrollerDisplayType.ACTION_MENU_PORTRAIT);
        // A null or empty url starts no load, so the tile shows defaultBitmap, if any.
        if (source != null && !TextUtils.isEmpty(source.url)) {
            imageUrl = source.url;
            ImageLoader.getInstance().load(this, imageUrl, 0, 0, imageCallback);
        }
        layoutContent();
    }

    /**
     * Binds with the space between a logo beside the texts and the texts, and no default bitmap.
     */
    public void bind(DmChannel channel, DmEvent event, String label, EventScrollerDisplayType displayType, int spacing) {
        // The spacing is stored before the bind so the layoutContent call at its end already uses
        // it; it only matters for the zap list's logo beside the texts.
        imageSpacing = spacing;
        bind(channel, event, label, displayType, (Bitmap) null);
    }

    public DmChannel getEventScrollerItemChannel() {
        return channel;
    }

    public DmEvent getEventScrollerItemEvent() {
        return event;
    }

    public String getEventScrollerItemLabel() {
        return label;
    }

    public EventScrollerDisplayType getEventScrollerItemDisplayType() {
        return displayType;
    }

    public Bitmap getEventScrollerItemDefaultBitmap() {
        return defaultBitmap;
    }

    public int getEventScrollerItemTitleLineCount() {
        return titleLineCount;
    }

    /**
     * The height the bound content needs at the tile's width.
     */
    public int getScrollerItemCalculatedHeight() {
        return calculatedHeight;
    }

    /**
     * Draws the title larger by scale, until the next bind.
     */
    public void setEventScrollerItemTitleScale(float scale) {
        titleScale = scale;
        layoutContent();
    }

    /**
     * Draws the texts in the accent colour, until the next bind.
     */
    public void highlight() {
        highlighted = true;
        invalidate();
    }

    public void setDescriptionVisible(boolean visible) {
        descriptionVisible = visible;
        layoutContent();
    }

    public void setPosterVisible(boolean visible) {
        posterVisible = visible;
        layoutContent();
    }

    // ScrollerViewHolder

    @Override
    public void setScrollerItemId(int itemId) {
        scrollerItemId = itemId;
    }

    @Override
    public int getScrollerItemId() {
        return scrollerItemId;
    }

    @Override
    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        layoutContent();
    }

    @Override
    public int getScrollerItemWidth() {
        return itemWidth;
    }

    @Override
    public int getScrollerItemHeight() {
        // A tile given a height of 0 reports the height its content needs at the current width.
        return itemHeight != 0 ? itemHeight : calculatedHeight;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        super.setOnClickListener(listener);
    }

    @Override
    public OnClickListener getOnClickListener() {
        return clickListener;
    }

    @Override
    public void onRecycle() {
        // Binding nulls cancels the image load, clears every text and image and empties the
        // layout; the two fields below are the ones a bind leaves alone.
        bind(null, null, null, EventScrollerDisplayType.NONE, (Bitmap) null);
        titleScale = 1.0f;
        imageSpacing = 0;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        layoutContent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A loaded image replaces the default bitmap; nothing is drawn when both are null or the
        // image area is empty.
        Bitmap bitmap = image != null ? image : defaultBitmap;
        if (bitmap != null && !imageRect.isEmpty()) {
            fitImage(bitmap);
            canvas.drawBitmap(bitmap, null, drawRect, null);
        }
        int colour = highlighted ? ClientUiCommon.textColors.getAccentColor() : ClientUiCommon.textColors.getColor();
        // Each text line's y is its bottom: y grows by the line height before the line is drawn,
        // starting from the top of the text area.
        int y = textRect.top;
        if (!TextUtils.isEmpty(label)) {
            // The label always uses the accent colour, whether or not the tile is highlighted.
            applyStyle(ClientUiCommon.tileLabelFont, ClientUiCommon.tileLabelTextSize, ClientUiCommon.textColors.getAccentColor());
            y += ClientUiCommon.tileLabelLineHeight;
            drawLine(canvas, label, y);
        }
        for (int i = 0; i < titleLineCount; i++) {
            // The title size and line height are both scaled by titleScale, the same way
            // layoutContent measured them, so the lines drawn match the height reserved.
            applyStyle(ClientUiCommon.tileTitleFont, (int) (ClientUiCommon.tileTitleTextSize * titleScale), colour);
            y += (int) (ClientUiCommon.tileTitleLineHeight * titleScale);
            drawLine(canvas, titleLines[i], y);
        }
        if (hasDescription()) {
            applyStyle(ClientUiCommon.tileInfoFont, ClientUiCommon.tileInfoTextSize, colour);
            y += ClientUiCommon.tileInfoLineHeight;
            drawLine(canvas, description, y);
        }
        // progressRect is non-empty only when layoutContent saw a live type, an event and a
        // duration above zero, which keeps the division below from dividing by zero.
        if (!progressRect.isEmpty()) {
            paint.setColor(ClientUiCommon.textColors.getBackgroundColor());
            canvas.drawRect(progressRect, paint);
            // The elapsed fraction is clamped to 0..1. For example, a start of 1000, a duration of
            // 3600 and a clock of 1900 give 900 / 3600 = 0.25, so a 200-wide bar fills 50.
            float progress = Math.max(0.0f, Math.min(1.0f, (float) (Clock.getInstance().now() - event.startTime) / event.duration));
            drawRect.set(progressRect);
            // drawRect goes through offsetMirrored before and after its right edge is cut, so the
            // cut is made in the same coordinates layoutContent used before its own offsetMirrored
            // calls.
            BidiUtils.offsetMirrored(drawRect, getWidth());
            drawRect.right = drawRect.left + (int) (progressRect.width() * progress);
            BidiUtils.offsetMirrored(drawRect, getWidth());
            paint.setColor(ClientUiCommon.textColors.getAccentColor());
            canvas.drawRect(drawRect, paint);
        }
    }

    private boolean showsLogo() {
        switch (displayType) {
        case LIVE_CONTENT_GUIDE_CHANNEL:
        case LIVE_CONTENT_GUIDE_CHANNEL_PORTRAIT:
        case LIVE_CONTENT_ZAPLIST:
        case ACTION_MENU_CHANNEL_LOGO:
            return true;
        default:
            return false;
        }
    }

    private boolean showsPoster() {
        switch (displayType) {
        case LIVE_CONTENT_GUIDE:
        case LIVE_CONTENT_TIMELINE:
        case CATCHUP_GUIDE:
        case ACTION_MENU_PORTRAIT:
        case ACTION_MENU_LANDSCAPE:
            return true;
        default:
            return false;
        }
    }

    /**
     * The image only: the channel column and the action menu.
     */
    private boolean showsImageOnly() {
        switch (displayType) {
        case LIVE_CONTENT_GUIDE_CHANNEL:
        case ACTION_MENU_CHANNEL_LOGO:
        case ACTION_MENU_PORTRAIT:
        case ACTION_MENU_LANDSCAPE:
            return true;
        default:
            return false;
        }
    }

    /**
     * Zero lines means no title and no time text are laid out at all (see layoutContent), which is
     * the case for every type not listed here.
     */
    private int getMaxTitleLines() {
        switch (displayType) {
        case LIVE_CONTENT_GUIDE_PORTRAIT:
            return MAX_TITLE_LINES;
        case LIVE_CONTENT_TIMELINE:
            return 2;
        case LIVE_CONTENT_GUIDE:
        case LIVE_CONTENT_ZAPLIST:
        case CATCHUP_GUIDE:
            return 1;
        default:
            return 0;
        }
    }

    private boolean hasDescription() {
        return descriptionVisible && !TextUtils.isEmpty(description);
    }

    /**
     * Places the image, the texts and the progress bar in the tile's width, and works out the
     * height they need.
     */
    private void layoutContent() {
        // A size given by the scroller wins over the view's own measured size, so layout can
        // happen before the view is laid out on screen.
        int width = itemWidth != 0 ? itemWidth : getWidth();
        int height = itemHeight != 0 ? itemHeight : getHeight();
        int spacing = ClientUiCommon.gridUnit / 2;
        int left = getPaddingStart();
        int top = getPaddingTop();
        int right = width - getPaddingEnd();
        // setPosterVisible(false) drops the logo as well as the poster, since both come under this
        // flag.
        boolean withImage = posterVisible && (showsLogo() || showsPoster());
        imageRect.setEmpty();
        textRect.setEmpty();
        progressRect.setEmpty();
        titleLineCount = 0;
        description = null;
        calculatedHeight = 0;
        // With no display type or no room between the paddings, every rectangle stays empty and
        // calculatedHeight stays 0.
        if (displayType == EventScrollerDisplayType.NONE || right <= left) {
            invalidate();
            return;
        }
        if (showsImageOnly()) {
            // Image-only types fill the whole padded area, and their needed height is the given
            // height, which is 0 when neither a scroller height nor a view height is known yet.
            imageRect.set(left, top, right, Math.max(top, height - getPaddingBottom()));
            calculatedHeight = height;
            invalidate();
            return;
        }

        // The texts, at the width left for them.
        int textLeft = left;
        if (withImage && displayType == EventScrollerDisplayType.LIVE_CONTENT_ZAPLIST) {
            int logoHeight = Math.max(0, height - top - getPaddingBottom());
            // The zap list logo is as tall as the padded tile and 16:9 wide; for example, a logo
            // height of 90 gives a width of 90 * 16 / 9 = 160, and the texts start at 160 +
            // imageSpacing from the left padding.
            imageRect.set(left, top, left + logoHeight * 16 / 9, top + logoHeight);
            textLeft = imageRect.right + imageSpacing;
        }
        int textWidth = Math.max(0, right - textLeft);
        int textHeight = TextUtils.isEmpty(label) ? 0 : ClientUiCommon.tileLabelLineHeight;
        if (event != null && getMaxTitleLines() > 0) {
            // The title is measured with the same font and scaled size onDraw uses; the colour
            // passed here does not matter for measuring.
            applyStyle(ClientUiCommon.tileTitleFont, (int) (ClientUiCommon.tileTitleTextSize * titleScale), 0);
            String title = EventTextFormatter.getEventTitle(event, false, null, 0);
            titleLineCount = EventTextFormatter.splitIntoLines(title, paint, textWidth, getMaxTitleLines(), titleLines);
            textHeight += titleLineCount * (int) (ClientUiCommon.tileTitleLineHeight * titleScale);
            applyStyle(ClientUiCommon.tileInfoFont, ClientUiCommon.tileInfoTextSize, 0);
            // The airing time is fitted to textWidth and becomes the description line; it adds
            // height only while descriptions are visible.
            description = EventTextFormatter.getEventTime(event, paint, textWidth);
            if (hasDescription())
                textHeight += ClientUiCommon.tileInfoLineHeight;
        }

        boolean live = displayType == EventScrollerDisplayType.LIVE_CONTENT_GUIDE
                || displayType == EventScrollerDisplayType.LIVE_CONTENT_TIMELINE
                || displayType == EventScrollerDisplayType.LIVE_CONTENT_ZAPLIST;
        // The bar needs a gap plus its own height, and only for a live type whose event is on air
        // by AppCache.isOnAir.
        int progressHeight = live && event != null && event.duration > 0 && AppCache.isOnAir(event)
                ? spacing + ClientUiCommon.tileProgressHeight : 0;

        // An image above the texts, a logo over its label or a poster: 16:9, or less when the
        // tile's height leaves less.
        int textTop = top;
        // This branch runs for image-above-text types only, since the zap list has already filled
        // imageRect.
        if (withImage && imageRect.isEmpty()) {
            int imageHeight = (right - left) * 9 / 16;
            // With a known height, the image shrinks to leave room for the rest. For example, a
            // width of 320 gives 180, and a height of 300 with no padding, 60 of text, 10 of
            // progress and a spacing of 8 leaves 222, so 180 is kept. With height 0 the full 16:9
            // is kept and the tile grows to fit.
            if (height > 0)
                imageHeight = Math.min(imageHeight, height - top - getPaddingBottom() - textHeight - progressHeight - spacing);
            imageRect.set(left, top, right, top + Math.max(0, imageHeight));
            textTop = imageRect.bottom + spacing;
        }
        textRect.set(textLeft, textTop, right, textTop + textHeight);
        int bottom = textRect.bottom;
        if (progressHeight > 0) {
            progressRect.set(textLeft, bottom + spacing, right, bottom + progressHeight);
            bottom = progressRect.bottom;
        }
        // This is the height reported through getScrollerItemHeight when no height was given; it
        // is computed before the rectangles are mirrored, which moves them only sideways.
        calculatedHeight = bottom + getPaddingBottom();
        BidiUtils.offsetMirrored(imageRect, width);
        BidiUtils.offsetMirrored(textRect, width);
        BidiUtils.offsetMirrored(progressRect, width);
        invalidate();
    }

    /**
     * Fits the bitmap into the image area, whole and centred, into drawRect.
     */
    private void fitImage(Bitmap bitmap) {
        // The smaller scale fits the whole bitmap. For example, a 320x180 area at the origin and a
        // 400x400 bitmap give min(0.8, 0.45) = 0.45, so a 180x180 image at left 70 to 250 and top
        // 0.
        float scale = Math.min((float) imageRect.width() / bitmap.getWidth(), (float) imageRect.height() / bitmap.getHeight());
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        drawRect.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                imageRect.centerX() - width / 2 + width, imageRect.centerY() - height / 2 + height);
    }

    private void applyStyle(ClientUiCommon.FontStyle font, int textSize, int colour) {
        paint.setTypeface(ClientUiCommon.getTypeface(font));
        paint.setTextSize(textSize);
        paint.setColor(colour);
    }

    private void drawLine(Canvas canvas, String text, int lineBottom) {
        // The baseline sits one descent above the line's bottom, and the text starts at
        // BidiUtils.getStart of the text area, which draws every line from the same edge.
        canvas.drawText(text, BidiUtils.getStart(textRect), lineBottom - paint.descent(), paint);
    }
}
