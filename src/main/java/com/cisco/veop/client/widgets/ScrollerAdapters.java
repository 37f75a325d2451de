/*
 * Supplies the scroller with rows of items, where each cell's view gets its own nested adapter
 * over just the items that fit in that cell. The base adapter fills a row by asking the subclass
 * for items with getItem until their summed widths would pass the cell width. It caches a
 * cumulative end index per row so the next row starts where the previous one stopped. The event
 * list adapter and its subclasses differ in the list they read, the nested adapter they create and
 * how they swap an event in place and tell their views. The paged subclass asks a loader for more
 * events when reading near the end of its list and merges each page in a Runnable posted to a
 * handler.
 */
package com.cisco.veop.client.widgets;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import com.cisco.veop.client.widgets.adapters.ChannelEventsCallback;
import com.cisco.veop.client.widgets.adapters.ChannelEventsLoader;
import com.cisco.veop.client.widgets.adapters.ChannelPagerAdapter;
import com.cisco.veop.client.widgets.scroller.ScrollerView;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_sdk.dm.DmStoreClassification;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.epg.ScrollerHost;
import com.cisco.veop.sf_ui.epg.adapter.ScrollerItemBase;
import com.cisco.veop.sf_ui.epg.adapter.ScrollerAdapter;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerClickListener;
import com.cisco.veop.sf_ui.epg.scroller.ScrollerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroller adapters for events, channels and store classifications.
 */
public class ScrollerAdapters {

    /**
     * Base adapter for the scroller.
     */
    public static abstract class ScrollerAdapterBase extends ScrollerItemBase implements ScrollerItems.ScrollerSettings {
        /**
         * Static, so every instance of every subclass shares these buffers; their contents are
         * valid only until the next call that writes them.
         */
        private static final int[] sizeBuffer = {0, 0};             // temp buffer
        private static final int[] singleSizeBuffer = {0};          // temp buffer

        protected boolean scrollingEnabled = false;
        protected int scrollOffset = 0;
        protected int paddingX = 0;
        /**
         * Passed to each item view as padding; EventListAdapter also uses paddingX as the width of
         * each item when fitting a row.
         */
        protected int paddingY = 0;
        protected int marginLeft = 0;
        protected int marginTop = 0;
        protected int marginRight = 0;
        protected int marginBottom = 0;
        /**
         * Handed to every cell view in configureItemView, so it must be set before views are bound
         * to take effect.
         */
        protected ScrollerClickListener clickListener = null;

        /**
         * Caches, per row, the adapter index following the last item of that row.
         */
        protected final SparseIntArray itemEndOffsets = new SparseIntArray();

        /**
         * Views created by this adapter.
         */
        protected final List<ScrollerHost> observers = new ArrayList<ScrollerHost>();


        /**
         * Sets the scroll offset.
         */
        @Deprecated
        public void setScrollOffset(int offset) {
            this.scrollOffset = offset;
        }

        /**
         * Returns the current scroll offset.
         *
         * @return The scroll offset.
         */
        @Deprecated
        public int getScrollOffset() {
            return scrollOffset;
        }

        /*
         * Invalidate all currently observed views in this adapter
         */
        @Override
        public void invalidateAll() {
            // Forwards to the nested adapter of each view this adapter created; views without one
            // are skipped.
            for (ScrollerHost scrollerView : observers) {
                ScrollerAdapter adapter = scrollerView.getScrollerAdapter();
                if (adapter != null) {
                    adapter.invalidateAll();
                }
            }
        }

        /**
         * Remaps an item index (relative to the set) to an adapter index.
         *
         * @param itemIndex
         * @return The transformed item index.
         */
        @Override
        protected int mapItemIndex(int itemIndex) {
            // The identity mapping; PagedEventAdapter.needsRefresh applies it before looking up
            // the cache.
            return itemIndex;
        }

