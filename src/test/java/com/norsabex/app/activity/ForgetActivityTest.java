/*
 * Tests the password recovery screen against the service replacement from AppTest. Each test first
 * makes an account and logs out. It then fills fields by id and presses buttons by tag. Results
 * are read from the latest toast, the latest dialog's txtContent, or the messages in
 * server.outbox(). The first step looks the account up by username, mobile or email, chosen by
 * radio button. The second step, the linForget2 panel, takes the code from lastCode() and a new
 * password.
 */
package com.norsabex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgetActivityTest extends AppTest {

    /**
     * Throws a NullPointerException when no dialog has been shown yet, so call it only after a
     * step that is expected to alert.
     */
    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString();
    }

    private static boolean shown(ForgetActivity forget, int id) {
        return forget.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** An account made as the register screen does, then logged out: the one who forgot. */
    private void account() {
        // The sign-in leaves a session, and G.setLogout clears it so that the recovery screen is
        // reached as a logged-out user.
        signIn("mina", "oldpass");
        G.setLogout();
    }

    private LoginActivity login(String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edtUser, "mina");
        type(login, R.id.edtPassword, password);
        click(login, "login");
        return login;
    }

    @Test
    public void recoveryByUsernameSetsTheNewPassword() {
        account();
        ForgetActivity forget = launch(ForgetActivity.class);
        type(forget, R.id.edtUser, "mina");
        click(forget, "recover");
        // Gives the service reply time to arrive before the second panel is checked.
        later(200);
        assertTrue(shown(forget, R.id.linForget2));
        type(forget, R.id.edtCode, lastCode());
        type(forget, R.id.edtPassword, "newpass");
        type(forget, R.id.edtRePassword, "newpass");
        click(forget, "set_password");
        later(200);
        // Setting the password moves on to the login screen.
        assertTrue(next() instanceof LoginActivity);

        // The old password must now be refused with the wrong-credentials alert and start no
        // screen. Only the new one leads home.
        login("oldpass");
        assertEquals("نام کاربری یا رمز عبور اشتباه است", alert());
        assertNull(next());
        login("newpass");
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void radioButtonsSwitchTheFieldAndEachIsChecked() {
        account();
        ForgetActivity forget = launch(ForgetActivity.class);
        int[] radios = {R.id.radio0, R.id.radio1, R.id.radio2};
        int[] fields = {R.id.edtUser, R.id.edtMobile, R.id.edtEmail};
        String[] empty = {"نام کاربری وارد نشده است", "شماره موبایل وارد نشده است", "آدرس ایمیل وارد نشده است"};
        String[] unknown = {"nobody", "09129999999", "nobody@mail.example"};
        // The loop goes from the email radio down to the username radio, so every setChecked call
        // is a real change of choice. That includes the username radio, which the first test uses
        // without choosing it.
        for (int i = 2; i >= 0; i--) {
            ((RadioButton) forget.findViewById(radios[i])).setChecked(true);
            // Only the field belonging to the checked radio is visible; the other two are hidden.
            for (int j = 0; j < 3; j++) assertEquals(i == j, shown(forget, fields[j]));
            click(forget, "recover");
            assertEquals(empty[i], ShadowToast.getTextOfLatestToast());
            type(forget, fields[i], unknown[i]);
            click(forget, "recover");
            assertEquals("حساب کاربری با این مشخصات یافت نشد", alert());
        }
        // After three unknown lookups the outbox still holds only the one message from account(),
        // so a failed lookup sends nothing.
        assertEquals(1, server.outbox().size());

        ((RadioButton) forget.findViewById(R.id.radio2)).setChecked(true);
        type(forget, R.id.edtEmail, "mina@mail.example");
        click(forget, "recover");
        assertTrue(server.outbox().get(1).startsWith("EMAIL to mina@mail.example:"));
        ((RadioButton) forget.findViewById(R.id.radio1)).setChecked(true);
        // The sign-up message has the form "SMS to <mobile>: ...". Splitting on spaces gives the
        // mobile followed by a colon at index 2; for example "09121112233:" becomes "09121112233".
        String mobile = server.outbox().get(0).split(" ")[2].replace(":", "");
        type(forget, R.id.edtMobile, mobile);
        click(forget, "recover");
        // Each successful lookup sends one message: the email lookup is at index 1 and the mobile
        // lookup at index 2.
        assertTrue(server.outbox().get(2).startsWith("SMS to " + mobile + ":"));
    }

    @Test
    public void newPasswordStepChecksCodeAndPasswords() {
        account();
        ForgetActivity forget = launch(ForgetActivity.class);
        type(forget, R.id.edtUser, "mina");
        click(forget, "recover");
        later(200);
        // Each case leaves one thing wrong: an empty code, empty passwords, or a repeat that does
        // not match. c[3] is the toast expected for it. lastCode() is read once, when the array is
        // built.
        String[][] cases = {{"", "newpass", "newpass", "کد تایید وارد نشده است"},
                {lastCode(), "", "", "رمز عبور وارد نشده است"},
                {lastCode(), "newpass", "newpas", "رمز عبور با تکرار آن مطابقت ندارد"}};
        for (String[] c : cases) {
            type(forget, R.id.edtCode, c[0]);
            type(forget, R.id.edtPassword, c[1]);
            type(forget, R.id.edtRePassword, c[2]);
            click(forget, "set_password");
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Local checks only raise toasts, never a dialog, and the screen stays on the second
        // panel.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shown(forget, R.id.linForget2));
    }
}
