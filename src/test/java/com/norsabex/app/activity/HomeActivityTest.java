/*
 * Drives the signed-in home screen. The drawer's exit and the back button both confirm through the
 * app's dialog, which has a txtContent text and txtBtnSuccess and txtBtnCancel buttons. The bottom
 * bar and the drawer items swap the fragment held in fragment_home, and back returns to Home. Once
 * the service replacement is given a newer version through staff/version, the status check offers
 * an update. Share hands out the package file through a content Uri.
 */
package com.norsabex.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norsabex.app.AppTest;
import com.norsabex.app.R;
import com.norsabex.app.fragments.ChangePassword;
import com.norsabex.app.fragments.ChangeProfile;
import com.norsabex.app.fragments.Comments;
import com.norsabex.app.fragments.FilesShare;
import com.norsabex.app.fragments.Home;
import com.norsabex.app.fragments.NewSupport;
import com.norsabex.app.fragments.Page;
import com.norsabex.app.fragments.Setting;
import com.norsabex.app.fragments.ShareSetting;
import com.norsabex.app.fragments.Space;
import com.norsabex.app.fragments.Support;
import com.norsabex.app.fragments.Upload;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norsabex.app.G;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;

public class HomeActivityTest extends AppTest {

    /**
     * Asserts the question, presses yes or no, and lets the result run. The dialog is returned so
     * that a caller can tell two dialogs apart.
     */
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
        // Answering no keeps the session and the screen.
        answer("آیا مایل به خروج از حساب کاربری خود هستید؟", false);
        assertTrue(G.isLogin());
        assertFalse(home.isFinishing());

        click(home, "finish");
        answer("آیا مایل به خروج از حساب کاربری خود هستید؟", true);
        // Answering yes clears the token, finishes home and starts a login screen that stays open.
        // No further screen follows.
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
        // The second back press must raise a new dialog rather than show the first one again.
        // Closing the app leaves the session in place.
        assertNotSame(asked, answer("آیا مایل به بستن برنامه مورد نظر می باشید؟", true));
        assertTrue(home.isFinishing());
        assertTrue(G.isLogin());
    }

    /** The tags of the highlighted tab icons. */
    private static String activeTab() {
        // An icon counts as highlighted when its background is not a plain ColorDrawable. Tags are
        // joined, so a single highlight gives "home", two would give "homesetting" and none gives
        // "".
        String out = "";
        for (TextView icon : new TextView[]{HomeActivity.txtHomeIcon, HomeActivity.txtSettingIcon, HomeActivity.txtUploadIcon}) {
            if (!(icon.getBackground() instanceof ColorDrawable)) out += icon.getTag();
        }
        return out;
    }

    private static Class<?> shown(HomeActivity home) {
        // Throws a NullPointerException if fragment_home holds no fragment.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_home).getClass();
    }

    @Test
    public void tabsSwitchScreensAndHighlightTheActiveOne() {
        HomeActivity home = signIn();
        // The tab icons share the bar as their parent, so a click by tag inside the bar reaches
        // the tabs.
        View bar = (View) HomeActivity.txtHomeIcon.getParent();
        assertEquals(Home.class, shown(home));
        assertEquals("home", activeTab());
        click(bar, "setting");
        assertEquals(Setting.class, shown(home));
        assertEquals("setting", activeTab());
        click(bar, "upload");
        assertEquals(Upload.class, shown(home));
        assertEquals("upload", activeTab());
        click(bar, "home");
        assertEquals(Home.class, shown(home));
        assertEquals("home", activeTab());
    }

    /** Runs the drawer's closing slide to its end, as frames would. */
    private static void closing(DrawerLayout drawer) {
        // Ten steps of 50 ms, 500 ms in all, each followed by computeScroll so that the drawer's
        // slide advances.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturnsHome() {
        HomeActivity home = signIn();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View menu = home.findViewById(R.id.navigation);
        // Each entry is a drawer tag and the fragment it should show; "about" and "ruls" both show
        // Page. Files is fully qualified because java.nio.file.Files is imported too.
        Object[][] items = {{"upload", Upload.class}, {"files", com.norsabex.app.fragments.Files.class}, {"filesshare", FilesShare.class},
                {"newsupport", NewSupport.class}, {"support", Support.class}, {"space", Space.class},
                {"comments", Comments.class}, {"setting", Setting.class}, {"share_setting", ShareSetting.class},
                {"change_password", ChangePassword.class}, {"change_profile", ChangeProfile.class},
                {"about", Page.class}, {"ruls", Page.class}};
        for (Object[] item : items) {
            drawer.openDrawer(Gravity.END, false);
            click(menu, (String) item[0]);
            closing(drawer);
            assertEquals((String) item[0], item[1], shown(home));
            // The failure message names the item that left the drawer open.
            assertFalse(item[0] + " leaves the drawer open", drawer.isDrawerOpen(Gravity.END));
            // Back from any drawer screen must return to Home with the home tab highlighted.
            home.onBackPressed();
            settle();
            assertEquals(Home.class, shown(home));
            assertEquals("home", activeTab());
        }
    }

    @Test
    public void statusOffersTheUpdateOnlyWhenTheServiceHasANewerVersion() throws Exception {
        signIn();
        // Signing in alone raises no update offer.
        assertNull(ShadowDialog.getLatestDialog());
        String address = "https://app.example/download/norsabex-8.2.apk";
        // Makes a request to the replacement's staff/version with the newer version, the download
        // address and the message. Each value is URL-encoded because the address holds ':' and '/'
        // and the message holds spaces and non-ASCII text. Opening and closing the stream is
        // enough to send the request.
        new URL(server.url() + "staff/version?version=8.2&url=" + URLEncoder.encode(address, "UTF-8")
                + "&message=" + URLEncoder.encode("نسخه 8.2 آماده است", "UTF-8")).openStream().close();
        // A fresh home screen runs the status check again, which now sees version 8.2.
        HomeActivity home = launch(HomeActivity.class);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("نسخه 8.2 آماده است", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // Accepting the offer opens the download address with ACTION_VIEW and finishes the home
        // screen.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(address, open.getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void shareSendsACopyOfTheAppsPackageFile() throws Exception {
        HomeActivity home = signIn();
        File apk = new File(home.getApplicationInfo().sourceDir);
        // Under Robolectric the sourceDir file may be absent; writing a couple of bytes gives the
        // share something to compare.
        if (!apk.exists()) Files.write(apk.toPath(), "PK".getBytes()); // as a device has it
        click(home.findViewById(R.id.navigation), "share");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.android.package-archive", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // a receiving app can open it
        assertEquals("norsabex.apk", stream.getLastPathSegment());
        // The bytes read back through the content resolver must equal the package file's bytes.
        try (InputStream in = home.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }
}