        /**
         * Returns the view for the given cell with its items bound, or null if the cell has no items.
         */
        @Override
        protected ScrollerViewHolder getItemView(Context context, ScrollerViewHolder view, int rowIndex, int cellIndex) {
            //
            // Get the items to bind to the cell.
            //
            List<Object> items = new ArrayList<Object>();
            // fillRow writes the used row width into singleSizeBuffer[0]; false means no item fit,
            // so the cell gets no view.
            if (fillRow(rowIndex, cellIndex, items, singleSizeBuffer) == false) {
                return null;
            }

            //
            // Get the view if one was not passed.
            //
            if (view == null) {
                view = createItemView(context, rowIndex, cellIndex);
                if (view == null) {
                    return null;
                }
            }

            //
            // Bind the items to the cell view.
            //
            getCellSize(rowIndex, cellIndex, sizeBuffer);
            // The holder must be a View as well as a ScrollerHost, since both casts are made on
            // it.
            View itemView = (View) view;
            // Padding goes only on the two sides along the scroll direction.
            if (horizontal) {
                itemView.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
            } else {
                itemView.setPaddingRelative(0, paddingTop, 0, paddingBottom);
            }

            // A passed-in holder is reused, so it is recycled before it gets the new id, size,
            // settings and items.
            view.onRecycle();
            view.setScrollerItemId(getScrollerItemId(cellIndex));
            view.setItemSize(sizeBuffer[0], sizeBuffer[1]);
            configureItemView(context, view, rowIndex, cellIndex);
            // The used width from fillRow is passed as yOffset; the default bindItems does not use
            // it.
            bindItems(view, rowIndex, cellIndex, items, singleSizeBuffer[0]);
            itemView.invalidate();

            return view;
        }

        @Override
        protected void getCellSize(int rowIndex, int cellIndex, int[] out) {
            // Every cell gets the same size, whatever its row or index.
            out[0] = cellWidth;
            out[1] = cellHeight;
        }

        /**
         * Configure the view.
         */
        @Override
        protected void configureItemView(Context context, ScrollerViewHolder view, int rowIndex, int cellIndex) {
            ScrollerHost viewItem = (ScrollerHost) view;

            viewItem.setScrollerClickListener(clickListener);
            viewItem.setItemPadding(paddingX, paddingY);
            viewItem.setItemMargins(marginLeft, marginTop, marginRight, marginBottom);
        }

        /**
         * Fills an item row with items.
         *
         * @param row
         * @param cell
         * @param itemsOut - list to fill with items
         * @param cellSizeOut[0] - returned row width for the given cell
         * @return True if row successfully filled; false otherwise
         */
        protected boolean fillRow(int row, int cell, List<Object> itemsOut, int[] cellSizeOut) {
            // A negative row fills nothing. The row's first adapter index is the cache entry of
            // the previous row, or 0 when that row was never filled, so offsets are right only
            // when rows are filled in order.
            if (row < 0) {
                return false;
            }

            //
            // Get the adapter index of the first item in the row.
            //
            final int itemStartOffset = (row == 0) ? 0 : itemEndOffsets.get(row - 1, 0);

            //
            // Load the adapter with items until the row is full or there are no more items to load.
            //
            getCellSize(row, cell, sizeBuffer);
            // The width caps the row; the height is what itemSize receives.
            int maxSize = sizeBuffer[0];
            int itemHeight = sizeBuffer[1];
            int size = 0;
            // Example: with width 300, items 100 wide and margins 10 and 10, each item takes 120.
            // Two items fit for 240, and the third would reach 360, so the row ends with two
            // items. An item wider than the cell on its own leaves the row empty.
            for(int i = 0; size < maxSize ; i++){
                Object item = getItem(row, cell, itemStartOffset+i);
                if (item == null) {
                    break;
                }

                int itemWidth = itemSize(item, itemHeight) + (marginLeft + marginRight);
                if ((size + itemWidth) > maxSize) {
                    break;
                }

                itemsOut.add(item);
                size += itemWidth;
            }

            // This is 0 when no item fit, which makes the method return false.
            cellSizeOut[0] = size;

            //
            // Update the cache
            //
            updateSizeCache(row, itemsOut.size(), size);

            return (cellSizeOut[0] != 0);
        }

        /**
         * Get the item at the specified index.
         *
         * @param rowIndex
         * @param cellIndex
         * @param itemIndex
         * @return The item or null if no such item is available.
         */
        protected abstract Object getItem(int rowIndex, int cellIndex, int itemIndex);

