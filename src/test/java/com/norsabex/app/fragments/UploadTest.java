package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.webService.API;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackFiles;
import com.plumillonforge.android.chipview.ChipView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class UploadTest extends AppTest {

    /**
     * Assigned by each test through signIn; every helper below finds its views here.
     */
    private HomeActivity home;

    /** Opens the upload tab, picks a new file of this size in the system chooser and settles. */
    private void upload(String name, long size, boolean content) throws IOException {
        home.findViewById(R.id.txtUploadIcon).performClick();
        settle();
        pick(name, size, content);
    }

    /** Answers the chooser with a new file's file:// Uri, or its content:// Uri from the app's file provider. */
    private void pick(String name, long size, boolean content) throws IOException {
        home.findViewById(R.id.linSelectFile).performClick();
        settle();
        // receiveResult matches the result to the request that started the activity by this
        // intent, so the same intent object is passed back.
        Intent chooser = shadowOf(home).peekNextStartedActivityForResult().intent;
        // The chooser carries the real request in EXTRA_INTENT, so the action is checked on that
        // inner intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file without the test writing any bytes, so the 2^31-byte file
            // in the failure test is made as quickly as the small ones.
            out.setLength(size); // zeros
        }
        // getUriForFile throws IllegalArgumentException when the provider with this authority does
        // not cover the file's directory. A content upload therefore also depends on the external
        // storage root being among that provider's paths.
        Uri uri = content ? FileProvider.getUriForFile(home, "com.norsabex.app.provider", file) : Uri.fromFile(file);
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void enterTag(String tag) {
        EditText edtTag = home.findViewById(R.id.edtTag);
        edtTag.setText(tag);
        // Only a key-down Enter is sent, with no key-up; the tag field is expected to take the tag
        // on this event.
        edtTag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    private void save() {
        home.findViewById(R.id.txtSave).performClick();
        settle();
    }

    /**
     * The whole response body is parsed as one JSON object. An unreachable server throws
     * IOException, and an empty body makes Gson return null.
     */
    private static JsonObject get(String url) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    @Test
    public void uploadedFileIsSavedWithItsDetailsAndListed() throws IOException {
        home = signIn();
        upload("report.pdf", 300000, false);

        // 300000 bytes shows as 300 kilobytes (300000 / 1000); a weight of 1 means the progress
        // bar fills its row.
        assertEquals("%100", text(R.id.txtProg));
        assertEquals("300 کیلوبایت از 300 کیلوبایت", text(R.id.txtResultSize));
        assertEquals(1f, ((LinearLayout.LayoutParams) home.findViewById(R.id.txtProgressShow).getLayoutParams()).weight, 0);
        String link = text(R.id.edtDownloadLink);
        assertTrue(link, link.startsWith(server.url() + "dl/"));
        assertTrue(text(R.id.edtDownloadShort).startsWith(server.url() + "s/"));
        assertEquals("report.pdf", text(R.id.edtFileName));

        home.findViewById(R.id.txtBtnEdit).performClick();
        type(home, R.id.edtFileName, "annual-report.pdf");
        type(home, R.id.edtTitle, "Annual report");
        type(home, R.id.edtDesc, "Figures of the year");
        enterTag("finance");
        enterTag("2024");
        // Each box is clicked once, toggling it from its starting state; the checks at the end
        // expect watermark, public and password to be on after this.
        for (int id : new int[]{R.id.checkedWatermark, R.id.checkedShare, R.id.checkedPublic, R.id.checkedPassword}) {
            home.findViewById(id).performClick();
        }
        type(home, R.id.edtPassword, "pw12");
        save();
        assertEquals("مشخصات فایل ثبت شد", ShadowToast.getTextOfLatestToast());

        // Waits 500 ms after the save toast before checking that the screen has moved to the files
        // list.
        later(500);
        assertEquals("files", HomeActivity.currentFragmentName);
        assertTrue(texts(home.findViewById(R.id.rcList)).contains("Annual report"));

        // The download link ends in the file's id, and the part after the last '/' is passed as
        // the file parameter.
        JsonObject file = get(server.url() + "visitor/view?file=" + link.substring(link.lastIndexOf('/') + 1));
        assertEquals("annual-report.pdf", file.get("name").getAsString());
        assertEquals("Annual report", file.get("title").getAsString());
        assertEquals("Figures of the year", file.get("description").getAsString());
        // Tags come back joined with ", " in the order they were entered.
        assertEquals("finance, 2024", file.get("tags").getAsString());
        assertTrue(file.get("watermark").getAsBoolean());
        assertTrue(file.get("public").getAsBoolean());
        assertTrue(file.get("password").getAsBoolean());
    }

    @Test
    public void aFailedUploadOfAFileOver2GiBIsReportedAndAnotherCanBePicked() throws IOException {
        home = signIn();
        // The server is stopped before the file is picked, so the upload itself must fail.
        server.stop();
        // 1L << 31 is 2147483648 bytes, one more than Integer.MAX_VALUE, so the size does not fit
        // in an int.
        upload("film.mkv", 1L << 31, false);
        // Nothing was sent, so the label reads 0 kilobytes out of a total shown as 2097 megabytes.
        assertEquals("0 کیلوبایت از 2097 مگابایت", text(R.id.txtResultSize));
        assertEquals("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید", ShadowToast.getTextOfLatestToast());
        // The first step of the screen is visible again, so another file can be picked.
        assertEquals(View.VISIBLE, home.findViewById(R.id.linLevel1).getVisibility());
    }

    @Test
    public void linksCopyAndButtonsShowTheirFields() throws IOException {
        home = signIn();
        upload("song.mp3", 2500000, true);
        assertEquals("2 مگابایت از 2 مگابایت", text(R.id.txtResultSize));

        ClipboardManager clipboard = (ClipboardManager) G.context.getSystemService(Context.CLIPBOARD_SERVICE);
        for (int id : new int[]{R.id.edtDownloadLink, R.id.edtDownloadShort}) {
            // Cleared on each pass so the toast checked below is the one raised by this click.
            ShadowToast.reset();
            home.findViewById(id).performClick();
            settle();
            // The clip must hold exactly the text shown in the tapped field.
            assertEquals(text(id), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("آدرس مورد نظر کپی شد", ShadowToast.getTextOfLatestToast());
        }

        View name = home.findViewById(R.id.edtFileName), shortLink = home.findViewById(R.id.linShortDl);
        // The name field and the short-link row start hidden; each button toggles its own view, so
        // two clicks restore the starting state.
        assertEquals(View.GONE, name.getVisibility());
        home.findViewById(R.id.txtBtnEdit).performClick();
        assertEquals(View.VISIBLE, name.getVisibility());
        home.findViewById(R.id.txtBtnEdit).performClick();
        assertEquals(View.GONE, name.getVisibility());
        assertEquals(View.GONE, shortLink.getVisibility());
        home.findViewById(R.id.txtBtnShort).performClick();
        assertEquals(View.VISIBLE, shortLink.getVisibility());
        home.findViewById(R.id.txtBtnShort).performClick();
        assertEquals(View.GONE, shortLink.getVisibility());
    }

    @Test
    public void tagsAndSaveAreChecked() throws IOException {
        home = signIn();
        upload("notes.txt", 5000, false);
        ChipView chips = home.findViewById(R.id.chipview);

        enterTag("ab");
        // "ab" has 2 characters, one fewer than the minimum the message names.
        assertEquals("کلمه کلیدی حداقل باید 3 کاراکتر باشد", ShadowToast.getTextOfLatestToast());
        enterTag("Notes");
        // "notes" differs from the existing "Notes" only in case and is refused as a duplicate;
        // the chip list keeps the first spelling.
        enterTag("notes");
        assertEquals("کلمه کلیدی مورد نظر را قبلا ثبت کردید", ShadowToast.getTextOfLatestToast());
        enterTag("work");
        assertEquals(Arrays.asList("Notes", "work"), texts(chips));

        // Tapping a chip does not remove it at once; removal happens only after the confirm
        // dialog's success button.
        chips.getChildAt(0).performClick();
        settle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("آیا مایل به حذف برچسب مورد نظر می باشید؟", ((TextView) ask.findViewById(R.id.txtContent)).getText().toString());
        ask.findViewById(R.id.txtBtnSuccess).performClick();
        settle();
        assertEquals(Arrays.asList("work"), texts(chips));

        // A single space is refused as an empty name, so the name is trimmed before it is checked.
        type(home, R.id.edtFileName, " ");
        save();
        assertEquals("نام فایل وارد نشده است", ShadowToast.getTextOfLatestToast());
        // The checks run in order (name, then title, then password) and each save reports only the
        // first one that fails.
        type(home, R.id.edtFileName, "notes.txt");
        save();
        assertEquals("عنوان فایل وارد نشده است", ShadowToast.getTextOfLatestToast());
        type(home, R.id.edtTitle, "Notes");
        home.findViewById(R.id.checkedPassword).performClick();
        save();
        assertEquals("رمز فایل وارد نشده است", ShadowToast.getTextOfLatestToast());
        // None of the saves went through, so the screen stays on the upload fragment.
        assertEquals("upload", HomeActivity.currentFragmentName);
    }

    @Test
    public void uploadGoesIntoTheFolderChosenOnTheDashboard() throws IOException {
        home = signIn();
        click(home, "add_folder");
        Dialog newFolder = ShadowDialog.getLatestDialog();
        ((EditText) newFolder.findViewById(R.id.edtFolderName)).setText("Docs");
        newFolder.findViewById(R.id.txtBtnSuccess).performClick();
        settle();
        ViewGroup folders = home.findViewById(R.id.recFolder);
        View docs = null;
        for (int i = 0; i < folders.getChildCount(); i++) {
            View title = folders.getChildAt(i).findViewById(R.id.txtTitle);
            // If several rows are titled Docs, the last one wins.
            if (((TextView) title).getText().toString().equals("Docs")) docs = title;
        }
        docs.performClick();
        settle();
        // Tapping a folder opens a dialog whose upload button starts an upload into that folder,
        // confirmed by the toast below.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtBtnUpload).performClick();
        settle();
        assertEquals("شما درحال آپلود فایل در پوشه Docs هستید", ShadowToast.getTextOfLatestToast());
        // Called directly rather than through upload, because the upload screen is already open
        // from the folder dialog.
        pick("photo.jpg", 4000, false);

        API api = RestAdapter.createAPI();
        // The folder row's tag holds the folder id, which is passed as the last argument to list
        // page 1 of that folder.
        CallbackFiles inDocs = api.getFiles(G.getToken(), G.getSerial(), 1, Integer.parseInt(docs.getTag().toString())).execute().body();
        // The title is the file name without its extension: "photo.jpg" gives "photo".
        assertEquals("photo", inDocs.files.get(0).title);
        // Folder 0 is the root; a status of 0 there shows the photo was not also stored outside
        // Docs.
        assertEquals(0, api.getFiles(G.getToken(), G.getSerial(), 1, 0).execute().body().status);
    }
}
