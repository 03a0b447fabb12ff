/*
 * Opens the space screen and checks its four package rows: title, price and feature text, plus
 * each row's background, price background and price colour. Tapping buy starts a view intent for
 * the purchase page, and a pull fills a cleared title again.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A 1200dp-tall screen lets the list lay out all four rows, so getChildCount sees every package.
 */
@Config(qualifiers = "h1200dp")
public class SpaceTest extends AppTest {

    @Test
    public void packagesShowWithTheirLevelsAndBuyOpensThePurchaseAddress() {
        HomeActivity home = signIn();
        click(home.findViewById(R.id.navigation), "space");
        ViewGroup list = HomeActivity.currentFragment.getView().findViewById(R.id.rcList);
        assertEquals(4, list.getChildCount());
        assertEquals(Arrays.asList("برنزی", "50,000 تومان", "10 گیگ فضا آپلود فایل تا حجم 2 گیگ", "خرید"),
                texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("الماس", "350,000 تومان", "250 گیگ فضا آپلود فایل تا حجم 2 گیگ", "خرید"),
                texts(list.getChildAt(3)));
        int[] backs = {R.drawable.bg_pakage_1, R.drawable.bg_pakage_2, R.drawable.bg_pakage_3, R.drawable.bg_pakage_4};
        int[] prices = {R.drawable.bg_pakage_price_1, R.drawable.bg_pakage_price_2, R.drawable.bg_pakage_price_3, R.drawable.bg_pakage_price_4};
        // The second and fourth rows share the same price colour.
        String[] colours = {"#29839f", "#934bef", "#b35971", "#934bef"};
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            TextView price = row.findViewById(R.id.txtPrice);
            // Robolectric's shadow reports the drawable resource each background was built from.
            assertEquals(backs[i], shadowOf(row.getBackground()).getCreatedFromResId());
            assertEquals(prices[i], shadowOf(price.getBackground()).getCreatedFromResId());
            assertEquals(Color.parseColor(colours[i]), price.getCurrentTextColor());
        }

        list.getChildAt(1).findViewById(R.id.txtBuy).performClick();
        Intent buy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // Buy on the second row, index 1, yields an address built from the token followed by 2.
        assertEquals("https://cloud-portal-alt.example/pakages/" + G.getToken() + "/2", buy.getDataString());

        ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).setText("");
        // The pull rebinds the list from the server, restoring the cleared title.
        pull(home.findViewById(R.id.pullToRefresh));
        assertEquals("برنزی", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
    }
}
