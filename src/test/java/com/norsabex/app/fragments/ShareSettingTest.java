/*
 * Sets the six share flags through the API, then checks that the share-setting screen shows them.
 * It saves the toggled set and shows that set again after navigating away and back.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.webService.RestAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class ShareSettingTest extends AppTest {

    private static final int[] BOXES = {R.id.checkedShareApp, R.id.checkedShareVideo, R.id.checkedShareMusic,
            R.id.checkedShareImage, R.id.checkedShareBook, R.id.checkedShareAll};
    private HomeActivity home;

    @Test
    public void theSixBoxesLoadSaveAndComeBackAfterAReload() throws IOException {
        home = signIn();
        // Flags 1, 0, 1, 0, 1, 0 in BOXES order should read back as 101010.
        RestAdapter.createAPI().saveShareSetting(G.getToken(), G.getSerial(), 1, 0, 1, 0, 1, 0).execute();
        click(home, "share_setting");
        assertEquals("101010", boxes());
        // Clicking every box flips each one, so the save sends 010101.
        for (int id : BOXES) home.findViewById(id).performClick();
        home.findViewById(R.id.txtSaveSetting).performClick();
        settle();
        assertEquals("تنظیمات اشتراک گذاری ذخیره شد", ShadowToast.getTextOfLatestToast());

        click(home, "home");
        click(home, "share_setting");
        assertEquals("010101", boxes());
    }

    /**
     * One digit per box, in BOXES order.
     */
    private String boxes() {
        StringBuilder out = new StringBuilder();
        for (int id : BOXES) out.append(((CheckBox) home.findViewById(id)).isChecked() ? 1 : 0);
        return out.toString();
    }
}
