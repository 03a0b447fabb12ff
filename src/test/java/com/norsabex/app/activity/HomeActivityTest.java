package com.norsabex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsabex.app.AppTest;
import com.norsabex.app.R;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norsabex.app.G;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppTest {

    private Dialog answer(String question, boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        dialog.findViewById(yes ? R.id.txtBtnSuccess : R.id.txtBtnCancel).performClick();
        settle();
        return dialog;
    }

    @Test
    public void drawerExitAsksAndYesLogsOut() {
        HomeActivity home = signIn();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        click(home, "finish");
        answer("آیا مایل به خروج از حساب کاربری خود هستید؟", false);
        assertTrue(G.isLogin());
        assertFalse(home.isFinishing());

        click(home, "finish");
        answer("آیا مایل به خروج از حساب کاربری خود هستید؟", true);
        assertEquals("", G.getToken());
        assertTrue(home.isFinishing());
        LoginActivity login = next();
        assertFalse(login.isFinishing());
        assertNull(next());
    }

    @Test
    public void backOnHomeAsksToCloseTheApp() {
        HomeActivity home = signIn();
        home.onBackPressed();
        settle();
        Dialog asked = answer("آیا مایل به بستن برنامه مورد نظر می باشید؟", false);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        settle();
        assertNotSame(asked, answer("آیا مایل به بستن برنامه مورد نظر می باشید؟", true));
        assertTrue(home.isFinishing());
        assertTrue(G.isLogin());
    }
}
