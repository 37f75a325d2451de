package com.cisco.veop.sf_ui.epg;

import android.view.View;

/**
 * Holder of the types through which a layout of items reports user interaction on its items.
 */
public class ItemLayout {
    /**
     * The item an interaction happened on.
     */
    public interface ItemHolder {
    }

    /**
     * Receives the interaction on the items of a layout and decides which kinds of it are enabled.
     */
    public abstract static class ItemAdapter {
        public abstract int mapColumnIndex(int index);

        public abstract int mapRowIndex(int index);

        public abstract boolean isHorizontalScrollEnabled();

        public abstract boolean isVerticalScrollEnabled();

        public abstract boolean isClickEnabled();

        public abstract boolean isScaleEnabled();

        public abstract boolean isPressEnabled();

        public abstract boolean isLongClickEnabled();

        public abstract boolean onItemLongClicked(View clickedView, ItemHolder holder);

        public abstract void onItemPressed(View view, ItemHolder holder, int pressedX, int pressedY);

        public abstract void onItemClicked(View clickedView, ItemHolder holder);

        /**
         * Turns an offset on screen into an offset in the layout's content.
         */
        public abstract int resolveOffsetX(View view, ItemHolder holder, int visualOffset);

        public abstract int resolveOffsetY(View view, ItemHolder holder, int visualOffset);

        public abstract void onItemReleased(View clickedView, ItemHolder holder);

        public abstract void onItemMoved(View view, ItemHolder holder, int offsetX, int itemIndex);

        /**
         * Returns the scale factor actually applied.
         */
        public abstract float onScale(View view, ItemHolder holder, float scaleFactor, int focusX, int focusY);

        public abstract void onScaleEnd(View view, ItemHolder holder, float scaleFactor, int focusX, int focusY);
    }
}