        /**
         * Get the size of an item in the given cell.
         *
         * @param item
         * @param cellHeight
         * @return The size of the item.
         */
        protected abstract int itemSize(Object item, int cellHeight);

        /**
         * Returns the adapter to bind to the cell view.
         *
         * @param rowIndex
         * @param cellIndex
         * @param items
         * @return The adapter.
         */
        protected abstract ScrollerAdapter createScrollerAdapter(int rowIndex, int cellIndex, List<Object> items);

        /**
         * This default implementation binds the set of items to the cell view.
         *
         * @param view
         * @param rowIndex
         * @param cellIndex
         * @param items
         * @param yOffset
         */
        protected void bindItems(ScrollerViewHolder view, int rowIndex, int cellIndex, List<Object> items, int yOffset) {
            // Each cell gets a new nested adapter over only the items fitted into it.
            ScrollerHost viewItem = (ScrollerHost) view;
            viewItem.setScrollerAdapter(createScrollerAdapter(rowIndex, cellIndex, items));
        }

        /**
         * Update the cache of item end offsets.
         *
         * @param cell
         * @param itemCount
         * @param cellSize
         */
        protected void updateSizeCache(int cell, int itemCount, int cellSize) {
            // Called from fillRow with a row index. Each entry is cumulative: the previous row's
            // end plus this row's count. Example: rows of 2 and 3 items store 2 and 5, so the
            // third row starts at index 5.
            if (cell == 0) {
                itemEndOffsets.put(cell, itemCount);
            } else {
                itemEndOffsets.put(cell, itemEndOffsets.get(cell - 1, 0) + itemCount);
            }
        }

        @Override
        public void setItemPadding(int paddingX, int paddingY) {
            this.paddingX = paddingX;
            this.paddingY = paddingY;
        }

        @Override
        public void setItemMargins(int left, int top, int right, int bottom) {
            this.marginLeft = left;
            this.marginTop = top;
            this.marginRight = right;
            this.marginBottom = bottom;
        }

        @Override
        public void setClickListener(ScrollerClickListener listener) {
            clickListener = listener;
        }
    }

    /**
     * Adapter for a list of items.
     */
    public static class EventListAdapter extends ScrollerAdapterBase {
        private final List<DmEvent> items;

        public EventListAdapter(List<DmEvent> items) {
            this.items = items;
            // A null list gives itemCount 0, so getItem returns null and every row comes back
            // empty.
            itemCount = (items != null) ? items.size() : 0;
        }

        public boolean containsEvent(DmEvent event) {
            if (items != null) {
                return items.contains(event);
            }
            return false;
        }

        public void replaceEvent(DmEvent oldEvent, DmEvent newEvent) {
            if ((oldEvent == null) || (newEvent == null) || (items == null)) {
                return;
            }

            // The event is swapped at the same index, so item positions, and with them the cached
            // row ends, stay valid. Every observed ScrollerView is then told about the swap.
            int index = items.indexOf(oldEvent);
            if (index >= 0) {
                items.remove(index);
                items.add(index, newEvent);

                for (ScrollerHost view : observers) {
                    if (view instanceof ScrollerView) {
                        ((ScrollerView) view).updateEvent(oldEvent, newEvent);
                    }
                }
            }
        }

        @Override
        protected ScrollerViewHolder createItemView(Context context, int rowIndex, int cellIndex) {
            ScrollerItems.ScrollerItemView view = new ScrollerItems.ScrollerItemView(context);
            // The row draws its tiles as the scroller that holds it does.
            view.setEventScrollerDisplayType(((ScrollerView) scrollerHost).getEventScrollerDisplayType());
            // Registered so that invalidateAll and replaceEvent reach this view later.
            observers.add(view);
            return view;
        }

        @Override
        protected ScrollerAdapter createScrollerAdapter(int rowIndex, int cellIndex, List<Object> items) {
            // The raw cast treats the fitted items as events; subclasses that hold other types
            // override this method.
            return new com.cisco.veop.client.widgets.adapters.EventListAdapter((List) items);
        }

        @Override
        protected Object getItem(int rowIndex, int cellIndex, int itemIndex) {
            // Past the end it returns null, which stops fillRow.
            return (itemIndex >= itemCount) ? null : items.get(itemIndex);
        }

