/*
 * Tests the launcher screen. Without a session it opens login after its wait, unless it is
 * destroyed first. Without a network it shows a retry-or-close dialog. A stored session is checked
 * with the service, which records the push id, and then leads on to home. A token the service does
 * not know is cleared and explained, and retry leads to login.
 */
package com.norsabex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.pushpole.sdk.PushPole;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTest {

    @Test
    public void withoutSessionOpensLoginAfterTheWaitUnlessLeftBefore() {
        launch(SplashActivity.class);
        later(3000);
        assertTrue(next() instanceof LoginActivity);
        // A second splash is built and destroyed before its wait ends, as pressing back would, so
        // no screen follows.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy(); // back
        later(3000);
        assertNull(next());
    }

    @Test
    public void withoutNetworkAsksToRetryAndRetryTriesAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so it can be restored for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(SplashActivity.class);
        later(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("اتصال به اینترنت برقرار نیست لطفا اتصال را بررسی نمایید",
                ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        // Nothing starts while the dialog is shown.
        assertNull(next());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is back, retry closes the dialog and goes on to login.
        dialog.findViewById(R.id.txtBtnSuccess).performClick();
        later(3000);
        assertFalse(dialog.isShowing());
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void withoutNetworkCloseEndsTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class);
        // Close finishes the screen, and nothing is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtBtnCancel).performClick();
        later(3000);
        assertTrue(splash.isFinishing());
        assertNull(next());
    }

    @Test
    public void storedSessionIsCheckedWithThePushIdAndLeadsHome() {
        signIn("sina", "secret1");
        String token = G.getToken();
        launch(SplashActivity.class);
        later(2000);
        // The service must have stored this device's push id for the user.
        assertEquals(PushPole.getId(G.context), server.pushId("sina"));
        // Login is started first and home after it, and the stored token is left as it was.
        assertTrue(next() instanceof LoginActivity);
        assertTrue(next() instanceof HomeActivity);
        assertEquals(token, G.getToken());
    }

    @Test
    public void unknownSessionShowsTheMessageAndIsCleared() {
        // Stores a session whose token the service does not know.
        G.setLogin("09120000000", "no-such-session-token", "Old User", "");
        launch(SplashActivity.class);
        later(2000);
        assertEquals("نشست شما منقضی شده است، لطفا دوباره وارد شوید",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString());
        assertEquals("", G.getToken());
        assertNull(next()); // the message stays until retry
        ShadowDialog.getLatestDialog().findViewById(R.id.txtBtnSuccess).performClick();
        later(3000);
        assertTrue(next() instanceof LoginActivity);
        assertNull(next());
    }
}
