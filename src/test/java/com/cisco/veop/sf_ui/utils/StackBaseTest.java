/*
 * Checks that StackBase saves its screens through a NavigationSessionStore, so a new StackBase
 * over the same store rebuilds the stack. It also checks that a store reopened under a session
 * name after closeSession keeps only the frames saved while it was persistent. stackOver returns a
 * StackBase whose push, replace and pop hooks do nothing, so only stack bookkeeping and storage
 * run.
 */
package com.cisco.veop.sf_ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_ui.navigation.ContentScreen;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StackBaseTest {

    public static class Page extends ContentScreen {
        @Override
        protected View createContentView(Context context) {
            // No view is built, since these screens are never shown.
            return null;
        }
    }

    public static class Details extends Page {
    }

    private static StackBase stackOver(StackFactory.StackCallback store) {
        return new StackBase(store) {
            @Override
            protected void onPush(Screen<?> previousScreen, Screen<?> nextScreen) {
            }

            @Override
            protected void onReplace(Screen<?> previousScreen, Screen<?> nextScreen) {
            }

            @Override
            protected void onPop(int numPops) {
            }
        };
    }

    @Test
    public void theStackIsSavedToSqliteAndRestoredFromItAndANewSessionKeepsThePersistentFrames() throws Exception {
        NavigationSessionStore store = new NavigationSessionStore(RuntimeEnvironment.getApplication(), "test");
        StackBase stack = stackOver(store);
        stack.push(Page.class, null);
        stack.push(Page.class, null);
        stack.push(Page.class, null);
        // The restored stack below must hold two screens with this Details at index 0, carrying
        // these two arguments. None of the three Pages pushed before it remain.
        stack.push(2, Details.class, Arrays.asList((Serializable) "ch1", 7));
        stack.push(Page.class, null);
        stack.pop();

        // A second StackBase over the same store, with no pushes of its own, reads the saved stack
        // back.
        StackBase restored = stackOver(store);

        assertEquals(2, restored.getScreenCount());
        assertTrue(restored.getScreen(0) instanceof Details);
        assertEquals(Arrays.asList("ch1", 7), restored.getScreen(0).getDescriptor().arguments);
        assertNull(restored.getScreen(1).getDescriptor().arguments);

        // A new session keeps the frames saved while persistent, and only those.
        NavigationSessionStore earlier = new NavigationSessionStore(RuntimeEnvironment.getApplication(), "kept");
        // Details is pushed while the store is persistent and Page after persistence is turned
        // off; closeSession then ends the "kept" session.
        earlier.setPersistent(true);
        StackBase kept = stackOver(earlier);
        kept.push(Details.class, null);
        earlier.setPersistent(false);
        kept.push(Page.class, null);
        earlier.closeSession();
        // A fresh store under the same name yields one screen, the Details, so the Page pushed
        // while not persistent is dropped.
        StackBase next = stackOver(new NavigationSessionStore(RuntimeEnvironment.getApplication(), "kept"));
        assertEquals(1, next.getScreenCount());
        assertTrue(next.getScreen(0) instanceof Details);
    }
}
