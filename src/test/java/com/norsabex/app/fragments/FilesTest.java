/*
 * Tests the My Files page of HomeActivity and provides static helpers that FilesShareTest imports.
 * upload sends zero-filled 1500-byte files and returns their ids in upload order; share marks a
 * file shared. list, chips, page and act read and tap the page's RecyclerView, its page chips and
 * its row actions. The tests cover paging at ten files per page, newest first, and icons and
 * backgrounds per file type. They also cover the info panel fed by visitor views, likes, dislikes
 * and a comment, and the remove, share and password dialogs.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.webService.API;
import com.norsabex.app.webService.RestAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FilesTest extends AppTest {

    private HomeActivity home;

    /** Uploads files of 1500 bytes as the upload screen does (same call); returns their ids. */
    static List<Integer> upload(String... names) throws IOException {
        List<Integer> ids = new ArrayList<>();
        for (String name : names) {
            // 1500 zero bytes are shown as 1.5 kilobytes, since 1500 / 1000 = 1.5.
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), new byte[1500]);
            // file_id comes back as a string; ids keep upload order, so the last name given is the
            // newest file.
            ids.add(Integer.parseInt(RestAdapter.createAPI().uploadFile(MultipartBody.Part.createFormData("file", name, body),
                    0, G.getToken(), G.getSerial()).execute().body().file_id));
        }
        return ids;
    }

    static void share(int id) throws IOException {
        RestAdapter.createAPI().fileQuery("share", id, "1", G.getToken(), G.getSerial()).execute();
    }

    static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.rcList);
    }

    /** The page chips, the highlighted one in brackets. */
    static List<String> chips(HomeActivity home) {
        ViewGroup chips = home.findViewById(R.id.chipview);
        List<String> out = new ArrayList<>();
        // A chip counts as highlighted only when its GradientDrawable fill equals colorGreen, so
        // ["[1]", "2"] means two pages with the first one selected.
        int green = ContextCompat.getColor(G.context, R.color.colorGreen);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = (TextView) chips.getChildAt(i);
            // Each chip's background must be a GradientDrawable for this cast to work.
            boolean on = ((GradientDrawable) chip.getBackground()).getColor().getDefaultColor() == green;
            out.add(on ? "[" + chip.getText() + "]" : chip.getText().toString());
        }
        return out;
    }

    /**
     * index counts from 0, so page(home, 1) taps the second chip; callers settle() afterwards.
     */
    static void page(HomeActivity home, int index) {
        ((ViewGroup) home.findViewById(R.id.chipview)).getChildAt(index).performClick();
    }

    /** Taps an action of the row at this position; returns the dialog it opens. */
    static Dialog act(HomeActivity home, int row, int action) {
        // row is a child index among laid-out views, which equals the adapter position only while
        // the list is scrolled to the top.
        list(home).getChildAt(row).findViewById(action).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void yes(Dialog dialog) {
        dialog.findViewById(R.id.txtBtnSuccess).performClick();
        settle();
    }

    /** The image that Picasso put into the row's icon, once its loader thread has delivered it. */
    private int icon(View row) {
        ImageView icon = row.findViewById(R.id.imgIcon);
        // Waits up to 50 times 100 ms for Picasso's loader thread to deliver a drawable; the
        // resource id then tells which drawable was used.
        for (int i = 0; i < 50 && icon.getDrawable() == null; i++) later(100);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void myFilesArePagedAndRowsShowTheirDetails() throws Exception {
        home = signIn();
        List<Integer> ids = upload("a1.txt", "a2.txt", "a3.txt", "a4.txt", "a5.txt", "a6.txt", "a7.txt", "a8.txt",
                "a9.txt", "a10.txt", "song.mp3", "photo.jpg");
        int photo = ids.get(11);
        share(photo);
        // The three views, the like, the dislike and the comment below feed the numbers the info
        // panel shows later.
        for (String visit : new String[]{"view", "view", "view", "like", "dislike"}) {
            new URL(server.url() + "visitor/" + visit + "?file=" + photo).openStream().close();
        }
        new URL(server.url() + "visitor/comment?file=" + photo + "&name=Ali&text=Nice").openStream().close();

        click(home, "files");
        assertEquals(10, list(home).getAdapter().getItemCount());
        View row = list(home).getChildAt(0);
        List<String> shown = texts(row);
        // The title drops the extension, the size reads 1.5 kilobytes, and the third text is the
        // more button's label.
        assertEquals(Arrays.asList("photo", "1.5 کیلوبایت", "بیشتر"), shown);
        assertEquals(R.drawable.bg_icon_pic, background(row.findViewById(R.id.linIcon)));
        assertEquals(R.drawable.photo, icon(row));
        View song = list(home).getChildAt(1);
        assertEquals(R.drawable.bg_icon_music, background(song.findViewById(R.id.linIcon)));
        assertEquals(R.drawable.music, icon(song));

        TextView title = row.findViewById(R.id.txtTitle);
        row.findViewById(R.id.txtMore).performClick();
        shown = texts(row.findViewById(R.id.linInfo));
        // The panel's first three values come from the visits and comment posted above; the fourth
        // is the upload time.
        assertEquals(Arrays.asList("2.5", "3", "1"), shown.subList(0, 3));
        assertTrue(shown.get(3), shown.get(3).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        // Expanding gives the row the file type's background and a white title; collapsing
        // restores bg_file_item and the title's usual colour.
        assertEquals(R.drawable.bg_icon_pic, background(row));
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        row.findViewById(R.id.txtMore).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.linInfo).getVisibility());
        assertEquals(R.drawable.bg_file_item, background(row));
        assertEquals(Color.parseColor("#482aa7"), title.getCurrentTextColor());

        assertEquals(Arrays.asList("[1]", "2"), chips(home));
        page(home, 1);
        settle();
        // Page 2 holds the two oldest uploads, a2 and then a1.
        assertEquals(Arrays.asList("a2", "a1"), titles());
        assertEquals(Arrays.asList("1", "[2]"), chips(home));
        // Pull-to-refresh reloads page 1 and moves the highlight back to the first chip.
        pull(home.findViewById(R.id.pullToRefresh));
        assertEquals(10, list(home).getAdapter().getItemCount());
        assertEquals(Arrays.asList("[1]", "2"), chips(home));

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        page(home, 1);
        settle();
        assertEquals(View.GONE, home.findViewById(R.id.linProgress).getVisibility());
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(home).getChildCount(); i++) {
            out.add(((TextView) list(home).getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return out;
    }

    @Test
    public void rowActionsAskThenActAndReloadTheFirstPage() throws Exception {
        home = signIn();
        click(home, "files");
        TextView alert = home.findViewById(R.id.txtAlert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        // With no files, txtAlert shows the empty-folder message and the chip row is hidden.
        assertEquals("فایلی در این پوشه وجود ندارد", alert.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.chipview).getVisibility());

        List<Integer> ids = upload("b1.txt", "b2.txt", "b3.txt", "b4.txt", "b5.txt", "b6.txt", "b7.txt", "b8.txt",
                "b9.txt", "b10.txt", "b11.txt");
        // Pull-to-refresh picks up the eleven new uploads, which hides the alert and adds a second
        // page.
        pull(home.findViewById(R.id.pullToRefresh));
        assertEquals(View.GONE, alert.getVisibility());
        page(home, 1);
        settle();
        // Row 0 of page 2 is b1, the oldest file. Removing it leaves 10 files, which all fit on
        // page 1.
        Dialog ask = act(home, 0, R.id.linRemove);
        assertEquals("آیا مایل به حذف فایل مورد نظر می باشید؟\nدر نظر داشته باشید امکان بازیابی وجود ندارد.",
                ((TextView) ask.findViewById(R.id.txtContent)).getText().toString());
        yes(ask);
        assertEquals("فایل حذف شد", ShadowToast.getTextOfLatestToast());
        // After the action the page reloads page 1: ten rows and a single chip.
        assertEquals(10, list(home).getAdapter().getItemCount());
        assertEquals(Arrays.asList("[1]"), chips(home));

        ask = act(home, 0, R.id.linShare);
        assertEquals("آیا مایل به اشتراک گزاری فایل مورد نظر می باشید؟", ((TextView) ask.findViewById(R.id.txtContent)).getText().toString());
        yes(ask);
        assertEquals("فایل به اشتراک گذاشته شد", ShadowToast.getTextOfLatestToast());
        API api = RestAdapter.createAPI();
        // Row 0 is now b11, the newest; the server's shared list confirms the share without going
        // through the page.
        assertEquals("b11", api.getFilesShare(G.getToken(), G.getSerial(), 1, 0).execute().body().files.get(0).title);
        ask = act(home, 0, R.id.linShare);
        assertEquals("آیا مایل به لغو اشتراک گزاری هستید؟", ((TextView) ask.findViewById(R.id.txtContent)).getText().toString());
        yes(ask);
        // After the second confirmation unshares b11, the shared-files call returns status 0.
        assertEquals(0, api.getFilesShare(G.getToken(), G.getSerial(), 1, 0).execute().body().status);

        ask = act(home, 0, R.id.linPassword);
        EditText password = ask.findViewById(R.id.edtFolderName);
        // The password dialog reuses edtFolderName as its input; it starts empty for a file with
        // no password.
        assertEquals("", password.getText().toString());
        password.setText("pw12");
        yes(ask);
        assertEquals("رمز فایل ثبت شد", ShadowToast.getTextOfLatestToast());
        ask = act(home, 0, R.id.linPassword);
        password = ask.findViewById(R.id.edtFolderName);
        assertEquals("pw12", password.getText().toString());
        // Saving an empty password removes it, with its own toast, and the server then returns an
        // empty password for the file.
        password.setText("");
        yes(ask);
        assertEquals("رمز فایل برداشته شد", ShadowToast.getTextOfLatestToast());
        assertEquals("", api.getFiles(G.getToken(), G.getSerial(), 1, 0).execute().body().files.get(0).password);

        list(home).getChildAt(0).findViewById(R.id.linShowFile).performClick();
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, show.getAction());
        // ids.get(10) is b11, so showing the top row opens the server's dl/ path for that id.
        assertEquals(Uri.parse(server.url() + "dl/" + ids.get(10)), show.getData());
    }
}
