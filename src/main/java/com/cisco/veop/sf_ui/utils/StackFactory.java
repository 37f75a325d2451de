package com.cisco.veop.sf_ui.utils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The persistence side of a navigation stack.
 */
public final class StackFactory
{
    private StackFactory()
    {
    }

    /**
     * One saved stack frame: its tag, the screen class, the arguments it was pushed with and the
     * state it saved.
     */
    public static class StackEntry
    {
        public final String tag;
        public final String className;
        public final List<Serializable> params;
        public final Map<String, Serializable> state;

        public StackEntry(String tag, String className, List<Serializable> params,
                          Map<String, Serializable> state)
        {
            this.tag = tag;
            this.className = className;
            this.params = params;
            this.state = state;
        }
    }

    /**
     * Keeps the frames of a stack: one per tag, a saved tag replacing its earlier frame.
     */
    public interface StackCallback
    {
        void setPersistent(boolean persistent);

        int count();

        void save(StackEntry entry);

        void updateState(String tag, Map<String, Serializable> state);

        void delete(String tag);

        StackEntry load(String tag);

        /**
         * The frame at the position counted from the latest saved one (0).
         */
        StackEntry loadAt(int position);

        void clear();

        void closeSession();
    }
}
