/*
 * Tests the login screen and the session kept in G. A successful sign-in fills the token, name and
 * mobile and the drawer's labels. Empty fields stop at a toast before any request. A wrong
 * password shows the service's message in the dialog and leaves no session. The register and
 * forget links and the back button start their screens.
 */
package com.norsabex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void loginStoresTheSessionAndShowsTheUserInTheDrawer() {
        HomeActivity home = signIn("nima", "secret1");
        // Only checks that a real token was stored, not its exact value.
        assertTrue(G.getToken().length() > 5);
        assertEquals("Test User", G.getName());
        String mobile = G.getMobile();
        assertEquals(11, mobile.length());
        // The name label holds the name followed by one space.
        assertEquals("Test User ", ((TextView) home.findViewById(R.id.txtName)).getText().toString());
        assertEquals(mobile, ((TextView) home.findViewById(R.id.txtMobile)).getText().toString());
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordShowsTheServiceMessage() {
        signIn("nima", "secret1");
        G.setLogout();
        LoginActivity login = launch(LoginActivity.class);
        click(login, "login");
        assertEquals("نام کاربری وارد نشده است", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edtUser, "nima");
        click(login, "login");
        assertEquals("رمز عبور وارد نشده است", ShadowToast.getTextOfLatestToast());
        // The empty-field checks show only toasts, no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.edtPassword, "wrong1");
        click(login, "login");
        assertEquals("نام کاربری یا رمز عبور اشتباه است", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.txtContent)).getText().toString());
        // After the refusal the progress panel is hidden again, the token stays empty and no
        // screen starts.
        assertEquals(View.GONE, login.findViewById(R.id.linProgress).getVisibility());
        assertEquals("", G.getToken());
        assertNull(next());
    }

    @Test
    public void linksAndBackOpenTheirScreens() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, "register");
        assertTrue(next() instanceof RegisterActivity);
        login = launch(LoginActivity.class);
        click(login, "forget");
        assertTrue(next() instanceof ForgetActivity);
        login = launch(LoginActivity.class);
        // Back leaves login for the choice screen, MainActivity, and finishes login.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertTrue(next() instanceof MainActivity);
    }
}
