/*
 * Checks that the Free fragment, opened through HomeActivity.openFragment, becomes the fragment in
 * the home container, and that its FrameLayout root is attached directly to that container and
 * visible.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norsabex.app.AppTest;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;

import android.widget.FrameLayout;

import org.junit.Test;

public class FreeTest extends AppTest {

    @Test
    public void freeShowsItsLayoutInTheHomeContainer() {
        HomeActivity home = signIn();
        Free free = new Free();
        HomeActivity.openFragment(free, "free", home);
        settle();
        assertSame(free, home.getSupportFragmentManager().findFragmentById(R.id.fragment_home));
        assertTrue(free.getView() instanceof FrameLayout);
        // The root view's parent must be the container itself, not a wrapper around it.
        assertSame(home.findViewById(R.id.fragment_home), free.getView().getParent());
        assertTrue(free.getView().isShown());
    }
}
