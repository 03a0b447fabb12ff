/*
 * Exercises the profile form in HomeActivity. One test edits the website and biography, toggles
 * the three checkboxes and saves. It then leaves for the home page and reopens the form to see the
 * saved values reloaded. The other feeds a picked image through the activity-result path and
 * follows it to the avatar view, the server's profile record, G.USER_AVATAR and the header avatar.
 * BOXES fixes the order in which boxes() writes each box as 1 or 0.
 */
package com.norsabex.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsabex.app.AppTest;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.webService.RestAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class ChangeProfileTest extends AppTest {

    private static final int[] BOXES = {R.id.checkedShowProfile, R.id.checkedFavorits, R.id.checkedTabadol};
    private HomeActivity home;

    @Test
    public void savesWebsiteBiographyAndBoxesWhichComeBackAfterAReload() {
        home = signIn();
        click(home, "change_profile");
        assertEquals("", text(R.id.edtWebsite));
        // "100" means only checkedShowProfile starts checked for this account.
        assertEquals("100", boxes());
        type(home, R.id.edtWebsite, "https://sara.example");
        type(home, R.id.edtBiography, "I share music");
        // Each click toggles its box, so "100" should come back as "011" after the reload.
        for (int id : BOXES) home.findViewById(id).performClick();
        home.findViewById(R.id.txtSaveSetting).performClick();
        settle();
        assertEquals("پروفایل ذخیره شد", ShadowToast.getTextOfLatestToast());

        // Going home and back reopens the form, so the values read next are loaded again, not left
        // over on screen.
        click(home, "home");
        click(home, "change_profile");
        assertEquals("https://sara.example", text(R.id.edtWebsite));
        assertEquals("I share music", text(R.id.edtBiography));
        assertEquals("011", boxes());
    }

    @Test
    public void thePickedImageBecomesTheAvatar() throws IOException {
        home = signIn();
        click(home, "change_profile");
        home.findViewById(R.id.btnImage).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        // The started intent is a chooser; the real pick intent is carried in its EXTRA_INTENT
        // extra.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A 31 by 17 image of a single colour makes both its size and any pixel checkable after
        // decoding and after the round trip through the server.
        BufferedImage image = new BufferedImage(31, 17, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 31; x++) for (int y = 0; y < 17; y++) image.setRGB(x, y, 0x3366CC);
        File picked = new File(home.getCacheDir(), "me.png");
        ImageIO.write(image, "png", picked);
        // The result is delivered against the chooser intent that was started, with the file's Uri
        // as its data.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        Bitmap shown = shown(home.findViewById(R.id.imgAvatar));
        assertEquals(31, shown.getWidth());
        assertEquals(0xFF3366CC, shown.getPixel(5, 5));

        String avatar = RestAdapter.createAPI().getProfileSetting(G.getToken(), G.getSerial()).execute().body().avatar;
        BufferedImage served = ImageIO.read(new URL(avatar));
        assertEquals(17, served.getHeight());
        // Pixel 30,16 is the far corner of the 31 by 17 image; masking with 0xFFFFFF drops the
        // alpha byte so only the colour is compared.
        assertEquals(0x3366CC, served.getRGB(30, 16) & 0xFFFFFF);
        click(home, "home");
        assertEquals(avatar, G.USER_AVATAR);
        // the header's avatar is our 31x17 image, scaled to fit its view
        assertTrue(shadowOf(shown(HomeActivity.imgAvatar)).getDescription().contains("width 31 and height 17"));
        click(home, "change_profile");
        assertEquals(0xFF3366CC, shown(home.findViewById(R.id.imgAvatar)).getPixel(5, 5));
    }

    /** The bitmap that the image loader put into this view, once it has. */
    private Bitmap shown(ImageView view) {
        // Polls up to 20 times at 250 ms, 5 seconds in all, until the drawable's string form names
        // PicassoDrawable; the loop ends after the 20th try either way.
        for (int i = 0; i < 20 && !String.valueOf(view.getDrawable()).contains("PicassoDrawable"); i++) later(250);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private String boxes() {
        StringBuilder out = new StringBuilder();
        // Writes one digit per box in BOXES order, for example "100" when only the first box is
        // checked.
        for (int id : BOXES) out.append(((CheckBox) home.findViewById(id)).isChecked() ? 1 : 0);
        return out.toString();
    }
}
