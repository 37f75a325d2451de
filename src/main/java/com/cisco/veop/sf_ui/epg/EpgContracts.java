package com.cisco.veop.sf_ui.epg;

import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_ui.epg.EpgHostView.EpgHost;
import com.cisco.veop.sf_ui.epg.ItemLayout.ItemAdapter;
import com.cisco.veop.sf_ui.epg.ItemLayout.ItemHolder;
import com.cisco.veop.sf_ui.utils.IntRange;
import com.cisco.veop.sf_ui.utils.TimeRange;

import java.util.List;

/**
 * Collection of common interface definitions and abstract adapters to be used
 * by view and data controller implementations.
 * <p>The abstract adapters are empty default implementations of the listener interfaces.
 *
 */
public class EpgContracts {
    /**
     * The common public interface implemented by any EPG view controller.
     *
     */
    public interface EpgRenderer {
        /**
         * Called before a grid's update to offer the layout the chance at cleaning up
         * or initializing things before the data-driven binding and view creation happens.
         */
        void reset();

        /**
         * Populates internal data structures for scaling to determine geometry
         * data in pixels. These have to be rebuilt on each scale adjustment.
         *
         * @param pixelWidth    The pixel width of the grid.
         * @param pixelHeight   The pixel height of the grid.
         * @param hoursPerView The size of a view, in hours.
         */
        void setScale(int pixelWidth, int pixelHeight, float hoursPerView);

        /**
         * Sets the basic values for slot layout.
         *
         * @param startOffset    The start offset of the layout.
         * @param endOffset      The end offset of the layout.
         * @param slotWidth      The pixel size of each slot.
         */
        void setSlotLayout(int startOffset, int endOffset, int slotWidth);

        /**
         * Sets options used when recalculating layout-related data and rendering itself.
         *
         * @param allowWrapAround Use wrapping pattern for mapping indexes to ranges.
         * @param mirrored        Invert x for any layout operation.
         */
        void setOptions(boolean allowWrapAround, boolean mirrored);

        /**
         * Returns an item-related time in ms relative to the pixel offset.
         *
         * @param locationInPixels The pixel location corresponding to the resolved time in the left
         *                         content edge coordinate system.
         * @return The time corresponding to the pixel location.
         */
        long pixelToTime(int locationInPixels);

        /**
         * Returns an item-related position in pixels relative to the time in ms.
         *
         * @param timeFromOrigin The resolved time location in ms.
         * @return The corresponding pixel location.
         */
        int timeToPixel(long timeFromOrigin);

        /**
         * BaseEpgLayout implements this as a no-op that never calls the listener.
         */
        void collectIndexes(List<Integer> slotNumbers, int startOffset, int endOffset, IndexListener listener);

        /**
         * Creates views as {@link SlotItem} implementations and populates them with data
         * for the given time slot index range.
         *
         * @param context          The current context.
         * @param epgHost          The host of the created views.
         * @param pixelRange       The range in screen coordinates for the resulting slot views.
         * @param isUpdate         Whether the range is added after previous one
         *                         ({@code true}) or added at the front ({@code false}), relative to
         *                         the previous range passed to this method.
         * @param reusableViews    A reusable list of slot views to amend.
         */
        void bindTimeSlots(Context context, EpgHost epgHost, IntRange pixelRange, boolean isUpdate, List<View> reusableViews);

        /**
         * Creates views as {@link ChannelItem} implementations and populates them with data
         * for the given channel index range.
         *
         * @param context          The current context.
         * @param epgHost          The host of the created views.
         * @param pixelRange       The range in screen coordinates for the resulting channel views.
         * @param isUpdate         Whether the range is added after previous one
         *                         ({@code true}) or added at the front ({@code false}), relative to
         *                         the previous range passed to this method.
         * @param reusableViews    A reusable list of channel views to amend.
         */
        void bindChannels(Context context, EpgHost epgHost, IntRange pixelRange, boolean isUpdate, List<View> reusableViews);

        /**
         * Creates views as {@link EventItem} implementations and populates them with data
         * for the events of the indexed channel.
         *
         * @param context          The current context.
         * @param epgHost          The host of the created views.
         * @param channelIndex     The index of the channel whose events are shown.
         * @param pixelRange       The range in screen coordinates for the resulting event views.
         * @param timeRange        An already loaded time range overlapped by pixelRange.
         * @param isUpdate         Whether the range is added after previous one
         *                         ({@code true}) or added at the front ({@code false}), relative to
         *                         the previous range passed to this method.
         * @param reusableViews    A reusable list of event views to amend.
         */
        void bindChannelEvents(Context context, EpgHost epgHost, int channelIndex, IntRange pixelRange, TimeRange timeRange, boolean isUpdate, List<View> reusableViews);
    }

