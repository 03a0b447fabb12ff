/*
 * Binds adapters outside any screen. Each test signs in to get a HomeActivity context and feeds an
 * adapter model objects built by hand. It then lays the adapter out in a detached RecyclerView, or
 * instantiates pages into a plain FrameLayout, and reads what was bound. The checks cover the text
 * each row shows, the colours and backgrounds chosen per item, and the ACTION_VIEW intent a tap
 * starts, or the absence of any intent.
 */
package com.norsabex.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.model.Pakage;
import com.norsabex.app.model.Price;
import com.norsabex.app.model.SliderItem;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

/** The adapters that no screen of the app uses yet, bound as a list would bind them. */
public class SpareAdaptersTest extends AppTest {

    /**
     * The RecyclerView belongs to no window, so measure and layout are run by hand at 480 by 2000
     * pixels. Only after layout does it have child views. The height is enough for every row of
     * these short lists to be bound, so getChildAt(i) matches adapter position i.
     */
    private static RecyclerView show(HomeActivity home, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Only title and code are set; every other field keeps its default.
     */
    private static Pakage pakage(String title, String code) {
        Pakage p = new Pakage();
        p.title = title;
        p.code = code;
        return p;
    }

    @Test
    public void pakageRowsShowTheirTitleAndBuyOpensTheirAddress() {
        HomeActivity home = signIn();
        RecyclerView list = show(home, new AdapterPakageList(Arrays.asList(pakage("Silver", "s-50"), pakage(null, "x")), home));
        assertEquals(2, list.getChildCount());
        assertEquals("Silver", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        // A null title binds as an empty string instead of failing.
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
        list.getChildAt(0).findViewById(R.id.txtBuy).performClick();
        Intent buy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // The buy address is the fixed prefix followed by the signed-in token and then the package
        // code.
        assertEquals("https://cloud-portal.example/pakages/" + G.getToken() + "/s-50", buy.getDataString());
        list.getChildAt(1).findViewById(R.id.txtBuy).performClick();
        // Tapping buy on the second package, the one with the null title, starts no activity, so
        // the next started activity is null.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * In the rows below, titr 1 marks a heading; t is the title, p the price text and dt the
     * trend: "1", "-1" or "0".
     */
    private static Price price(int titr, String t, String p, String dt) {
        Price price = new Price();
        price.titr = titr;
        price.t = t;
        price.p = p;
        price.dt = dt;
        return price;
    }

    @Test
    public void priceRowsOfEachLayoutShowTrendColoursAndHeadings() {
        HomeActivity home = signIn();
        // minimal takes the values 0, 1 and 2, and each value binds the same four prices in one of
        // the adapter's three layouts.
        for (int minimal = 0; minimal < 3; minimal++) {
            // The list is one heading followed by a rising, a falling and a flat price. The
            // colours array below gives the expected price colour in that same order.
            RecyclerView list = show(home, new AdapterPriceList(Arrays.asList(price(1, "Coins", "", "0"),
                    price(0, "Gold", "1,200", "1"), price(0, "Silver", "80", "-1"), price(0, "Dollar", "60", "0")), home, minimal));
            assertEquals(4, list.getChildCount());
            View heading = list.getChildAt(0);
            TextView title = heading.findViewById(R.id.txtPriceTitle);
            assertEquals("Coins", title.getText().toString());
            assertEquals(Color.BLACK, title.getCurrentTextColor());
            assertEquals(Gravity.CENTER, title.getGravity());
            assertEquals(View.GONE, heading.findViewById(R.id.txtPrice).getVisibility());
            // The height is compared with G.dpToPx(45, home), so the expected pixel value follows
            // the test display's density.
            assertEquals(G.dpToPx(45, home), heading.findViewById(R.id.linBordered).getLayoutParams().height);
            assertEquals(R.drawable.price_home2, shadowOf(heading.findViewById(R.id.linBordered).getBackground()).getCreatedFromResId());
            String[] colours = {"#1ebc61", "#C72C1C", "#FFFFFF"};
            for (int i = 1; i < 4; i++) {
                TextView price = list.getChildAt(i).findViewById(R.id.txtPrice);
                assertEquals(View.VISIBLE, price.getVisibility());
                // colours[i - 1] pairs row 1 (dt "1") with the first colour, row 2 (dt "-1") with
                // the second, and row 3 (dt "0") with white.
                assertEquals(Color.parseColor(colours[i - 1]), price.getCurrentTextColor());
            }
            assertEquals(Arrays.asList("Gold", "1,200"), texts(list.getChildAt(1)));
            // the home layout, then the two mini rows: right-to-left and left-to-right
            ViewGroup cell = (ViewGroup) list.getChildAt(1).findViewById(R.id.txtPrice).getParent();
            // Layout 0 puts the price in a parent that is not a TableRow; layouts 1 and 2 put it
            // inside a TableRow.
            assertEquals(minimal > 0, cell instanceof TableRow);
            if (minimal > 0) {
                // Layout 1 sets right-to-left and layout 2 left-to-right. getRawLayoutDirection
                // reads the value set on the view itself, not the resolved one.
                assertEquals(minimal == 1 ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR,
                        list.getChildAt(1).getRawLayoutDirection());
            }
        }
    }

    private static SliderItem slide(String text, String link) {
        SliderItem item = new SliderItem();
        item.setDescription(text);
        // The image URL is left empty; only each slide's text and link are checked.
        item.setImageUrl("");
        item.setLinkUrl(link);
        return item;
    }

    @Test
    public void slidesShowTheirTextAndOpenTheirLink() {
        HomeActivity home = signIn();
        SliderAdapterExample slider = new SliderAdapterExample(home);
        slider.renewItems(new java.util.ArrayList<>(Arrays.asList(slide("New plans", "https://app.example/plans"), slide("Hello", ""))));
        assertEquals(2, slider.getCount());
        FrameLayout pager = new FrameLayout(home);
        // Each instantiateItem call adds its slide's view to pager, so child 0 and child 1 match
        // positions 0 and 1.
        slider.instantiateItem(pager, 0);
        slider.instantiateItem(pager, 1);
        settle();
        TextView text = pager.getChildAt(0).findViewById(R.id.tv_auto_image_slider);
        assertEquals("New plans", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // Text size is compared in pixels: 16 sp times the display's scaledDensity, within 0.01.
        assertEquals(16 * home.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        pager.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://app.example/plans", open.getDataString());
        assertEquals("Hello", ((TextView) pager.getChildAt(1).findViewById(R.id.tv_auto_image_slider)).getText().toString());
        pager.getChildAt(1).performClick();
        // The second slide's link is empty, so tapping it starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
