/*
 * Drives the home dashboard against the test server. It first checks the figures, the space block
 * and the unread-comment badge before and after the account gains data. It then exercises the
 * folder strip, where tapping a folder opens a dialog offering files, upload or delete, and the
 * new-folder dialog's name checks. Each test signs in, changes data through the API with the token
 * and serial from G, then pulls to refresh so the screen reloads. The helpers open and press tap a
 * view and call settle, so the dialog or fragment they produce is in place before the next
 * assertion.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.webService.API;
import com.norsabex.app.webService.RestAdapter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HomeTest extends AppTest {

    /**
     * Reads a TextView's text by id; the cast fails if the id is not a TextView.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The dashboard's figures: uploads, downloads, views, comments, likes, dislikes, sales, following. */
    private static List<String> counts(HomeActivity home) {
        return Arrays.asList(text(home, R.id.txtCountUpload), text(home, R.id.txtCountFileDownload),
                text(home, R.id.txtCountView), text(home, R.id.txtCountComment), text(home, R.id.txtCountLike),
                text(home, R.id.txtCountDisLike), text(home, R.id.txtCountBuy), text(home, R.id.txtCountFollowing));
    }

    /** Space used and free with their units, folder count and max upload size. */
    private static List<String> space(HomeActivity home) {
        return Arrays.asList(text(home, R.id.txtSpaceUsage), text(home, R.id.txtUsageUnit), text(home, R.id.txtSpaceFree),
                text(home, R.id.txtFreeUnit), text(home, R.id.txtFolderCount), text(home, R.id.txtMaxSize));
    }

    /**
     * The form field is always named file; only the file name, media type and bytes vary.
     */
    private static MultipartBody.Part part(String name, String type, byte[] bytes) {
        return MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.parse(type), bytes));
    }

    /**
     * Opens a visitor address on the test server and returns the id field of the JSON reply as
     * text.
     */
    private String visit(String what) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(server.url() + what).openStream(), StandardCharsets.UTF_8)) {
            // Appending an empty string turns the JsonElement into its text; a number gives plain
            // digits, which Integer.parseInt relies on later.
            return new JsonParser().parse(in).getAsJsonObject().get("id") + "";
        }
    }

    @Test
    public void dashboardShowsTheServiceFiguresAndFollowsTheData() throws Exception {
        HomeActivity home = signIn();
        assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0", "0", "0"), counts(home));
        // A fresh account shows 0 bytes used, 2 gigabytes free, no folders and a 256 megabyte
        // upload limit.
        assertEquals(Arrays.asList("0", "بایت", "2", "گیگابایت", "0", "256 مگابایت"), space(home));
        assertEquals(View.GONE, HomeActivity.txtNotCount.getVisibility());
        // Until an avatar is uploaded the image holds no Picasso-loaded drawable; the later check
        // on the class name shows that the loaded avatar arrived.
        assertNotEquals("PicassoDrawable", HomeActivity.imgAvatar.getDrawable().getClass().getSimpleName());

        // the user uploads a shared file and an avatar and makes a folder; a visitor views,
        // downloads, likes, dislikes and comments on the file
        API api = RestAdapter.createAPI();
        // Uploads 1536 zero bytes into folder 0; the returned file_id names this file in the edit
        // and visitor calls.
        String id = api.uploadFile(part("notes.txt", "text/plain", new byte[1536]), 0, G.getToken(), G.getSerial())
                .execute().body().file_id;
        api.saveEditFile(G.getToken(), G.getSerial(), id, "notes.txt", "Notes", "", "", false, true, true, false, "").execute();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 RGB image encoded as PNG gives the avatar upload real image bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        api.uploadPrfole(part("me.png", "image/png", png.toByteArray()), G.getToken(), G.getSerial()).execute();
        api.newFolder("Docs", 0, G.getToken(), G.getSerial()).execute();
        visit("visitor/view?file=" + id);
        visit("visitor/like?file=" + id);
        visit("visitor/dislike?file=" + id);
        // The download is counted by opening the dl stream; the body is closed unread.
        new URL(server.url() + "dl/" + id).openStream().close();
        // The comment id is kept so the owner can approve it at the end.
        String comment = visit("visitor/comment?file=" + id + "&name=Ali&text=Nice");

        // The pull reloads every figure from the server after the changes above.
        pull(home.findViewById(R.id.pullToRefresh));
        // Picasso hands over the loaded avatar after its batch delay
        for (int i = 0; i < 10 && HomeActivity.imgAvatar.getDrawable() == null; i++) later(300);
        // Uploads, downloads, views, comments, likes and dislikes each reach 1; sales and
        // following stay 0 because nothing was bought or followed.
        assertEquals(Arrays.asList("1", "1", "1", "1", "1", "1", "0", "0"), counts(home));
        // 1536 bytes / 1024 = 1.5, so usage switches to the kilobyte unit; the folder count of 1
        // is Docs.
        assertEquals(Arrays.asList("1.5", "کیلوبایت", "2", "گیگابایت", "1", "256 مگابایت"), space(home));
        assertEquals(View.VISIBLE, HomeActivity.txtNotCount.getVisibility());
        // The badge counts the one comment still waiting for approval.
        assertEquals("1", HomeActivity.txtNotCount.getText().toString());
        // The avatar upload points G.USER_AVATAR at the server's avatar path.
        assertTrue(G.USER_AVATAR.startsWith(server.url() + "avatar/"));
        assertEquals("PicassoDrawable", HomeActivity.imgAvatar.getDrawable().getClass().getSimpleName());

        // the owner approves the comment: nothing unread is left
        api.commentQuery("active", Integer.parseInt(comment), "", G.getToken(), G.getSerial()).execute();
        // A second pull reloads the badge; with the comment active it is hidden again.
        pull(home.findViewById(R.id.pullToRefresh));
        assertEquals(View.GONE, HomeActivity.txtNotCount.getVisibility());
    }

    /**
     * Folder titles of the strip in display order.
     */
    private static List<String> strip(HomeActivity home) {
        return texts(home.findViewById(R.id.recFolder));
    }

    /** Taps the folder with this title in the strip; returns the folder dialog it offers. */
    private Dialog open(HomeActivity home, String title) {
        ViewGroup strip = home.findViewById(R.id.recFolder);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView folder = strip.getChildAt(i).findViewById(R.id.txtTitle);
            // Matches the exact title; only the first matching child is clicked.
            if (folder.getText().toString().equals(title)) {
                folder.performClick();
                settle();
                // The latest dialog Robolectric recorded is the one this tap showed.
                return ShadowDialog.getLatestDialog();
            }
        }
        // The failure lists the titles present to show what the strip held.
        throw new AssertionError("no folder " + title + " in " + strip(home));
    }

    /**
     * Taps a view inside the dialog and lets the resulting work finish before returning.
     */
    private void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        settle();
    }

    @Test
    public void aFolderOfTheStripOpensWithItsFilesUploadAndDelete() throws Exception {
        HomeActivity home = signIn();
        API api = RestAdapter.createAPI();
        api.newFolder("Docs", 0, G.getToken(), G.getSerial()).execute();
        api.newFolder("Music", 0, G.getToken(), G.getSerial()).execute();
        pull(home.findViewById(R.id.pullToRefresh));
        assertEquals(Arrays.asList("Docs", "Music"), strip(home));
        // Each folder's id is stored as a String tag on its title view; child 0 is Docs, as the
        // strip order above shows.
        int docs = Integer.parseInt((String) ((ViewGroup) home.findViewById(R.id.recFolder)).getChildAt(0)
                .findViewById(R.id.txtTitle).getTag());
        // Old is made inside Docs after the pull, so it only shows once Docs is opened.
        api.newFolder("Old", docs, G.getToken(), G.getSerial()).execute();

        Dialog dialog = open(home, "Docs");
        assertTrue(dialog.isShowing());
        assertEquals("Docs", text(home, R.id.txtFolderTitle));
        // Opening Docs fills the strip with its contents: an entry carrying the root folder title,
        // then Old.
        assertEquals(Arrays.asList("پوشه اصلی", "Old"), strip(home));
        press(dialog, R.id.txtBtnFiles);
        assertFalse(dialog.isShowing());
        assertEquals(Files.class, HomeActivity.currentFragment.getClass());
        // Choosing files closes the dialog and makes Docs the active folder for the Files
        // fragment.
        assertEquals(docs, G.ACTIVE_FOLDER);

        // Back returns to the dashboard, where open must find Docs again.
        home.onBackPressed();
        settle();
        press(open(home, "Docs"), R.id.txtBtnUpload);
        assertEquals(Upload.class, HomeActivity.currentFragment.getClass());
        assertEquals(docs, G.ACTIVE_FOLDER);
        // The upload toast names the active folder.
        assertEquals("شما درحال آپلود فایل در پوشه Docs هستید", ShadowToast.getTextOfLatestToast());

        home.onBackPressed();
        settle();
        // The dialog's success button does not delete at once; it shows a confirmation dialog.
        press(open(home, "Docs"), R.id.txtBtnSuccess);
        Dialog sure = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) sure.findViewById(R.id.txtContent)).getText().toString().startsWith("آیا مایل به حذف پوشه"));
        press(sure, R.id.txtBtnSuccess);
        // Once confirmed, only Music remains and the title falls back to the root title.
        assertEquals(Arrays.asList("Music"), strip(home));
        assertEquals("پوشه اصلی", text(home, R.id.txtFolderTitle));
    }

    @Test
    public void deletingTheOpenFolderOpensItsParentAndTheStripShowsOnlyWhatIsLeft() throws Exception {
        HomeActivity home = signIn();
        API api = RestAdapter.createAPI();
        api.newFolder("Docs", 0, G.getToken(), G.getSerial()).execute();
        pull(home.findViewById(R.id.pullToRefresh));
        int docs = Integer.parseInt((String) ((ViewGroup) home.findViewById(R.id.recFolder)).getChildAt(0)
                .findViewById(R.id.txtTitle).getTag());
        api.newFolder("Old", docs, G.getToken(), G.getSerial()).execute();
        // Cancelling the Docs dialog keeps Docs' contents in the strip, which is how Old can be
        // tapped next.
        press(open(home, "Docs"), R.id.txtBtnCancel);

        press(open(home, "Old"), R.id.txtBtnSuccess);
        press(ShadowDialog.getLatestDialog(), R.id.txtBtnSuccess);
        // Deleting the folder opened inside Docs makes Docs active again, with only the root entry
        // left in its strip.
        assertEquals(docs, G.ACTIVE_FOLDER);
        assertEquals("Docs", text(home, R.id.txtFolderTitle));
        assertEquals(Arrays.asList("پوشه اصلی"), strip(home));
        // The upload screen confirms that Docs is still the active folder.
        click(home, "upload");
        assertEquals("شما درحال آپلود فایل در پوشه Docs هستید", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        settle();

        // back on the dashboard, at the root: its last folder goes and the strip empties
        press(open(home, "Docs"), R.id.txtBtnSuccess);
        press(ShadowDialog.getLatestDialog(), R.id.txtBtnSuccess);
        // Deleting Docs leaves folder 0 active with the root title.
        assertEquals(0, G.ACTIVE_FOLDER);
        assertEquals("پوشه اصلی", G.ACTIVE_FOLDER_TITLE);
        assertEquals(Arrays.asList(), strip(home));
    }

    @Test
    public void theNewFolderDialogTakesOnlyANameTheServiceAccepts() {
        HomeActivity home = signIn();
        click(home, "add_folder");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast.
        press(dialog, R.id.txtBtnSuccess);
        assertEquals("نام پوشه وارد نشده است", ShadowToast.getTextOfLatestToast());
        EditText name = dialog.findViewById(R.id.edtFolderName);
        name.setText("پوشه من");
        press(dialog, R.id.txtBtnSuccess);
        // A non-Latin name is refused as well; the dialog stays open and its mini progress view
        // stays hidden.
        assertEquals("نام پوشه باید با حروف لاتین باشد (حداکثر ۴۰ حرف)", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.linProgMini).getVisibility());
        name.setText("Books");
        press(dialog, R.id.txtBtnSuccess);
        // A Latin name is accepted: the dialog closes and Books is the only folder in the strip.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Books"), strip(home));
    }
}
