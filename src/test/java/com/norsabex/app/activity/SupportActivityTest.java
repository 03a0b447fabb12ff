/*
 * Drives the support conversation screen against the test server. open() seeds a ticket through
 * the REST API, adds a staff answer through the server's staff endpoint, and then reaches the
 * screen the way a user does: from the answer button of the first ticket row on the home screen.
 * Both tests then read rows, toasts and the message field from the field screen. The first test
 * also rebuilds the activity from its saved Bundle and checks that the conversation survives.
 */
package com.norsabex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.webService.RestAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

public class SupportActivityTest extends AppTest {

    /**
     * Set by open() and replaced when the activity is rebuilt; list() and row() always read
     * through it, so they follow the newest instance.
     */
    private SupportActivity screen;

    @Test
    public void showsTheConversationBySenderAndSendsAnAnswer() throws IOException {
        open();
        // At this point there are two messages: the user's opening text at position 0 and the
        // staff answer posted in open() at position 1.
        assertEquals(2, list().getAdapter().getItemCount());
        View mine = row(0), staff = row(1);
        assertTrue(texts(mine).containsAll(java.util.List.of("Sara", "Refund", "I want my money back")));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.linSubject).getVisibility());
        // The two senders differ in name colour, row background and whether the subject strip
        // shows; the staff row below checks the opposite value of each.
        assertEquals(0xFF3F25AD, ((TextView) mine.findViewById(R.id.txtName)).getCurrentTextColor());
        assertEquals(R.drawable.tiket_item_bg, shadowOf(mine.getBackground()).getCreatedFromResId());
        assertTrue(texts(staff).containsAll(java.util.List.of("پشتیبانی نورسابکس", "Send us your receipt")));
        assertEquals(View.GONE, staff.findViewById(R.id.linSubject).getVisibility());
        assertEquals(0xFFFE8866, ((TextView) staff.findViewById(R.id.txtName)).getCurrentTextColor());
        assertEquals(R.drawable.tiket_item_bg2, shadowOf(staff.getBackground()).getCreatedFromResId());

        type(screen, R.id.edtMessage, "Here it is");
        screen.findViewById(R.id.txtSaveSupport).performClick();
        settle();
        assertEquals("پیام شما ثبت شد", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.edtMessage)).getText().toString());
        assertEquals(3, list().getAdapter().getItemCount());
        assertTrue(texts(row(2)).containsAll(java.util.List.of("Sara", "Here it is")));

        Bundle state = new Bundle(); // the app's process ends in the background, then the user returns
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        // Passing 0 and an empty string to supportId before rebuilding stands in for static values
        // lost with the process, so the three rows seen afterwards must come from the saved
        // Bundle.
        SupportActivity.supportId(0, "");
        screen = Robolectric.buildActivity(SupportActivity.class).setup(state).get();
        settle();
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void anEmptyAnswerSendsNothingAndBackCloses() throws IOException {
        open();
        screen.findViewById(R.id.txtSaveSupport).performClick();
        settle();
        assertEquals("متن وارد نشده است", ShadowToast.getTextOfLatestToast());
        // A refresh after the rejected send still finds 2 rows, so the empty answer never reached
        // the server.
        pull(screen.findViewById(R.id.pullToRefresh));
        assertEquals(2, list().getAdapter().getItemCount());
        screen.findViewById(R.id.txtMenu).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A ticket answered by staff, opened from the tickets screen's answer button. */
    private void open() throws IOException {
        HomeActivity home = signIn();
        RestAdapter.createAPI().sendSupport("مدیریت", "Refund", "Sara", "", "", "I want my money back", G.getToken(), G.getSerial()).execute();
        int ticket = RestAdapter.createAPI().getSupports(G.getToken(), G.getSerial()).execute().body().messages.get(0).id;
        // The text is URL-encoded because it contains spaces; opening and closing the stream is
        // enough to send the GET request.
        new URL(server.url() + "staff/answer?ticket=" + ticket + "&text=" + URLEncoder.encode("Send us your receipt", "UTF-8")).openStream().close();
        click(home, "support");
        RecyclerView tickets = home.findViewById(R.id.rcList);
        tickets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linReplay).performClick();
        screen = next();
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.rcList);
    }

    private View row(int position) {
        // Scrolling makes RecyclerView bind the position, and settle() lets layout run; without
        // both, findViewHolderForAdapterPosition can return null for a row that is off screen.
        list().scrollToPosition(position);
        settle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }
}
