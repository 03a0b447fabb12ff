/*
 * Opens the about and rules pages from the navigation view. It checks that the Page fragment shows
 * the title and text served for each page with HTML tags such as p removed, that a pull fills
 * cleared views again, and that choosing another page updates the same views.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norsabex.app.AppTest;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class PageTest extends AppTest {

    /**
     * Looks views up in whichever fragment is current at the time of the call, so each call sees
     * the page shown then.
     */
    private static TextView view(int id) {
        return HomeActivity.currentFragment.getView().findViewById(id);
    }

    @Test
    public void aboutShowsItsPageFromTheServiceAndPullReloadsIt() {
        HomeActivity home = signIn();
        click(home.findViewById(R.id.navigation), "about");
        assertEquals(Page.class, HomeActivity.currentFragment.getClass());
        JustifiedTextView content = (JustifiedTextView) view(R.id.txtContentNew);
        assertEquals("درباره ما", view(R.id.txtTitle).getText().toString());
        assertTrue(content.getText().toString().startsWith("نورسابکس سرویس میزبانی فایل است: فایل های خود را آپلود کنید"));
        assertTrue(content.getText().toString().contains("پشتیبانی از طریق تیکت در برنامه پاسخ می دهد."));
        assertFalse(content.getText().toString().contains("<p>"));

        // Blanking both views first proves the pull wrote them again.
        view(R.id.txtTitle).setText("");
        content.setText("");
        pull(home.findViewById(R.id.pullToRefresh));
        assertEquals("درباره ما", view(R.id.txtTitle).getText().toString());
        assertTrue(content.getText().toString().startsWith("نورسابکس سرویس میزبانی فایل است"));
    }

    @Test
    public void rulesShowTheRulesPageAndAboutThenReplacesIt() {
        HomeActivity home = signIn();
        click(home.findViewById(R.id.navigation), "ruls");
        assertEquals(Page.class, HomeActivity.currentFragment.getClass());
        assertEquals("قوانین و مقررات", view(R.id.txtTitle).getText().toString());
        assertTrue(view(R.id.txtContentNew).getText().toString().startsWith("۱. آپلود فایل های غیرقانونی"));

        // Choosing about while rules is shown puts the about title and text into the current
        // page's views.
        click(home.findViewById(R.id.navigation), "about");
        assertEquals("درباره ما", view(R.id.txtTitle).getText().toString());
        assertTrue(view(R.id.txtContentNew).getText().toString().startsWith("نورسابکس سرویس میزبانی فایل است"));
    }
}
