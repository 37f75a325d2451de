/*
 * Binds a list of store classifications to ClassificationItemView cells for a scroller. The item
 * count is fixed when the adapter is made. Each bind resets the cell, tags it with its
 * classification, hands it the default bitmap and the title, and starts an image load only when
 * the classification has an image with a non-empty URL. The cell draws the default bitmap while no
 * logo bitmap is set, then draws the logo and the title along its bottom edge. A recycled cell is
 * cleared.
 */
package com.cisco.veop.client.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.sf_sdk.dm.DmImage;
import com.cisco.veop.sf_sdk.dm.DmStoreClassification;
import com.cisco.veop.sf_ui.epg.EpgLogoView;
import com.cisco.veop.sf_ui.epg.adapter.ScrollerAdapter;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;

import java.util.List;

/**
 * Adapters of the rows of {@link ScrollerAdapters}.
 */
public class PagerAdapters {

    /**
     * Shows store classifications by their image and title, each tagged with its classification.
     */
    public static class StoreClassificationPagerAdapter extends ScrollerAdapter {
        /**
         * The caller's list is kept as given, and the item count is taken only once in the
         * constructor, so later changes to the list do not change the count.
         */
        private final List<DmStoreClassification> classifications;
        private final Bitmap defaultBitmap;

        /**
         * @param defaultBitmap shown for a classification without an image; may be null
         */
        public StoreClassificationPagerAdapter(List<DmStoreClassification> classifications, Bitmap defaultBitmap) {
            this.classifications = classifications;
            this.defaultBitmap = defaultBitmap;
            // A null list counts as zero items.
            itemCount = classifications != null ? classifications.size() : 0;
        }

        @Override
        protected ScrollerViewHolder createItemView(Context context, int index, int position) {
            return new ClassificationItemView(context);
        }

        @Override
        protected void bindItemView(Context context, ScrollerViewHolder holder, int index, int position) {
            // The cast holds because createItemView only makes ClassificationItemView cells.
            ClassificationItemView view = (ClassificationItemView) holder;
            DmStoreClassification classification = classifications.get(index);
            view.setTag(classification);
            // The cell may be reused, so it is cleared before it takes this classification's data.
            view.clear();
            DmImage image = EventTextFormatter.getClassificationImage(classification);
            view.defaultBitmap = defaultBitmap;
            view.title = classification.title;
            // With no image or an empty URL, no load starts, and onDrawContent falls back to
            // defaultBitmap while logoBitmap is null.
            if (image != null && !TextUtils.isEmpty(image.url))
                view.loadImage(image.url, cellWidth, cellHeight, null);
        }
    }

    private static class ClassificationItemView extends EpgLogoView implements ScrollerViewHolder {
        private Bitmap defaultBitmap = null;
        private String title = null;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Stays -1 until the scroller assigns an id.
         */
        private int scrollerItemId = -1;
        private int itemWidth = 0;
        private int itemHeight = 0;
        private OnClickListener clickListener = null;

        ClassificationItemView(Context context) {
            super(context);
            setImageIsCentered(true);
        }

        @Override
        protected void onDrawContent(Canvas canvas) {
            // The default is drawn first, so a loaded logo drawn by the superclass would cover it.
            if (logoBitmap == null && defaultBitmap != null)
                canvas.drawBitmap(defaultBitmap, null, bounds, null);
            super.onDrawContent(canvas);
            if (title != null) {
                // Paint attributes are set on every draw, so the current ClientUiCommon font, size
                // and colour are used.
                paint.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.tileTitleFont));
                paint.setTextSize(ClientUiCommon.tileTitleTextSize);
                paint.setColor(ClientUiCommon.textColors.getColor());
                // The baseline sits one descent above the bottom, so descenders stay inside the
                // bounds.
                canvas.drawText(title, bounds.left, bounds.bottom - paint.descent(), paint);
            }
        }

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
        }

        @Override
        public int getScrollerItemWidth() {
            return itemWidth;
        }

        @Override
        public int getScrollerItemHeight() {
            return itemHeight;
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
            clear();
        }
    }
}
