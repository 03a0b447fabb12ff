/*
 * Tests the comments page of HomeActivity, which lists visitors' comments on the user's shared
 * file with approve, edit, reply and remove actions. start() signs in, uploads one file, shares it
 * and keeps its id in file. visit() posts a visitor comment on that file through the test server's
 * visitor endpoint and returns the comment's id, which the API calls need. Rows are read newest
 * first through row(). The last test follows the dashboard's comment count and unread badge as
 * comments are approved.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.webService.API;
import com.norsabex.app.webService.RestAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CommentsTest extends AppTest {

    private HomeActivity home;
    /**
     * The shared file's id from start(); visit() uses it, so start() must run first in every test.
     */
    private int file;

    @Test
    public void listsVisitorCommentsWithApproveOnlyOnNewOnesAndPullReloads() throws IOException {
        start();
        visit("Sara", "Nice <b>song</b>");
        int ali = visit("Ali", "Thanks");
        API api = RestAdapter.createAPI();
        // "active" approves the second visitor's comment before the page opens, and
        // "replay_comment" posts the owner's reply to it.
        api.commentQuery("active", ali, "", G.getToken(), G.getSerial()).execute();
        api.commentQuery("replay_comment", ali, "You are welcome", G.getToken(), G.getSerial()).execute();
        // A 12 by 9 profile picture gives the reply row's avatar an image to load.
        api.uploadPrfole(MultipartBody.Part.createFormData("file", "me.png", RequestBody.create(MediaType.parse("image/png"), png())),
                G.getToken(), G.getSerial()).execute();
        click(home, "comments");

        RecyclerView list = home.findViewById(R.id.rcList);
        // Newest first: position 0 is the owner's reply, 1 the approved comment and 2 the first
        // comment, which is still unapproved.
        assertEquals(3, list.getAdapter().getItemCount());
        ImageView avatar = row(0).findViewById(R.id.imgAvatar);
        // Polls up to 20 times at 250 ms until the image loader has set a BitmapDrawable; pixel
        // 2,2 lies inside the 12 by 9 picture.
        for (int i = 0; i < 20 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) later(250);
        assertEquals(0xFF3366CC, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(2, 2));
        assertTrue(texts(row(0)).containsAll(List.of("Test User", "پاسخ", "پاسخ به Ali - song", "You are welcome")));
        assertTrue(texts(row(1)).containsAll(List.of("Ali", "نظر", "song", "Thanks")));
        // relActive holds the approve control and is hidden once a comment is approved; only the
        // unapproved comment at position 2 shows it.
        assertEquals(View.GONE, row(1).findViewById(R.id.relActive).getVisibility());
        List<String> fresh = texts(row(2));
        // The markup in the comment is shown as literal text.
        assertTrue(fresh.containsAll(List.of("Sara", "نظر", "song", "Nice <b>song</b>")));
        // The row's second text is the comment time, four-digit year first, then month, day, hour
        // and minute.
        assertTrue(fresh.get(1).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.relActive).getVisibility());

        visit("Reza", "Late one");
        pull(home.findViewById(R.id.pullToRefresh));
        assertEquals(4, list.getAdapter().getItemCount());
        // A comment posted after the page opened appears only after pull-to-refresh, and then at
        // the top.
        assertTrue(texts(row(0)).contains("Late one"));
    }

    @Test
    public void approveEditReplyAndRemoveEachChangeTheRow() throws IOException {
        start();
        visit("Sara", "First");
        click(home, "comments");

        row(0).findViewById(R.id.linActive).performClick();
        settle();
        assertEquals("نظر تایید شد", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(0).findViewById(R.id.relActive).getVisibility());

        row(0).findViewById(R.id.linEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.edtMessage);
        assertEquals("First", text.getText().toString());
        // An empty text keeps the dialog open with a warning toast; only a non-empty text closes
        // it.
        text.setText("");
        press(dialog, R.id.txtBtnSuccess);
        assertEquals("متن نظر وارد نشده است", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        text.setText("Edited");
        press(dialog, R.id.txtBtnSuccess);
        assertEquals("نظر ویرایش شد", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(texts(row(0)).contains("Edited"));

        row(0).findViewById(R.id.linReplay).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtMessage)).setText("Thank you");
        press(dialog, R.id.txtBtnSuccess);
        assertEquals("پاسخ شما ثبت شد", ShadowToast.getTextOfLatestToast());
        // The reply is added as a new row at the top, which pushes the edited comment to position
        // 1.
        assertTrue(texts(row(0)).containsAll(List.of("Test User", "پاسخ", "Thank you")));
        assertTrue(texts(row(1)).contains("Edited"));

        row(1).findViewById(R.id.linRemove).performClick();
        // Cancelling the remove dialog keeps both rows.
        press(ShadowDialog.getLatestDialog(), R.id.txtBtnCancel);
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rcList)).getAdapter().getItemCount());
        row(1).findViewById(R.id.linRemove).performClick();
        press(ShadowDialog.getLatestDialog(), R.id.txtBtnSuccess);
        assertEquals("نظر حذف شد", ShadowToast.getTextOfLatestToast());
        // The count goes from 2 to 0, so removing the comment also takes the reply to it off the
        // list.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rcList)).getAdapter().getItemCount());
    }

    @Test
    public void dashboardCountAndUnreadBadgeFollowTheComments() throws IOException {
        start();
        visit("Sara", "One");
        visit("Ali", "Two");
        // Pulling refreshes the dashboard so that the two comments posted after sign-in reach the
        // count and the badge.
        pull(home.findViewById(R.id.pullToRefresh));
        TextView badge = home.findViewById(R.id.txtNotCount);
        assertEquals("2", ((TextView) home.findViewById(R.id.txtCountComment)).getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        click(home, "comments");
        row(0).findViewById(R.id.linActive).performClick();
        settle();
        click(home, "home");
        assertEquals("2", ((TextView) home.findViewById(R.id.txtCountComment)).getText().toString());
        // Approving one comment leaves the total at 2 and drops the badge to 1, so the badge
        // counts only unapproved comments.
        assertEquals("1", badge.getText().toString());

        click(home, "comments");
        // row(1) is the older comment, the one not yet approved; approving it leaves nothing
        // unapproved and hides the badge.
        row(1).findViewById(R.id.linActive).performClick();
        settle();
        click(home, "home");
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** Signs in and shares a file of the user's, which visitors then comment on. */
    private void start() throws IOException {
        home = signIn();
        API api = RestAdapter.createAPI();
        // The server returns file_id as a string, which is parsed to int.
        file = Integer.parseInt(api.uploadFile(MultipartBody.Part.createFormData("file", "song.mp3",
                RequestBody.create(MediaType.parse("audio/mpeg"), new byte[100])), 0, G.getToken(), G.getSerial()).execute().body().file_id);
        api.fileQuery("share", file, "1", G.getToken(), G.getSerial()).execute();
    }

    /** A visitor's comment through the service's visitor endpoint; its id. */
    private int visit(String name, String text) throws IOException {
        // The name is appended without encoding and the text is URL-encoded, so a name must be
        // safe in a query as it stands.
        String query = "visitor/comment?file=" + file + "&name=" + name + "&text=" + URLEncoder.encode(text, "UTF-8");
        try (Scanner in = new Scanner(new URL(server.url() + query).openStream(), "UTF-8")) {
            String answer = in.useDelimiter("\\A").next();
            // The \A delimiter makes next() return the whole body. The greedy leading .* makes the
            // regex keep the digits after the last "id": on the first line, so a body such as
            // {"status":1,"id":42} yields 42.
            return Integer.parseInt(answer.replaceAll(".*\"id\":(\\d+).*", "$1"));
        }
    }

    private View row(int position) {
        RecyclerView list = home.findViewById(R.id.rcList);
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(12, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 12; x++) for (int y = 0; y < 9; y++) image.setRGB(x, y, 0x3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