        @Override
        protected int itemSize(Object item, int cellHeight) {
            // Every item counts as paddingX wide, so with margins a row holds floor(cellWidth /
            // (paddingX + marginLeft + marginRight)) items. Example: width 300, paddingX 90 and
            // margins 5 and 5 give three items.
            return paddingX;
        }
    }

    /**
     * Channel event adapter.
     */
    public static class ChannelEventAdapter extends EventListAdapter {
        private final List<DmChannel> channels;

        public ChannelEventAdapter(List<DmChannel> channels) {
            // The parent's event list is null; itemCount is reset to the channel count so that
            // getItem reads channels instead.
            super(null);
            this.channels = channels;
            itemCount = (channels != null) ? channels.size() : 0;
        }

        @Override
        public boolean containsEvent(DmEvent event) {
            if (channels == null) {
                return false;
            }
            for (DmChannel channel : channels) {
                // Each channel's own event list is searched in turn.
                if (channel.events.items.contains(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void replaceEvent(DmEvent oldEvent, DmEvent newEvent) {
            if ((oldEvent == null) || (newEvent == null) || (channels == null)) {
                return;
            }

            // Every channel holding the old event gets it swapped, and the views are told once per
            // such channel.
            for (DmChannel channel : channels) {
                int index = channel.events.items.indexOf(oldEvent);
                if (index >= 0) {
                    channel.events.items.remove(index);
                    channel.events.items.add(index, newEvent);

                    for (ScrollerHost view : observers) {
                        if (view instanceof ScrollerView) {
                            ((ScrollerView) view).updateEvent(oldEvent, newEvent);
                        }
                    }
                }
            }
        }

        @Override
        protected Object getItem(int rowIndex, int cellIndex, int itemIndex) {
            return (itemIndex >= itemCount) ? null : channels.get(itemIndex);
        }

        @Override
        protected ScrollerAdapter createScrollerAdapter(int rowIndex, int cellIndex, List<Object> items) {
            // Each cell gets a pager over the channels fitted into it.
            return new ChannelPagerAdapter((List) items);
        }
    }

    /**
     * Adapter for a paged event list.
     */
    public static class PagedEventAdapter extends EventListAdapter {
        private final DmEventList events;
        private final ChannelEventsLoader pageLoader;
        private final int requestId;
        private final int loadThreshold;
        private boolean loadingForward = false;
        private boolean loadingBackward = false;
        /**
         * Item offsets at which a page load was started. needsRefresh removes an offset when it
         * reports it, so each offset triggers one refresh.
         */
        private final List<Integer> pendingOffsets = new ArrayList<Integer>();

        public PagedEventAdapter(DmEventList events, ChannelEventsLoader loader, int loadThreshold, int requestId) {
            super(null);
            this.events = events;
            this.pageLoader = loader;
            this.loadThreshold = loadThreshold;
            this.requestId = requestId;
            // events must not be null, since its list is read here.
            itemCount = this.events.items.size();
        }

        @Override
        public boolean containsEvent(DmEvent event) {
            return events.items.contains(event);
        }

        @Override
        public void replaceEvent(DmEvent oldEvent, DmEvent newEvent) {
            if ((oldEvent == null) || (newEvent == null)) {
                return;
            }
            int index = events.items.indexOf(oldEvent);
            if (index >= 0) {
                events.items.remove(index);
                events.items.add(index, newEvent);

                for (ScrollerHost view : observers) {
                    if (view instanceof ScrollerView) {
                        ((ScrollerView) view).updateEvent(oldEvent, newEvent);
                    }
                }
            }
        }

        @Override
        public boolean needsRefresh(ScrollerViewHolder view, int itemIndex) {
            itemIndex = mapItemIndex(itemIndex);

            // Integer.MIN_VALUE marks a missing cache entry, and a missing entry always asks for a
            // refresh.
            int yOffset = itemEndOffsets.get(itemIndex, Integer.MIN_VALUE);
            if (yOffset == Integer.MIN_VALUE) {
                return true;
            }
            // The cast selects remove(Object), which removes the value rather than the element at
            // that index and returns whether it was pending.
            return pendingOffsets.remove((Integer) yOffset);
        }

        @Override
        protected Object getItem(int rowIndex, int cellIndex, int itemIndex) {
            //
            // If nearing the end of the list and there are more items to fetch, do it.
            //
            if (((itemCount - itemIndex) <= loadThreshold) && (events.total > itemCount)) {
                loadMore(true);
            }

            return (itemIndex >= itemCount) ? null : events.items.get(itemIndex);
        }

        protected void loadMore(boolean forward) {
            // At most one load per direction is in flight; the flag is cleared in onPageLoaded.
            if ((forward && loadingForward) || (!forward && loadingBackward)) {
                return;
            }

            if (forward) {
                loadingForward = true;
            } else {
                loadingBackward = true;
            }

            // A forward page will start at the current count; a backward page starts at 0.
            int yOffset = forward ? itemCount : 0;
            if (pendingOffsets.contains(yOffset) == false) {
                pendingOffsets.add(yOffset);
            }

            // The edge event of the loaded list anchors the request: the last one for forward and
            // the first one for backward.
            DmEvent event = events.items.get(forward ? (itemCount - 1) : 0);
            pageLoader.loadEvents(forward, event, requestId, pageCallback);
        }

        private final ChannelEventsCallback pageCallback = new ChannelEventsCallback() {
            @Override
            public void onLoaded(final Object result, final boolean forward, final Object token, final int requestId) {
                // Both outcomes are posted through uiHandler, so onPageLoaded runs from that
                // handler and not inside the loader's callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageLoaded((DmEventList) result, null, forward, token, requestId);
                    }
                });
            }

            @Override
            public void onFailed(final Exception error, final boolean forward, final Object token, final int requestId) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageLoaded(null, error, forward, token, requestId);
                    }
                });
            }
        };

        protected void onPageLoaded(DmEventList pagedEvents, Exception exception, boolean forward, Object token, int requestId) {
            if ((pagedEvents != null) && (pagedEvents.items.size() == 0)) {
                return;
            }

            if (forward) {
                // Clearing the flag lets the next read near the edge request another page.
                loadingForward = false;
            } else {
                loadingBackward = false;
            }

            // A failed page is logged and nothing is merged.
            if (exception != null) {
                ErrorLogger.logException(exception);
                return;
            }

            if (pagedEvents == null) {
                return;
            }

            // Forward pages are appended. Backward pages are prepended, and firstIndex moves back
            // by the page size, for example from 100 to 80 for 20 earlier events.
            if (forward) {
                events.items.addAll(pagedEvents.items);
            } else {
                events.items.addAll(0, pagedEvents.items);
                events.firstIndex -= pagedEvents.items.size();
            }
            // itemCount follows the list so that getItem can reach the new events.
            itemCount = events.items.size();
            // The loader gets back the token and requestId it supplied with this page.
            pageLoader.onEventsLoaded(forward, token, requestId);
        }
    }

    /**
     * Adapter for classifications.
     */
    public static class StoreClassificationAdapter extends EventListAdapter {
        private final List<DmStoreClassification> classifications;

        public StoreClassificationAdapter(List<DmStoreClassification> classifications) {
            super(null);
            this.classifications = classifications;
            // As in the channel adapter, the event list is null and itemCount counts the
            // classifications.
            itemCount = (classifications != null) ? classifications.size() : 0;
        }

        @Override
        protected Object getItem(int rowIndex, int cellIndex, int itemIndex) {
            return (itemIndex >= itemCount) ? null : classifications.get(itemIndex);
        }

        @Override
        protected ScrollerAdapter createScrollerAdapter(int rowIndex, int cellIndex, List<Object> items) {
            // Each cell gets a pager over just the classifications fitted into it.
            return new PagerAdapters.StoreClassificationPagerAdapter((List) items, null);
        }
    }

    /**
     * Empty adapter for padding.
     */
    public static class EmptyEventAdapter extends EventListAdapter {
        public EmptyEventAdapter() {
            // itemCount stays 0, so getItem returns null for every non-negative index and every
            // row is empty. The overrides below make event lookups return false and swaps do
            // nothing.
            super(null);
        }

        @Override
        public boolean containsEvent(DmEvent event) {
            return false;
        }

        @Override
        public void replaceEvent(DmEvent oldEvent, DmEvent newEvent) {
        }
    }
}
