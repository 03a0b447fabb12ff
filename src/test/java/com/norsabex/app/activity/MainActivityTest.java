/*
 * Checks the choice screen: each tagged button finishes it and starts its screen. With a stored
 * session it goes straight to home.
 */
package com.norsabex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norsabex.app.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    /** The screen that the app started last, without bringing it up. */
    private static String started() {
        // Each call takes the next intent recorded by the application. It throws a
        // NullPointerException when no screen was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void choicesOpenTheirScreens() {
        String[] tags = {"register", "login", "forget"};
        Class<?>[] screens = {RegisterActivity.class, LoginActivity.class, ForgetActivity.class};
        for (int i = 0; i < tags.length; i++) {
            MainActivity main = launch(MainActivity.class);
            click(main, tags[i]);
            assertTrue(main.isFinishing());
            assertEquals(screens[i].getName(), started());
        }
    }

    @Test
    public void loggedInUserGoesStraightHome() {
        signIn();
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(HomeActivity.class.getName(), started());
    }
}
