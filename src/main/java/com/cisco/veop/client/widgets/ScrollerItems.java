package com.cisco.veop.client.widgets;

import android.content.Context;

import com.cisco.veop.client.widgets.scroller.ScrollerView;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerClickListener;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;

/**
 * The cells of the adapters of {@link ScrollerAdapters}: each cell is a row scroller of its own
 * items.
 */
public class ScrollerItems {

    /**
     * What an adapter passes on to the rows it makes.
     */
    public interface ScrollerSettings {
        void setItemPadding(int paddingX, int paddingY);

        void setItemMargins(int left, int top, int right, int bottom);

        void setClickListener(ScrollerClickListener listener);
    }

    /**
     * A cell of a scroller that shows the cell's items in a horizontal row.
     */
    public static class ScrollerItemView extends ScrollerView implements ScrollerViewHolder {
        private int scrollerItemId = -1;
        private int itemWidth = 0;
        private int itemHeight = 0;
        private OnClickListener clickListener = null;

        public ScrollerItemView(Context context) {
            super(context);
            setScrollerIsHorizontal(true);
        }

        /**
         * As {@link ScrollerAdapters} packs them, the items of a row are paddingX wide and as tall
         * as the row.
         */
        @Override
        public void setItemPadding(int paddingX, int paddingY) {
            super.setItemPadding(paddingX, paddingY);
            setScrollerItemDimensions(paddingX, itemHeight);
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
            setScrollerAdapter(null);
        }
    }
}
