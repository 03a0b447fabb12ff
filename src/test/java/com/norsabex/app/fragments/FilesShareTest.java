/*
 * Covers the shared-files page of HomeActivity using FilesTest's static helpers: upload and share
 * seed files through the API, and list, chips, page and act read and drive the page. One test
 * checks that only shared files appear, ten to a page and newest first. In that test,
 * pull-to-refresh returns to page 1, and a page change made offline still ends with the progress
 * view hidden. The other test runs each row action and checks the list that results.
 */
package com.norsabex.app.fragments;

import static com.norsabex.app.fragments.FilesTest.act;
import static com.norsabex.app.fragments.FilesTest.chips;
import static com.norsabex.app.fragments.FilesTest.list;
import static com.norsabex.app.fragments.FilesTest.page;
import static com.norsabex.app.fragments.FilesTest.share;
import static com.norsabex.app.fragments.FilesTest.upload;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class FilesShareTest extends AppTest {

    private HomeActivity home;

    /**
     * Reads a laid-out child row, so row is an index among the views on screen.
     */
    private String title(int row) {
        return ((TextView) list(home).getChildAt(row).findViewById(R.id.txtTitle)).getText().toString();
    }

    private void yes(Dialog dialog) {
        dialog.findViewById(R.id.txtBtnSuccess).performClick();
        settle();
    }

    @Test
    public void onlySharedFilesAreListedAPageAtATime() throws Exception {
        home = signIn();
        List<Integer> ids = upload("c1.txt", "c2.txt", "c3.txt", "c4.txt", "c5.txt", "c6.txt", "c7.txt", "c8.txt",
                "c9.txt", "c10.txt", "c11.txt", "private.txt");
        // The first eleven ids are shared and private.txt is not, so the page holds 11 files: 10
        // on page 1 and 1 on page 2.
        for (int id : ids.subList(0, 11)) share(id);

        click(home, "filesshare");
        assertEquals("فایل های اشتراک گذاری من", ((TextView) home.findViewById(R.id.txtTitr)).getText().toString());
        assertEquals(10, list(home).getAdapter().getItemCount());
        // Newest first, so page 1 starts at c11 and page 2 holds only c1; titles are shown without
        // the .txt extension.
        assertEquals("c11", title(0));
        assertEquals(Arrays.asList("[1]", "2"), chips(home));
        page(home, 1);
        settle();
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertEquals("c1", title(0));
        assertEquals(Arrays.asList("1", "[2]"), chips(home));
        pull(home.findViewById(R.id.pullToRefresh));
        assertEquals("c11", title(0));
        assertEquals(Arrays.asList("[1]", "2"), chips(home));

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page change must still end with linProgress hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        page(home, 1);
        settle();
        assertEquals(View.GONE, home.findViewById(R.id.linProgress).getVisibility());
    }

    @Test
    public void rowActionsActOnThisList() throws Exception {
        home = signIn();
        List<Integer> ids = upload("d1.txt", "d2.txt", "d3.txt");
        for (int id : ids) share(id);
        click(home, "filesshare");

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here opens its address
        act(home, 0, R.id.linShowFile);
        // With checkActivities on, an intent that no activity handles is not started, and the
        // screen shows this toast instead.
        assertEquals("برنامه ای برای باز کردن این فایل وجود ندارد", ShadowToast.getTextOfLatestToast());

        yes(act(home, 0, R.id.linRemove));
        assertEquals("فایل حذف شد", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(home).getAdapter().getItemCount());
        // Removing d3, the newest, leaves d2 at the top.
        assertEquals("d2", title(0));

        Dialog ask = act(home, 0, R.id.linPassword);
        ((EditText) ask.findViewById(R.id.edtFolderName)).setText("pw34");
        yes(ask);
        assertEquals("رمز فایل ثبت شد", ShadowToast.getTextOfLatestToast());
        ask = act(home, 0, R.id.linPassword);
        // Reopening the password dialog shows the password just saved.
        assertEquals("pw34", ((EditText) ask.findViewById(R.id.edtFolderName)).getText().toString());
        ask.dismiss();

        ask = act(home, 0, R.id.linShare);
        assertEquals("آیا مایل به لغو اشتراک گزاری هستید؟", ((TextView) ask.findViewById(R.id.txtContent)).getText().toString());
        // Unsharing removes the row from this page straight away, since only shared files are
        // listed here.
        yes(ask);
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertEquals("d1", title(0));
        yes(act(home, 0, R.id.linShare));
        TextView alert = home.findViewById(R.id.txtAlert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        // Unsharing the last file empties the list, and txtAlert shows the empty-list message.
        assertEquals("فایل اشتراک گذاری شده ای وجود ندارد", alert.getText().toString());
    }
}
