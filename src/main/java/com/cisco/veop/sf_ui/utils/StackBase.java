package com.cisco.veop.sf_ui.utils;

import android.util.Pair;

import com.cisco.veop.sf_sdk.log.ErrorLogger;

import java.io.Serializable;
import java.util.List;
import java.util.Stack;

/**
 * A navigation stack of screens, mirrored frame by frame into its callback. A frame's tag is its
 * depth (0 at the bottom), so each stack position has one saved frame, and a new stack over a
 * callback that still holds frames starts from them.
 */
public abstract class StackBase
{
    /**
     * What a screen was pushed with: its tag and its arguments (null when it has none).
     */
    public static class ScreenDescriptor
    {
        public final String tag;
        public final List<Serializable> arguments;

        public ScreenDescriptor(String tag, List<Serializable> arguments)
        {
            this.tag = tag;
            this.arguments = arguments;
        }
    }

    protected final StackFactory.StackCallback callback;
    /**
     * Ordered from the bottom to the top.
     */
    protected final Stack<Pair<Screen<?>, ScreenDescriptor>> history =
            new Stack<Pair<Screen<?>, ScreenDescriptor>>();

    public StackBase(StackFactory.StackCallback callback)
    {
        this.callback = callback;

        restore();
    }

    public void push(Class<? extends Screen<?>> screenClass, List<Serializable> arguments)
            throws Exception
    {
        push(0, screenClass, arguments);
    }

    /**
     * Pushes the screen in place of the top count screens, which leave without a transition of
     * their own.
     */
    public void push(int count, Class<? extends Screen<?>> screenClass, List<Serializable> arguments)
            throws Exception
    {
        Screen<?> previous = getTop();
        onPush(previous, exchange(count, screenClass, arguments));
    }

    public void replace(Class<? extends Screen<?>> screenClass, List<Serializable> arguments)
            throws Exception
    {
        replace(1, screenClass, arguments);
    }

    /**
     * Replaces the top count screens by the new one.
     */
    public void replace(int count, Class<? extends Screen<?>> screenClass, List<Serializable> arguments)
            throws Exception
    {
        Screen<?> previous = getTop();
        onReplace(previous, exchange(count, screenClass, arguments));
    }

    public void pop()
    {
        popScreens(1);
    }

    /**
     * Pops the top count screens at once; onPop sees them still on the stack.
     */
    public void popScreens(int count)
    {
        count = Math.min(count, history.size());
        if (count > 0)
        {
            onPop(count);
            remove(count);
        }
    }

    public int getScreenCount()
    {
        return history.size();
    }

    /**
     * The screen at the index counted from the top (0).
     */
    public Screen<?> getScreen(int index)
    {
        return history.get(history.size() - 1 - index).first;
    }

    public Screen<?> getTop()
    {
        return history.isEmpty() ? null : history.peek().first;
    }

    /**
     * Empties the stack and its saved frames, without transitions.
     */
    public void clear()
    {
        history.clear();
        callback.clear();
    }

    /**
     * Puts a new screen of the class in place of the top count screens. The screen is built first,
     * so a class that cannot be built leaves the stack as it was.
     */
    private Screen<?> exchange(int count, Class<? extends Screen<?>> screenClass, List<Serializable> arguments)
            throws Exception
    {
        Screen<?> next = screenClass.getDeclaredConstructor().newInstance();

        remove(count);
        add(next, arguments);
        return next;
    }

    private void add(Screen<?> screen, List<Serializable> arguments)
    {
        ScreenDescriptor descriptor = new ScreenDescriptor(String.valueOf(history.size()), arguments);
        screen.descriptor = descriptor;
        history.push(new Pair<Screen<?>, ScreenDescriptor>(screen, descriptor));

        callback.save(new StackFactory.StackEntry(descriptor.tag, screen.getClass().getName(), arguments, null));
    }

    private void remove(int count)
    {
        for (int i = Math.min(count, history.size()); i > 0; i--)
        {
            callback.delete(history.pop().second.tag);
        }
    }

    private void restore()
    {
        int count = callback.count();
        for (int depth = 0; depth < count; depth++)
        {
            StackFactory.StackEntry entry = callback.load(String.valueOf(depth));
            // A gap in the saved depths ends the restored stack there.
            if (entry == null)
            {
                break;
            }

            try
            {
                Screen<?> screen = (Screen<?>) Class.forName(entry.className).getDeclaredConstructor().newInstance();
                screen.descriptor = new ScreenDescriptor(entry.tag, entry.params);
                history.push(new Pair<Screen<?>, ScreenDescriptor>(screen, screen.descriptor));
            }
            catch (Exception e)
            {
                ErrorLogger.logException(e);
                break;
            }
        }
    }

    protected abstract void onPush(Screen<?> previousScreen, Screen<?> nextScreen);

    protected abstract void onReplace(Screen<?> previousScreen, Screen<?> nextScreen);

    protected abstract void onPop(int numPops);
}
