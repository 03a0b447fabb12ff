/*
 * Checks the tickets screen. start signs in, files two tickets through the API and opens the
 * screen from the drawer. The list shows the tickets newest first, with date, category and
 * message, plus remove and reply actions. Reply opens the conversation in SupportActivity; remove
 * asks first, and only the confirm button deletes the ticket on the server. row scrolls to a
 * position and settles before asking the RecyclerView for its holder, because only laid-out rows
 * have one.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.activity.SupportActivity;
import com.norsabex.app.webService.RestAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

public class SupportTest extends AppTest {

    /**
     * Set by start and read by list and row.
     */
    private HomeActivity home;

    @Test
    public void listsTheTicketsAndAnswerOpensTheConversation() throws IOException {
        start();
        // Only the two tickets filed by start are listed.
        assertEquals(2, list().getAdapter().getItemCount());
        List<String> first = texts(row(0));
        assertTrue(first.containsAll(List.of("Refund", "مدیریت", "I want my money back")));
        // A row's second text is its date, in year/month/day hour:minute form.
        assertTrue(first.get(1).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertTrue(texts(row(1)).containsAll(List.of("Spam file", "گزارش تخلف")));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.linRemove).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.linReplay).getVisibility());

        row(1).findViewById(R.id.linReplay).performClick();
        SupportActivity conversation = next();
        // The conversation title prefixes the ticket title, and its list holds the ticket's first
        // message.
        assertEquals("پیام: Spam file", ((TextView) conversation.findViewById(R.id.txtAcTitle)).getText().toString());
        assertTrue(texts(conversation.findViewById(R.id.rcList)).contains("This file is spam"));
    }

    @Test
    public void removeAsksAndYesRemovesTheTicket() throws IOException {
        start();
        row(0).findViewById(R.id.linRemove).performClick();
        // Cancel closes the dialog and leaves both tickets on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtBtnCancel).performClick();
        settle();
        assertEquals(2, server.tickets().size());
        row(0).findViewById(R.id.linRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtBtnSuccess).performClick();
        settle();
        // Confirming removes the top row, the Refund ticket, so Spam file moves to the first row.
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(texts(row(0)).contains("Spam file"));
        assertEquals(1, server.tickets().size());
    }

    /** Signs in with two tickets, the newer first, and opens the tickets screen from the drawer. */
    private void start() throws IOException {
        home = signIn();
        RestAdapter.createAPI().sendSupport("گزارش تخلف", "Spam file", "Sara", "", "", "This file is spam", G.getToken(), G.getSerial()).execute();
        RestAdapter.createAPI().sendSupport("مدیریت", "Refund", "Sara", "", "", "I want my money back", G.getToken(), G.getSerial()).execute();
        click(home, "support");
    }

    private RecyclerView list() {
        return home.findViewById(R.id.rcList);
    }

    private View row(int position) {
        list().scrollToPosition(position);
        settle();
        // The holder is null when the position is out of range or not laid out, and the call then
        // throws.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }
}