    public interface IndexListener {
        void onIndexesCollected(List<Integer> slotNumbers, int startOffset, int endOffset);
    }

    /**
     * The common public interface implemented by a positioned EPG content view.
     *
     */
    public interface PositionedItem {
        void setPixelPlacement(int pixelOffset, int pixelWidth);

        int getPixelOffset();

        int getPixelWidth();
    }

    /**
     * The common public interface implemented by a channel content view.
     *
     */
    public interface ChannelItem extends PositionedItem {
        /**
         * BaseEpgLayout stores the resolved list index here, never the possibly negative scroll
         * index.
         */
        void setChannelIndex(int channelNumber);

        /**
         * BaseEpgLayout passes the channel's pixel start and end, computed from the unresolved
         * scroll index.
         */
        void setChannelRange(int channelNumber, int ganNumber);

        /**
         * BaseEpgLayout never reads these bounds; it decides reuse from the index
         * createChannelView reports.
         */
        int getChannelStart();

        int getChannelEnd();

        int getChannelIndex();
    }

    /**
     * The common public interface implemented by a time slot content view.
     *
     */
    public interface SlotItem extends PositionedItem {
        /**
         * BaseEpgLayout decides reuse from the index createSlotView writes into its result array,
         * not from this getter.
         */
        int getSlotIndex();

        /**
         * Receives the wrapped index in the range 0..47.
         */
        void setSlotIndex(int slotNumber);

        /**
         * Receives the slot's pixel start and end.
         */
        void setSlotRange(int slotNumber, int visualOffset);

        /**
         * BaseEpgLayout compares this and getSlotEnd with freshly computed bounds. Any value other
         * than what setSlotRange stored makes every update bind the slot again.
         */
        int getSlotStart();

        int getSlotEnd();
    }

    /**
     * The common public interface implemented by an event content view.
     *
     */
    public interface EventItem extends PositionedItem {
        /**
         * Absolute ms: the start and start plus duration, neither clipped to the origin.
         */
        void setEventTimes(long startTime, long endTime);

        /**
         * Together with the id createEventView reports, this decides whether a reused view needs
         * binding.
         */
        void setEventId(String itemId);

        /**
         * Receives the event's pixel start and end. The start is clipped to the origin's position.
         */
        void setEventRange(int channelNumber, int indexOffset);

        String getEventId();

        /**
         * Compared with fresh pixel bounds, as for slots; a mismatch binds the event view again.
         */
        int getEventStart();

        int getEventEnd();

        long getEventStartTime();

        long getEventEndTime();
    }

    /**
     * The common public interface implemented by client listeners to item selection events.
     *
     */
    public interface SelectionListener {
        void onChannelSelected(EpgGrid epgGrid, ChannelItem highlightedChannel, Object highlightedGpi);

        void onEventSelected(EpgGrid epgGrid, EventItem highlightedEvent, Object highlightedEsi);

        void onSlotSelected(EpgGrid epgGrid, SlotItem highlightedSlot, Object highlightedSsi);
    }

    /**
     * The abstract adapter implementation of the item selection event listening interface.
     * <p>Its methods don't perform any action.
     *
     */
    public abstract static class SelectionListenerAdapter implements SelectionListener {
        @Override
        public void onSlotSelected(EpgGrid epgGrid, SlotItem highlightedSlot, Object highlightedSsi) {
        }

        @Override
        public void onChannelSelected(EpgGrid epgGrid, ChannelItem highlightedChannel, Object highlightedGpi) {
        }

        @Override
        public void onEventSelected(EpgGrid epgGrid, EventItem highlightedEvent, Object highlightedEsy) {
        }
    }

    /**
     * The common public interface implemented by client listeners to EPG view action events.
     *
     */
    public interface ItemListener {
        void onGridUpdated(EpgGrid epgGrid);

        void onVisibleSlotChanged(EpgGrid epgGrid, int channelNumber);

        void onVisibleRangeChanged(EpgGrid epgGrid, int visibleSlotStart, int visibleSlotEnd);

        void onVisibleChannelChanged(EpgGrid epgGrid, int channelNumber);
    }

