/*
 * Fills the new-ticket form on the newsupport screen and taps save. A full form must reach the
 * server as one ticket and empty all five fields. A blank title, name or message shows a toast and
 * sends nothing. fill types the five fields in form order and send clicks save then settles, so
 * each assertion sees the toast and the server state after the request.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import com.norsabex.app.AppTest;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class NewSupportTest extends AppTest {

    /**
     * Set by each test through signIn and read by fill and send.
     */
    private HomeActivity home;

    @Test
    public void sendsTheFormAndClearsIt() {
        home = signIn();
        click(home, "newsupport");
        ((Spinner) home.findViewById(R.id.option)).setSelection(1);
        // With spinner position 1 chosen, server.tickets() lists the ticket as its category
        // followed by the five fields, joined by " | ".
        fill("Broken link", "Sara", "sara@mail.example", "09121234567", "The link of my file does not open");
        send();
        assertEquals("تیکت شما ثبت شد، پاسخ پشتیبانی در بخش تیکت ها نمایش داده می شود", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("گزارش تخلف | Broken link | Sara | sara@mail.example | 09121234567 | The link of my file does not open"),
                server.tickets());
        // After a successful send, every field is cleared.
        for (int id : new int[]{R.id.edtTitle, R.id.edtName, R.id.edtEmail, R.id.edtMobile, R.id.edtMessage}) {
            assertEquals("", ((TextView) home.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void anEmptyTitleNameOrMessageSendsNothing() {
        home = signIn();
        click(home, "newsupport");
        // A title of a single space counts as empty; email and mobile may be left empty.
        fill(" ", "Sara", "", "", "Help");
        send();
        assertEquals("عنوان تیکت وارد نشده است", ShadowToast.getTextOfLatestToast());
        fill("Help", "", "", "", "Help");
        send();
        assertEquals("نام وارد نشده است", ShadowToast.getTextOfLatestToast());
        // A message made only of spaces also counts as empty.
        fill("Help", "Sara", "", "", "  ");
        send();
        assertEquals("توضیحات وارد نشده است", ShadowToast.getTextOfLatestToast());
        // None of the three refused sends reached the server.
        assertEquals(List.of(), server.tickets());
        // A refused send leaves the typed values in place.
        assertEquals("Help", ((TextView) home.findViewById(R.id.edtTitle)).getText().toString());
    }

    private void fill(String title, String name, String email, String mobile, String message) {
        type(home, R.id.edtTitle, title);
        type(home, R.id.edtName, name);
        type(home, R.id.edtEmail, email);
        type(home, R.id.edtMobile, mobile);
        type(home, R.id.edtMessage, message);
    }

    private void send() {
        home.findViewById(R.id.txtSaveSupport).performClick();
        settle();
    }
}
