/*
 * Checks the change-password form in HomeActivity against the test server. save() fills the three
 * fields, taps save and settles, and each outcome is read from the latest toast. The first test
 * proves a change by logging out and trying both passwords on the login screen. The second runs
 * each rejected input in turn, then logs in with the original password through the API to show
 * that none of them took effect.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.activity.LoginActivity;
import com.norsabex.app.webService.RestAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class ChangePasswordTest extends AppTest {

    private HomeActivity home;

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() {
        home = signIn();
        click(home, "change_password");
        // secret1 is the account's current password; the failed login with it later in this test
        // shows that the change replaced it.
        save("secret1", "newpass9", "newpass9");
        assertEquals("رمز عبور تغییر کرد", ShadowToast.getTextOfLatestToast());

        click(home, "finish");
        // finish opens a confirmation dialog; its success button confirms, and settle() lets the
        // logout finish before next() takes the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtBtnSuccess).performClick();
        settle();
        LoginActivity login = next();
        type(login, R.id.edtUser, "tester");
        type(login, R.id.edtPassword, "secret1");
        click(login, "login");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("نام کاربری یا رمز عبور اشتباه است", ((TextView) alert.findViewById(R.id.txtContent)).getText().toString());
        // A rejected login starts no activity, so next() returns null.
        assertNull(next());
        type(login, R.id.edtPassword, "newpass9");
        click(login, "login");
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void emptyOrUnrepeatedOrWrongPasswordsChangeNothing() throws IOException {
        home = signIn();
        click(home, "change_password");
        // All three fields are set on every call, because values from the previous attempt would
        // otherwise remain. The order is: missing current, missing new, mismatched repeat, wrong
        // current.
        save("", "newpass9", "newpass9");
        assertEquals("پسورد کنونی وارد نشده است", ShadowToast.getTextOfLatestToast());
        save("secret1", "", "");
        assertEquals("پسورد جدید وارد نشده است", ShadowToast.getTextOfLatestToast());
        save("secret1", "newpass9", "newpass8");
        assertEquals("پسورد جدید با تکرار آن مطابقت ندارد", ShadowToast.getTextOfLatestToast());
        save("wrong12", "newpass9", "newpass9");
        assertEquals("رمز عبور فعلی اشتباه است", ShadowToast.getTextOfLatestToast());
        // A status of "1" from sendLogin with the original password shows that none of the four
        // rejected saves changed it.
        assertEquals("1", RestAdapter.createAPI().sendLogin("tester", "secret1", G.getSerial()).execute().body().status);
    }

    private void save(String password, String newPassword, String repeat) {
        type(home, R.id.edtPassword, password);
        type(home, R.id.edtNewPassword, newPassword);
        type(home, R.id.edtRePassword, repeat);
        // settle() lets any request started by this save finish, so the toast read next belongs to
        // this attempt.
        home.findViewById(R.id.txtSaveSetting).performClick();
        settle();
    }
}