    /**
     * The abstract adapter implementation of the EPG view action listening interface.
     * <p>Its methods don't perform any action.
     *
     */
    public abstract static class ItemListenerAdapter implements ItemListener {
        @Override
        public void onVisibleSlotChanged(EpgGrid epgGrid, int newVisibleSlotIndex) {
        }

        @Override
        public void onVisibleChannelChanged(EpgGrid epgGrid, int newVisibleChannelIndex) {
        }

        @Override
        public void onGridUpdated(EpgGrid epgGrid) {
        }

        @Override
        public void onVisibleRangeChanged(EpgGrid epgGrid, int changedVisibleChannelStart, int changedVisibleChannelEnd) {
        }
    }

    /**
     * The common public interface implemented by client listeners to EPG view scaling actions.
     *
     */
    public interface ZoomListener {
        void onZoomStart(EpgGrid epgGrid, int startX, int startTime);

        void onZoom(EpgGrid epgGrid, float zoomFactor, int focusX, int focusTime);

        void onZoomEnd(EpgGrid epgGrid, float zoomFactor, int focusX, int focusTime);
    }

    /**
     * The abstract adapter of the EPG scaling listening API.
     * <p>Its methods don't perform any action.
     *
     */
    public abstract static class ZoomListenerAdapter implements ZoomListener {
        @Override
        public void onZoomStart(EpgGrid epgGrid, int startX, int startTime) {
        }

        @Override
        public void onZoom(EpgGrid epgGrid, float zoomFactor, int focusX, int focusTime) {
        }

        @Override
        public void onZoomEnd(EpgGrid epgGrid, float zoomFactor, int focusX, int focusTime) {
        }
    }

    /**
     * Item adapter that forwards user interaction to the methods of the EPG grid.
     *
     */
    public static class ForwardingAdapter extends ItemAdapter {
        /**
         * Every forwarded call dereferences this, so it must be non-null before any interaction
         * arrives.
         */
        protected EpgGrid grid = null;

        public ForwardingAdapter(EpgGrid grid) {
            this.grid = grid;
        }

        @Override
        public int mapColumnIndex(int index) {
            // Indexes pass through unchanged, so column and row numbers equal the grid's own
            // indexes.
            return index;
        }

        @Override
        public int mapRowIndex(int index) {
            return index;
        }

        @Override
        public boolean isHorizontalScrollEnabled() {
            return true;
        }

        @Override
        public boolean isVerticalScrollEnabled() {
            return true;
        }

        @Override
        public boolean isClickEnabled() {
            return true;
        }

        @Override
        public boolean isScaleEnabled() {
            return true;
        }

        @Override
        public boolean isPressEnabled() {
            return true;
        }

        @Override
        public boolean isLongClickEnabled() {
            // Long clicks are disabled, and onItemLongClicked below also returns false.
            return false;
        }

        @Override
        public boolean onItemLongClicked(View clickedView, ItemHolder holder) {
            return false;
        }

        @Override
        public void onItemPressed(View fillerView, ItemHolder holder, int pressedItemX, int pressedItemY) {
            // Press coordinates and holder are not forwarded; the grid handles the press without
            // them.
            grid.handleItemPress();
        }

        @Override
        public void onItemClicked(View clickedView, ItemHolder holder) {
            grid.handleItemClick();
        }

        @Override
        public int resolveOffsetX(View fillerView, ItemHolder holder, int visualOffset) {
            // Offset resolution is left to the grid; the view and holder are ignored.
            return grid.resolveOffsetX(visualOffset);
        }

        @Override
        public int resolveOffsetY(View fillerView, ItemHolder holder, int visualOffset) {
            return grid.resolveOffsetY(visualOffset);
        }

        @Override
        public void onItemReleased(View clickedView, ItemHolder holder) {
            grid.handleItemRelease();
        }

        @Override
        public void onItemMoved(View fillerView, ItemHolder holder, int newItemOffsetX, int newItemIndex) {
            // Only the new X offset and item index are passed on.
            grid.handleItemMove(newItemOffsetX, newItemIndex);
        }

        @Override
        public float onScale(View fillerView, ItemHolder holder, float scaleFactor, int focusX, int focusY) {
            // The grid's return value is returned unchanged to the caller.
            return grid.handleScale(scaleFactor, focusX, focusY);
        }

        @Override
        public void onScaleEnd(View fillerView, ItemHolder holder, float scaleFactor, int focusX, int focusY) {
            grid.handleScaleEnd(scaleFactor, focusX, focusY);
        }
    }
}
