/*
 * Tests the three-level sign-up. Level 1, linRegister1, takes the mobile and the captcha. Level 2,
 * linRegister2, takes the SMS code. Level 3, linRegister3, takes the details and the agreement.
 * The captcha image is fetched from the service, so open() waits for it. The captcha text comes
 * from server.lastCaptcha() and the codes from lastCode(). Local checks report through toasts,
 * service refusals through the dialog, and what was sent shows in server.outbox().
 */
package com.norsabex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterActivityTest extends AppTest {

    /** The register screen once its captcha image has arrived from the service. */
    private RegisterActivity open() throws InterruptedException {
        RegisterActivity register = launch(RegisterActivity.class);
        ImageView captcha = register.findViewById(R.id.imgCaptcha);
        // Waits at most 200 rounds. Each round advances the main looper by 50 ms and sleeps 20 ms
        // of real time, about 4 s of real time in all, so work done off the main looper can
        // finish.
        for (int i = 0; i < 200 && captcha.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Fails here if the image never arrived.
        assertTrue(captcha.getDrawable() != null);
        return register;
    }

    private static boolean shown(RegisterActivity register, int panel) {
        return register.findViewById(panel).getVisibility() == View.VISIBLE;
    }

    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString();
    }

    /** Levels 1 and 2 with the captcha drawn and the SMS code sent: ends on level 3. */
    private RegisterActivity toLevel3(String mobile) throws InterruptedException {
        RegisterActivity register = open();
        type(register, R.id.edtMobile, mobile);
        type(register, R.id.edtCapcha, server.lastCaptcha());
        click(register, "new_register");
        type(register, R.id.edtActiveCode, lastCode());
        click(register, "active_code");
        assertTrue(shown(register, R.id.linRegister3));
        return register;
    }

    @Test
    public void newAccountIsLoggedInAndCanLogInLater() throws InterruptedException {
        RegisterActivity register = toLevel3("09121112233");
        type(register, R.id.edtName, "Reza Karimi");
        type(register, R.id.edtUserName, "reza");
        // A mixed-case address with a hyphen and a subdomain must pass the email check.
        type(register, R.id.edtEmail, "Reza@Mail-2.co.example");
        type(register, R.id.edtPass, "pass123");
        type(register, R.id.edtPassRep, "pass123");
        ((RadioButton) ((RadioGroup) register.findViewById(R.id.radioGroup)).getChildAt(0)).setChecked(true);
        click(register, "register_complete");
        assertEquals("ثبت نام شما با موفقیت انجام شد", alert());
        assertEquals("09121112233", G.getMobile());
        assertEquals("Reza Karimi", G.getName());
        // Waits out the delay after the success message before home opens.
        later(3000);
        assertTrue(next() instanceof HomeActivity);

        // The new username and password must work for a later login.
        G.setLogout();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edtUser, "reza");
        type(login, R.id.edtPassword, "pass123");
        click(login, "login");
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void level1ChecksTheMobileAndTheCaptcha() throws InterruptedException {
        RegisterActivity register = open();
        click(register, "new_register");
        assertEquals("شماره موبایل وارد نشده است", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edtMobile, "0912111");
        click(register, "new_register");
        assertEquals("شماره موبایل وارد شده معتبر نمی باشد", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edtMobile, "09121112233");
        click(register, "new_register");
        assertEquals("کد امنیتی وارد نشده است", ShadowToast.getTextOfLatestToast());
        // The local checks send nothing.
        assertTrue(server.outbox().isEmpty());

        // Picks a captcha that is certain to be wrong: "11111" when the real one is "00000",
        // otherwise "00000". The code at level 2 is chosen the same way.
        type(register, R.id.edtCapcha, server.lastCaptcha().equals("00000") ? "11111" : "00000");
        click(register, "new_register");
        assertEquals("کد امنیتی اشتباه است", alert());
        assertTrue(server.outbox().isEmpty());
        assertTrue(shown(register, R.id.linRegister1));
    }

    @Test
    public void level2ChecksTheCodeResendsAndChangesTheMobile() throws InterruptedException {
        RegisterActivity register = open();
        type(register, R.id.edtMobile, "09121112233");
        type(register, R.id.edtCapcha, server.lastCaptcha());
        click(register, "new_register");
        assertTrue(shown(register, R.id.linRegister2));
        String first = lastCode();

        click(register, "active_code");
        assertEquals("کد تایید وارد نشده است", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edtActiveCode, first.equals("00000") ? "11111" : "00000");
        click(register, "active_code");
        assertEquals("کد تایید اشتباه است", alert());
        assertTrue(shown(register, R.id.linRegister2));

        click(register, "resend_code");
        // Resending adds a second SMS to the same mobile and stays on level 2.
        assertEquals(2, server.outbox().size());
        assertTrue(server.outbox().get(1).startsWith("SMS to 09121112233:"));
        assertTrue(shown(register, R.id.linRegister2));

        click(register, "change_mobile");
        assertTrue(shown(register, R.id.linRegister1));
        // Changing the mobile clears both fields, so the new captcha from lastCaptcha() must be
        // typed again.
        assertEquals("", ((TextView) register.findViewById(R.id.edtMobile)).getText().toString());
        assertEquals("", ((TextView) register.findViewById(R.id.edtCapcha)).getText().toString());
        type(register, R.id.edtMobile, "09124445566");
        type(register, R.id.edtCapcha, server.lastCaptcha());
        click(register, "new_register");
        assertTrue(server.outbox().get(2).startsWith("SMS to 09124445566:"));
        assertTrue(shown(register, R.id.linRegister2));
    }

    @Test
    public void level3ChecksTheDetailsAndTheAgreement() throws InterruptedException {
        RegisterActivity register = toLevel3("09121112233");
        // Values build up: each step types one more field, then expects the error for the next
        // gap, and 0 types nothing. For example, step 3 "reza@mail" fails the email check, step 4
        // passes it so the password is missing, steps 5 and 6 leave a repeat that differs or is
        // empty, and step 7 matches so only the agreement remains.
        int[] fields = {0, R.id.edtName, R.id.edtUserName, R.id.edtEmail, R.id.edtEmail, R.id.edtPass,
                R.id.edtPassRep, R.id.edtPassRep};
        String[] values = {"", "Reza", "reza", "reza@mail", "reza@mail.example", "pass123", "pass124", "pass123"};
        String[] errors = {"نام و نام خانوادگی وارد نشده است", "نام کاربری وارد نشده است",
                "آدرس ایمیل وارد نشده است", "آدرس ایمیل وارد شده معتبر نمی باشد", "رمز عبور وارد نشده است",
                "رمز عبور با تکرار آن تطابق ندارد", "رمز عبور با تکرار آن تطابق ندارد", "تیک توافق نامه باید زده شود"};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != 0) type(register, fields[i], values[i]);
            click(register, "register_complete");
            assertEquals(errors[i], ShadowToast.getTextOfLatestToast());
        }
        // No failed step creates a session or leaves level 3.
        assertEquals("", G.getToken());
        assertTrue(shown(register, R.id.linRegister3));
    }
}
