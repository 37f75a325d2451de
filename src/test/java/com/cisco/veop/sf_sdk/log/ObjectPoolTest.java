/*
 * Plain JUnit tests of ObjectPool without Robolectric; both pools are built with (1, 2,
 * Object.class). The first test checks that a released object comes back from obtain. The second
 * releases three objects, turns bounding on and releases a fourth. It then expects two obtains to
 * return released objects and a third to return a new one.
 */
package com.cisco.veop.sf_sdk.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ObjectPoolTest {

    @Test
    public void aReleasedInstanceIsHandedOutAgain() {
        ObjectPool<Object> pool = new ObjectPool<Object>(1, 2, Object.class);
        Object first = pool.obtain();

        pool.release(first);

        assertSame(first, pool.obtain());
    }

    @Test
    public void boundingTrimsToMaxSizeAndDropsLaterReleases() {
        ObjectPool<Object> pool = new ObjectPool<Object>(1, 2, Object.class);
        List<Object> released = Arrays.asList(new Object(), new Object(), new Object());
        // Three objects go in while the pool is still unbounded.
        pool.releaseAll(released);

        pool.setBounded(true);
        // Released after bounding is turned on; the test expects it to be dropped.
        pool.release(new Object());

        assertTrue(released.contains(pool.obtain()));
        assertTrue(released.contains(pool.obtain()));
        // The pool is empty now, so the next instance is a new one.
        assertFalse(released.contains(pool.obtain()));
    }
}
