/*
 * Keeps one current fragment per enum key inside a FragmentActivity, creating fragments on demand
 * through createFragment. Two maps track them: activeFragments holds fragments placed in the
 * fragment manager, and cachedFragments holds instances that are hidden instead of removed when
 * left. showFragment and switchFragment look a key up as active, then cached, then newly created.
 * They then change the fragment manager and finally record currentKey and currentFragment. Each
 * transaction is committed without a back stack entry. Exceptions are logged through ErrorLogger
 * and not thrown, so the maps are updated even when the manager change failed.
 */
package com.cisco.veop.sf_ui.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cisco.veop.sf_sdk.log.ErrorLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FragmentSwitchActivity<T extends Enum<?>> extends FragmentActivity {
    /**
     * Null until the first show or switch. Keys are compared with ==, which works because each
     * enum constant is a single instance.
     */
    protected T currentKey = null;
    protected BaseActivity currentFragment = null;
    protected final Map<T, BaseActivity> activeFragments = new HashMap<T, BaseActivity>();
    /**
     * Membership here decides whether detachFragment and swapFragments hide a fragment or remove
     * it.
     */
    protected final Map<T, BaseActivity> cachedFragments = new HashMap<T, BaseActivity>();

    /**
     * May return null, which show and switch treat as failure and report as false.
     */
    protected abstract BaseActivity createFragment(T key);

    /**
     * Creates only when no cached entry exists. A null result is not stored, so a later call tries
     * again.
     */
    public void cacheFragment(T key) {
        if (cachedFragments.get(key) == null) {
            BaseActivity newFrag = createFragment(key);
            if (newFrag != null)
                cachedFragments.put(key, newFrag);
        }
    }

    /**
     * Only the map is cleared. Fragments already in the manager stay there, but from now on they
     * are removed instead of hidden when left.
     */
    public void clearCache() {
        cachedFragments.clear();
    }

    public BaseActivity getCurrentFragment() {
        return currentFragment;
    }

    public T getCurrentKey() {
        return currentKey;
    }

    /**
     * Prefers the active instance over the cached one and never creates a fragment.
     */
    public BaseActivity getFragment(T key) {
        var frag = activeFragments.get(key);
        return frag == null ? cachedFragments.get(key) : frag;
    }

    /**
     * Unlike switchFragment, this does not hide or remove the previous fragment. It only shows or
     * adds the new one in containerId, and the previous entry stays in activeFragments.
     */
    public boolean showFragment(T key, int containerId) {
        // if we are already connected to this fragment -> do nothing
        if (currentKey == key)
            return true;

        var frag = activeFragments.get(key);
        if (frag == null) {
            // get the fragment from the cache or create a new instance
            frag = cachedFragments.get(key);
            if (frag == null) {
                frag = createFragment(key);
                if (frag == null)
                    return false; // cannot find/create fragment --> action failed!
            }
        }

        attachFragment(frag, containerId);
        currentFragment = frag;
        currentKey = key;
        activeFragments.put(currentKey, currentFragment);

        return true;
    }

    /**
     * Refuses the current key by returning false. Returns true when the key is not active. The
     * cached entry, if any, survives.
     */
    public boolean removeFragment(T key) {
        if (currentKey == key)
            return false;

        var frag = activeFragments.get(key);
        if (frag == null)
            return true;

        detachFragment(frag);
        activeFragments.remove(key);

        return true;
    }

    public boolean switchFragment(T key) {
        // if we are already connected to this fragment -> do nothing
        if (currentKey == key)
            return true;

        var frag = activeFragments.get(key);
        if (frag == null) {
            // get the fragment from the cache or create a new instance
            frag = cachedFragments.get(key);
            if (frag == null) {
                frag = createFragment(key);
                if (frag == null)
                    return false; // cannot find/create fragment --> action failed!
            }
        }

        // A non-null result means the old fragment was removed. A hidden cached fragment keeps its
        // activeFragments entry so it can be shown again.
        if (swapFragments(currentFragment, frag) != null) {
            // we removed the current fragment from the active list (and not cached) -> remove its entry now
            activeFragments.remove(currentKey);
        }

        currentFragment = frag;
        currentKey = key;
        activeFragments.put(currentKey, currentFragment);

        return true;
    }

    /**
     * State is reset first. Then every fragment in the manager is removed in one transaction, with
     * an early return when there are none.
     */
    public void clearAll() {
        currentKey = null;
        currentFragment = null;
        activeFragments.clear();
        cachedFragments.clear();

        try {
            var fm = getSupportFragmentManager();
            List<Fragment> currFragments = fm.getFragments();
            if (currFragments == null || currFragments.isEmpty())
                return;

            var ft = fm.beginTransaction();
            ft.disallowAddToBackStack();

            for (var f : currFragments)
                if (f != null)
                    ft.remove(f);

            ft.commit();
            fm.popBackStackImmediate();
        }
        catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * With no current fragment this behaves like clearAll. Otherwise both maps are rebuilt with
     * only the current pair, and every other fragment in the manager is removed.
     */
    public void keepOnlyCurrent() {
        if (currentFragment == null) {
            clearAll();
            return;
        }

        // Read before the maps are cleared, so the current fragment keeps its cache membership and
        // is still hidden, not removed, when later left.
        var currentKeyWasCached      = cachedFragments.containsKey(currentKey);
        activeFragments.clear();
        cachedFragments.clear();

        activeFragments.put(currentKey, currentFragment);
        if (currentKeyWasCached)
            cachedFragments.put(currentKey, currentFragment);

        // keep the current fragment only!
        try {
            var fm = getSupportFragmentManager();
            List<Fragment> currFragments = fm.getFragments();
            // With at most one fragment in the manager there is nothing besides the current one to
            // remove.
            if (currFragments == null || currFragments.size() <= 1)
                return;

            var ft = fm.beginTransaction();
            ft.disallowAddToBackStack();

            for (var f : currFragments)
                if ((f != null) && (currentFragment != f))
                    ft.remove(f);

            ft.commit();
            fm.popBackStackImmediate();
        }
        catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public boolean isCurrentLoaded() {
        return (currentFragment != null) ? currentFragment.isLoaded() : false;
    }

    protected abstract int getContainerId();

    protected void attachFragment(BaseActivity frag, int containerId) {
        try {
            var fm = getSupportFragmentManager();
            var ft = fm.beginTransaction();
            ft.disallowAddToBackStack();

            // A fragment already known to the manager under its tag, such as a hidden cached one,
            // is shown again. Otherwise it is added.
            if (fm.findFragmentByTag(frag.tag) != null)
                ft.show(frag);
            else
                ft.add(containerId, frag, frag.tag);

            ft.commit();
            fm.popBackStackImmediate();
        }
        catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    protected void detachFragment(BaseActivity frag) {
        try {
            var fm = getSupportFragmentManager();
            if (fm.findFragmentByTag(frag.tag) != null) {
                var ft = fm.beginTransaction();
                ft.disallowAddToBackStack();

                if (cachedFragments.containsValue(frag))
                    ft.hide(frag);
                else
                    ft.remove(frag);

                ft.commit();
                fm.popBackStackImmediate();
            }
        }
        catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * This method swaps fragments in the same activity
     *
     * @param currentFrag
     *            The fragment we want to switch from
     * @param newFrag
     *            The fragment we want to switch to
     * @return The removed fragment, or null if we did not remove a fragment.
     */
    protected BaseActivity swapFragments(BaseActivity currentFrag, BaseActivity newFrag) {
        BaseActivity fragRemoved = null;
        try {
            var fm = getSupportFragmentManager();
            var ft = fm.beginTransaction();
            ft.disallowAddToBackStack();

            // The outgoing fragment is touched only if the manager still holds it. A null
            // currentFrag on the first switch just adds newFrag.
            if ((currentFrag != null) && (fm.findFragmentByTag(currentFrag.tag) != null)) {
                // if we are caching fragments -> hide the current one
                if (cachedFragments.containsValue(currentFrag)) {
                    ft.hide(currentFrag);
                }
                else
                    {
                    // no caching -> remove the current fragment!
                    ft.remove(currentFrag);
                    fragRemoved = currentFrag;
                }
            }

            if (fm.findFragmentByTag(newFrag.tag) != null)
                ft.show(newFrag);
            else
                ft.add(getContainerId(), newFrag, newFrag.tag);

            ft.commit();
            fm.popBackStackImmediate();
        }
        catch (Exception e) {
            ErrorLogger.logException(e);
            // A failed transaction reports nothing removed, so switchFragment keeps the old key's
            // activeFragments entry.
            fragRemoved = null;
        }

        return fragRemoved;
    }
}
