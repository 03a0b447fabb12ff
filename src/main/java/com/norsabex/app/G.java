/*
 * Application subclass that, on start, fills static state the rest of the app reads: the app
 * context, a layout inflater, the private preference store, four asset typefaces keyed by name,
 * and the device's Android ID. Its static helpers use that state: login fields are written to and
 * read back from the preference store under the MOBILE, TOKEN, NAME and FAMILY keys, the styled
 * toasts take their font from fontList, and the clipboard helper uses the stored context. These
 * helpers read fields set in onCreate, so they work only after the application has been created.
 * Other helpers convert dp and px, read screen metrics, start activities and format today's date
 * in the Persian calendar.
 */
package com.norsabex.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.pushpole.sdk.PushPole;
import com.norsabex.app.model.Price;
import com.norsabex.app.utils.PersianDate;
import com.norsabex.app.utils.PersianDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class G extends MultiDexApplication {

    public static final String MyPref = "userData";
    /**
     * Computed once, when the class is first loaded.
     */
    public static final String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static int ACTIVE_FOLDER_PARENT = 0;
    public static String ACTIVE_FOLDER_TITLE = "پوشه اصلی";
    public static String USER_AVATAR_DEFAULT = "https://app.example/assets/images/mobavatar.png";
    public static String USER_AVATAR = "https://app.example/assets/images/mobavatar.png";
    /** The captcha image's address, a setting: runs and tests point it at this machine. */
    public static String CAPTCHA_URL = "https://captcha-host.example/mobcapcha/";
    public static String SERIAL_NUMBER;
    public static int ACTIVE_FOLDER = 0;
    public static boolean CHECK_STATUS = false;
    public static Context context;
    public static Typeface persianFont;
    public static LayoutInflater inflater;
    public static Activity thisActivity;
    public static SharedPreferences shPref;
    public static SQLiteDatabase database;
    public static String rootData;
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class.
     */
    public static final Handler HANDLER = new Handler();
    public static String DATABASE_PATH;
    public static Boolean network = false;
    public static String LOG_TAG = "opino_log";

    public static List<Price> categoriesList = new ArrayList<>();
    /**
     * Filled in onCreate under four keys; the toast helpers look up "shabnam_persian" here.
     */
    public static Map<String, Typeface> fontList = new HashMap<String, Typeface>();


    /**
     * These four strings are preference keys, not values: setLogin, setLogout and the getters all
     * read and write shPref under them.
     */
    public static String MOBILE = "mobile";
    public static String TOKEN = "token";
    public static String NAME = "name";
    public static String FAMILY = "family";
    /**
     * Overwritten as a side effect of every getToken call.
     */
    public static String TOKEN_VALUE = "";
    public static String USER_NOTI_KEY = "";
    public static Boolean USER_VIP = false;
    /**
     * 1000 * 60 * 3 = 180000 ms, three minutes; the start delay below is 10000 ms.
     */
    public static int PRICE_DELAY = 1000 * 60 * 3; // milliseconds
    public static int PRICE_START_DELAY = 1000 * 10; // milliseconds


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because the inflater, copyToClipboard, the toasts and readSerialNumber
        // all go through this static context.
        context = getApplicationContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shPref = getSharedPreferences(MyPref, MODE_PRIVATE);

        fontList.put("shabnam_latin", Typeface.createFromAsset(context.getAssets(), "font/shabnam.ttf"));
        fontList.put("shabnam_persian", Typeface.createFromAsset(context.getAssets(), "font/shabnam-fd.ttf"));
        fontList.put("sans", Typeface.createFromAsset(context.getAssets(), "font/sans.ttf"));
        fontList.put("icon", Typeface.createFromAsset(context.getAssets(), "font/icon.ttf"));

        // Runs after context is assigned, because readSerialNumber reads G.context.
        SERIAL_NUMBER = readSerialNumber();

        boolean isRunInDebugMode = true;
        PushPole.initialize(this, isRunInDebugMode);
    }

    /**
     * Returns a value in the inclusive range min..max: for min 1 and max 6, nextInt(6) yields 0..5
     * and adding 1 gives 1..6. max must be at least min, or nextInt throws on a bound of zero or
     * less.
     */
    public static int getRandomNumber(int min, int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    public static void copyToClipboard(String strSource) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", strSource);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Reads the device's Android ID from secure settings; onCreate caches it in SERIAL_NUMBER, and
     * getSerial returns that cached value, which is null until onCreate runs.
     */
    public String readSerialNumber() {
        return Settings.Secure.getString(G.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Dividing by 1000.0 then casting truncates toward zero, so 1234567 ms becomes 1234 seconds.
     */
    public static Long getSecondeTime() {
        return (long) (Calendar.getInstance().getTimeInMillis() / 1000.0);
    }

    /**
     * Returns widthPixels and heightPixels under fixed keys, with "screenDensity" left at 0; a
     * null activity skips the metrics call, and any exception makes the method return null instead
     * of the map.
     */
    public static Map<String, Integer> deriveMetrics(Activity activity) {
        Map<String, Integer> mp = new HashMap<>();
        mp.put("screenWidth", 0);
        mp.put("screenHeight", 0);
        mp.put("screenDensity", 0);
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            if (activity != null) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }
            mp.put("screenWidth", displaymetrics.widthPixels);
            mp.put("screenHeight", displaymetrics.heightPixels);
            return mp;
        } catch (Exception er) {
            er.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0.0F if reading the display metrics throws.
     */
    public static float getDensity(Activity activity) {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            if (activity != null) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }
            return displaymetrics.density;
        } catch (Exception er) {
            er.printStackTrace();
        }
        return 0.0F;
    }


    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's "status_bar_height" dimension by name; an id of 0 means it was
        // not found, and the method then returns 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int dpToPx(int dp, Context context) {
        // Scales by xdpi divided by 160: with xdpi 320 the factor is 2.0, so 10 dp gives 20 px,
        // rounded to the nearest int.
        float px = dp * (context.getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public static int dpToPx(int dp, Activity activity) {
        float px = dp * (activity.getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * The inverse of dpToPx: with xdpi 480 the factor is 3.0, so 30 px gives 10 dp.
     */
    public static int pxToDp(int px, Activity activity) {
        float dp = px / (activity.getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(dp);
    }

    public static void openActivity(Activity thisActivity, Class<?> activityClass, Boolean finish) {
        Intent intent = new Intent(thisActivity, activityClass);
        thisActivity.startActivity(intent);
        // The new activity is started before the current one finishes; finish is unboxed, so
        // passing null throws.
        if (finish) {
            thisActivity.finish();
        }
    }

    public static void ToastCustomRed(Context con, String msg) {
        Toast toast = Toast.makeText(G.context, msg, Toast.LENGTH_LONG);

        // Any exception while styling is swallowed, and the toast is still shown with its default
        // look.
        try {
            View toastView = toast.getView(); //This'll return the default View of the Toast.

            /* And now you can get the TextView of the default View of the Toast. */


            toastView.setBackgroundResource(R.drawable.custom_toast_red);

            TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
            toastMessage.setTypeface(fontList.get("shabnam_persian"));
            toastMessage.setTextColor(Color.parseColor("#ffffff"));
            toastMessage.setTextSize(12);
            toastMessage.setGravity(Gravity.CENTER);


        } catch (Exception ex) {

        }
        toast.show();
    }

    /**
     * Same as ToastCustomRed except for the custom_toast background.
     */
    public static void ToastCustomGreen(Context con, String msg) {
        Toast toast = Toast.makeText(G.context, msg, Toast.LENGTH_LONG);

        try {
            View toastView = toast.getView(); //This'll return the default View of the Toast.

            /* And now you can get the TextView of the default View of the Toast. */


            toastView.setBackgroundResource(R.drawable.custom_toast);

            TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
            toastMessage.setTypeface(fontList.get("shabnam_persian"));
            toastMessage.setTextColor(Color.parseColor("#ffffff"));
            toastMessage.setTextSize(12);
            toastMessage.setGravity(Gravity.CENTER);


        } catch (Exception ex) {

        }
        toast.show();

    }

    public static String getSerial() {
        return SERIAL_NUMBER;
    }

    /**
     * apply writes asynchronously, but the in-memory preferences change at once, so getToken and
     * isLogin see the new values right away.
     */
    public static void setLogin(String mobile, String token, String name, String family) {
        SharedPreferences.Editor editor = shPref.edit();
        editor.putString(MOBILE, mobile);
        editor.putString(TOKEN, token);
        editor.putString(NAME, name);
        editor.putString(FAMILY, family);
        editor.apply();
    }

    /**
     * Writes empty strings rather than removing the keys, so getToken returns "" and isLogin
     * returns false.
     */
    public static void setLogout() {
        SharedPreferences.Editor editor = shPref.edit();
        editor.putString(MOBILE, "");
        editor.putString(TOKEN, "");
        editor.putString(NAME, "");
        editor.putString(FAMILY, "");
        editor.apply();
    }

    public static boolean isLogin() {
        // Counts as logged in only when the stored token is longer than two characters, so "abc"
        // passes and "" fails.
        return getToken().length() > 2;
    }

    public static String getMobile() {
        // Returns "" when the key is missing or its stored value is null, so callers never get
        // null.
        String mobile = "";
        if (shPref.contains(MOBILE)) {
            mobile = shPref.getString(MOBILE, null);
        }
        if (mobile != null) return mobile;
        return "";
    }

    public static String getToken() {
        // Reset before reading, so a missing key leaves "" and not a token from an earlier call.
        TOKEN_VALUE = "";
        if (shPref.contains(TOKEN)) {
            TOKEN_VALUE = shPref.getString(TOKEN, null);
        }
        if (TOKEN_VALUE == null) {
            TOKEN_VALUE = "";
        }
        return TOKEN_VALUE;

    }

    public static String getName() {
        String name = "";
        if (shPref.contains(NAME)) {
            name = shPref.getString(NAME, null);
        }
        if (name != null) return name;
        return "";
    }

    public static String getFamily() {
        String family = "";
        if (shPref.contains(FAMILY)) {
            family = shPref.getString(FAMILY, null);
        }
        if (family != null) return family;
        return "";
    }


    /**
     * Formats today's date with the fixed pattern "Y/m/d"; the overload below takes the pattern
     * from the caller.
     */
    public static String getDatePersian() {
        PersianDate pDate = new PersianDate();
        PersianDateFormat pFormat = new PersianDateFormat("Y/m/d");
        return pFormat.format(pDate);
    }

    public static String getDatePersian(String format) {
        PersianDate pDate = new PersianDate();
        PersianDateFormat pFormat = new PersianDateFormat(format);
        return pFormat.format(pDate);
    }

}
