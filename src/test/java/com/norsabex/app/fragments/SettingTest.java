/*
 * Checks the account settings screen. It loads the user's details, a used-space label, a two-part
 * bar and five checkboxes. Saving writes the name, email and boxes to the server; reopening the
 * screen shows the saved values, and a pull discards unsaved edits. boxes() renders BOXES in array
 * order as a string of 1 and 0 digits.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.webService.RestAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SettingTest extends AppTest {

    /**
     * The order of these ids fixes the digit order of the strings from boxes().
     */
    private static final int[] BOXES = {R.id.checkedIndex, R.id.checkedCommenting, R.id.checkedEmailSub,
            R.id.checkedAlertNewsLatter, R.id.checkedNewComment};
    private HomeActivity home;

    @Test
    public void loadsTheAccountWithItsSpaceBar() throws IOException {
        home = signIn();
        // 10 << 20 is 10,485,760 bytes, a 10 megabyte upload that gives the space figures a
        // non-zero value.
        RestAdapter.createAPI().uploadFile(MultipartBody.Part.createFormData("file", "big.zip",
                RequestBody.create(MediaType.parse("application/zip"), new byte[10 << 20])), 0, G.getToken(), G.getSerial()).execute();
        click(home, "setting");
        assertEquals("tester", text(R.id.edtUserName));
        assertEquals("Test User", text(R.id.edtName));
        assertEquals(G.getMobile(), text(R.id.edtMobile));
        assertEquals("tester@mail.example", text(R.id.edtEmail));
        assertEquals("رایگان", text(R.id.edtHesabType));
        assertTrue(text(R.id.edtLastLogin).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals("10 مگابایت از 2 گیگابایت", text(R.id.txtSpaceUse));
        // The used part's layout weight is 10 / 2048 ≈ 0.00488, rounded to four places as 0.0049;
        // the free part takes the rest, 0.9951, so the two sum to 1.
        assertEquals(0.0049f, weight(R.id.txtSpaceUsageShow), 1e-6);
        assertEquals(0.9951f, weight(R.id.txtSpaceUsageHide), 1e-6);
        // On a fresh account the first, second and fifth boxes are checked.
        assertEquals("11001", boxes());
    }

    @Test
    public void savesNameEmailAndBoxesWhichComeBackAfterAReload() {
        home = signIn();
        click(home, "setting");
        type(home, R.id.edtName, "Sara Karimi");
        type(home, R.id.edtEmail, "sara@mail.example");
        // Clicking each box toggles it, turning 11001 into 00110 before the save.
        for (int id : BOXES) home.findViewById(id).performClick();
        home.findViewById(R.id.txtSaveSetting).performClick();
        settle();
        assertEquals("تنظیمات ذخیره شد", ShadowToast.getTextOfLatestToast());

        click(home, "home");
        click(home, "setting");
        assertEquals("Sara Karimi", text(R.id.edtName));
        assertEquals("sara@mail.example", text(R.id.edtEmail));
        assertEquals("00110", boxes());

        // These unsaved edits are discarded by the pull, which shows the stored name and boxes
        // again.
        type(home, R.id.edtName, "Not saved");
        home.findViewById(R.id.checkedIndex).performClick();
        pull(home.findViewById(R.id.pullToRefresh));
        assertEquals("Sara Karimi", text(R.id.edtName));
        assertEquals("00110", boxes());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * The cast fails if the view's parent is not a LinearLayout.
     */
    private float weight(int id) {
        return ((LinearLayout.LayoutParams) home.findViewById(id).getLayoutParams()).weight;
    }

    private String boxes() {
        StringBuilder out = new StringBuilder();
        for (int id : BOXES) out.append(((CheckBox) home.findViewById(id)).isChecked() ? 1 : 0);
        return out.toString();
    }
}
