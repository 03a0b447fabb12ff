/*
 * Hosts the app's main screen: a toolbar, a right-edge navigation drawer and one container,
 * R.id.fragment_home, into which a single fragment at a time is swapped. Bottom-tab taps, most
 * drawer items and the back key away from home go through clickMenuTab. clickMenuTab caches each
 * fragment in the static fragments map and records the one on screen in currentFragment and
 * currentFragmentName, so repeated taps reuse the same instances. onCreate must set G.thisActivity
 * and run setView before anything touches the static icon views, then shows Home and starts a
 * status request whose reply may open an update dialog or an alert. The class also copies the
 * installed APK for sharing, runs the storage permission prompt and opens a file chooser.
 */
package com.norsabex.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.fragments.ChangePassword;
import com.norsabex.app.fragments.ChangeProfile;
import com.norsabex.app.fragments.Comments;
import com.norsabex.app.fragments.Files;
import com.norsabex.app.fragments.FilesShare;
import com.norsabex.app.fragments.Home;
import com.norsabex.app.fragments.NewSupport;
import com.norsabex.app.fragments.Page;
import com.norsabex.app.fragments.Setting;
import com.norsabex.app.fragments.ShareSetting;
import com.norsabex.app.fragments.Space;
import com.norsabex.app.fragments.Support;
import com.norsabex.app.fragments.Upload;
import com.norsabex.app.utils.RoundImageView;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackStatus;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Many members are static so fragments and helpers can reach them without a reference to the
 * activity; they hold the views of the most recently created instance and are only valid after
 * setView has run.
 */
public class HomeActivity extends AppCompatActivity
{
    /**
     * The status call currently in flight, kept so requestStatus can cancel it before issuing a
     * new one.
     */
    Call<CallbackStatus> callCallbackStatus;

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult handles only this
     * code itself and hands every other code to the superclass.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 3009;
    /**
     * Request codes for startActivityForResult; showFileChooser uses FILE_SELECT_CODE, and both
     * are public so code outside this class can match results against them.
     */
    public static final int FILE_SELECT_CODE = 3020;
    public static final int AVATAR_SELECT_CODE = 5050;
    /**
     * Cache of fragment instances keyed by upper-case names. Being static, it outlives any one
     * activity instance; onCreate resets a fixed set of keys, and clickMenuTab fills a key on
     * first use and reuses that instance afterwards.
     */
    public static Map<String, Fragment> fragments = new HashMap<String, Fragment>();
    public NavigationView navigation;
    //***********************************************************************************
    //======================================================================SetFragment
    public static Fragment currentFragment;
    /**
     * Name of the fragment last chosen through clickMenuTab, compared case-sensitively with each
     * new tag so tapping the tab already shown does nothing. It starts empty and onCreate sets it
     * to home.
     */
    public static String currentFragmentName = "";
    public LinearLayout linSupport, linSetting, linSupportTab, linSettingTab;
    public TextViewIranSansPersian txtMobile, txtName;
    public RecyclerView recFolder;

    public Fragment frame_home;

    /**
     * Static so resetAvatar can reach it; assigned from the drawer header at the end of setView.
     */
    public static RoundImageView imgAvatar;

    /**
     * Reloads the image at G.USER_AVATAR into imgAvatar, scaled to the view's bounds by fit();
     * setView must already have assigned imgAvatar.
     */
    public static void resetAvatar()
    {
        Picasso.with(G.context).load(G.USER_AVATAR).fit().into(imgAvatar);
    }

    /**
     * The three bottom tab icons, static so the static activeTab can restyle them; setView assigns
     * them before its first activeTab call.
     */
    public static TextView txtSettingIcon, txtHomeIcon, txtUploadIcon;

    public Toolbar toolbar;

    /**
     * Makes LanguageCode the JVM default locale and applies it to the context's resources.
     * setLayoutDirection takes the direction from the locale, so a right-to-left language code
     * gives an RTL layout and an English one gives LTR.
     */
    public void setLanguage(Context context, String LanguageCode)
    {
        Locale locale = new Locale(LanguageCode);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;

        configuration.setLayoutDirection(locale);

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            configuration.setLocale(locale);
            context.createConfigurationContext(configuration);
        }
    }

    private Home home;

    /**
     * Order matters here: setContentView before setView's findViewById calls, G.thisActivity
     * before any static helper that reads it, and setView before openFragmentFirst so the
     * container and tab icons exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_home);

        // Sets the resource configuration's layout direction from an English locale, that is
        // left-to-right, before the decor view check below.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            mWakeLock.acquire(60000);
            mWakeLock.release();
        } catch (Exception e) {

        }

        Log.i(G.LOG_TAG, "onCreate");

        // Logs the SDK level, the API 17 constant, the default locale and the decor view's layout
        // direction (0 for LTR, 1 for RTL) under a fixed tag.
        Log.i("98slooog", "" + Build.VERSION.SDK_INT);
        Log.i("98slooog", "" + Build.VERSION_CODES.JELLY_BEAN_MR1);
        Log.i("98slooog", "" + Locale.getDefault());
        Log.i("98slooog", "" + getWindow().getDecorView().getLayoutDirection());

        // The decor view is forced to left-to-right so the layout does not mirror under a
        // right-to-left system locale.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Static helpers such as checkReadExternalStoragePermission and the back-key alert use
        // G.thisActivity; onResume sets it again whenever this activity returns to the front.
        G.thisActivity = this;
        setView();

        if (home == null)
        {
            home = new Home();
        }
        // The first fragment is added to the back stack under the name home, unlike the later
        // swaps made by openFragment.
        openFragmentFirst(home, "home");
        // Resets these keys so fragments cached by an earlier instance of this activity are
        // dropped. Keys first written by clickMenuTab, such as UPLOAD or NEWSUPPORT, are not in
        // this list.
        fragments.put("HOME", home);
        fragments.put("FILES", null);
        fragments.put("PAGE", null);
        fragments.put("FILES_SHARE", null);
        fragments.put("SUPPORT", null);
        fragments.put("RATE", null);
        fragments.put("SETTING", null);
        fragments.put("COMMENTS", null);
        fragments.put("SPACE", null);
        // With the name already home, a later clickMenuTab("home") is ignored until another tab
        // has been chosen.
        currentFragment = home;
        currentFragmentName = "home";

        requestStatus();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        G.thisActivity = this;
    }

    /**
     * Replaces whatever the container holds with fragment, with no animation, and records the
     * transaction on the back stack under name.
     */
    public void openFragmentFirst(Fragment fragment, String name)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_home, fragment);
        transaction.addToBackStack(name);
        transaction.commit();
    }

    /**
     * Same replacement with slide animations but no back-stack entry, and name is not used. Of the
     * four animations, the first two run on this swap and the last two only when a back-stack pop
     * reverses a transaction.
     */
    public void openFragment(Fragment fragment, String name)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_up,
                R.anim.slide_in_down,
                R.anim.slide_out_down,
                R.anim.slide_out_up);
        transaction.replace(R.id.fragment_home, fragment);
        transaction.commit();
    }

    /**
     * Static twin of openFragment for callers that hold only a FragmentActivity. It replaces the
     * same container id, so activity must contain an R.id.fragment_home view.
     */
    public static void openFragment(Fragment fragment, String name, FragmentActivity activity)
    {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_up,
                R.anim.slide_in_down,
                R.anim.slide_out_down,
                R.anim.slide_out_up);
        transaction.replace(R.id.fragment_home, fragment);
        transaction.commit();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i(G.LOG_TAG, "onStop");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.i(G.LOG_TAG, "onRestart");
    }

    /**
     * Click handler for views carrying a string tag; a view without a tag throws on toString.
     * space, files, comments and upload switch fragments, add_folder goes to Home.addFolder, and
     * setting_save or any other tag does nothing.
     */
    public void openActivity(View v)
    {
        String tag = v.getTag().toString();
        if (tag.equalsIgnoreCase("space") ||
                tag.equalsIgnoreCase("files") ||
                tag.equalsIgnoreCase("comments"))
        {
            clickMenuTab(tag);
        } else if (tag.equalsIgnoreCase("setting_save"))
        {
        } else if (tag.equalsIgnoreCase("upload"))
        {
            clickMenuTab(tag);
        } else if (tag.equalsIgnoreCase("add_folder"))
        {
            Home.addFolder();
        }
    }

    /**
     * Restyles the bottom tabs. All three get a fully transparent background (alpha 00 in
     * #00FFFFFF) and text size 26, then the tab matching tag grows to 31 with the active drawable.
     * Tags other than home, setting and upload, for example files, leave all three plain; the
     * match is case-sensitive.
     */
    private static void activeTab(String tag)
    {
        txtSettingIcon.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        txtHomeIcon.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        txtUploadIcon.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        txtHomeIcon.setTextSize(26);
        txtSettingIcon.setTextSize(26);
        txtUploadIcon.setTextSize(26);

        if (tag.equals("home"))
        {
            txtHomeIcon.setTextSize(31);
            txtHomeIcon.setBackgroundResource(R.drawable.active_tab_icon);
        } else if (tag.equals("setting"))
        {
            txtSettingIcon.setTextSize(31);
            txtSettingIcon.setBackgroundResource(R.drawable.active_tab_icon);
        } else if (tag.equals("upload"))
        {
            txtUploadIcon.setTextSize(31);
            txtUploadIcon.setBackgroundResource(R.drawable.active_tab_icon);
        }
    }

    /**
     * Binds the views of activity_home and wires the drawer. It must run after setContentView, and
     * it assigns the static icon views and imgAvatar that other static methods rely on.
     */
    public void setView()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtNotCount = (TextView) findViewById(R.id.txtNotCount);
        txtMenu = (TextView) findViewById(R.id.txtMenu);

        txtSettingIcon = (TextView) findViewById(R.id.txtSettingIcon);
        txtHomeIcon = (TextView) findViewById(R.id.txtHomeIcon);
        txtUploadIcon = (TextView) findViewById(R.id.txtUploadIcon);
        activeTab("home");

        // Reads whatever fragment the container holds right now; in onCreate this runs before
        // openFragmentFirst commits Home.
        frame_home = getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        setSupportActionBar(toolbar);

        //**===============================================================================//
        ActionBar actionBar = getSupportActionBar();

        // Title and home/up display are switched off so the toolbar shows only the layout's own
        // views.
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The toggle keeps the drawer state in step with the toolbar, but the navigation icon is
        // cleared right after, so txtMenu is the visible control that opens the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(null);

        // Toggles the drawer on the END edge. With the decor view forced to left-to-right in
        // onCreate, END is the right edge, the same one closeDrawer and onBackPressed check as
        // Gravity.RIGHT.
        txtMenu.setOnClickListener(v ->
        {
            if (drawerLayout.isDrawerOpen(Gravity.END))
                drawerLayout.closeDrawer(Gravity.END);
            else
                drawerLayout.openDrawer(Gravity.END);
        });

        // The name, mobile and avatar views live inside the NavigationView's first header, so they
        // are looked up from that header rather than from the activity.
        View navigationHeadeView = ((NavigationView) findViewById(R.id.navigation)).getHeaderView(0);



        linSupportTab = (LinearLayout) findViewById(R.id.linSupportTab);
        linSupport = (LinearLayout) findViewById(R.id.linSupport);

        // Each section tab shows or hides its section: VISIBLE becomes GONE, and GONE or INVISIBLE
        // becomes VISIBLE.
        linSupportTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isVisible = linSupport.getVisibility() == View.VISIBLE;
                if (isVisible)
                {
                    linSupport.setVisibility(View.GONE);
                } else
                {
                    linSupport.setVisibility(View.VISIBLE);
                }
            }
        });

        linSettingTab = (LinearLayout) findViewById(R.id.linSettingTab);
        linSetting = (LinearLayout) findViewById(R.id.linSetting);
        linSettingTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isVisible = linSetting.getVisibility() == View.VISIBLE;
                if (isVisible)
                {
                    linSetting.setVisibility(View.GONE);
                } else
                {
                    linSetting.setVisibility(View.VISIBLE);
                }
            }

        });
        //======================================================================================
        txtMobile = (TextViewIranSansPersian) navigationHeadeView.findViewById(R.id.txtMobile);

        txtName = (TextViewIranSansPersian) navigationHeadeView.findViewById(R.id.txtName);
        // Joins name and family with one space, e.g. X and Y give "X Y".
        txtName.setText(String.format("%s %s", G.getName(), G.getFamily()));

        txtMobile.setText(G.getMobile());
        imgAvatar = (RoundImageView) navigationHeadeView.findViewById(R.id.imgAvatar);

    }

    //**=================================================================ActiveMenuItem
    public void clickMenuTab(View v)
    {
        // Switches by the tag of the tapped view; the view must carry a tag.
        String tag = v.getTag().toString();
        clickMenuTab(tag);
    }

    /**
     * Static version for callers without this activity. It handles home, setting, page, files,
     * newsupport, support, comments, upload and space, so tags such as change_profile or
     * filesshare take the unknown-tag path here.
     */
    public static void clickMenuTab(String tag, FragmentActivity activity)
    {
        Fragment result = null;
        // A tag equal to the current name is ignored. Otherwise the name is first set to home, so
        // an unmatched tag leaves it at home. Each branch then sets its own name and takes the
        // cached fragment for its key, or creates one and caches it.
        if (!tag.equals(currentFragmentName))
        {
            currentFragmentName = "home";
            if (tag.equalsIgnoreCase("home"))
            {
                if (fragments.get("HOME") != null)
                {
                    result = fragments.get("HOME");
                } else
                {
                    result = new Home();
                    fragments.put("HOME", result);
                }
            } else if (tag.equalsIgnoreCase("setting"))
            {
                currentFragmentName = "setting";
                if (fragments.get("SETTING") != null)
                {
                    result = fragments.get("SETTING");
                } else
                {
                    result = new Setting();
                    fragments.put("SETTING", result);
                }
            } else if (tag.equalsIgnoreCase("page"))
            {
                currentFragmentName = "page";
                if (fragments.get("PAGE") != null)
                {
                    result = fragments.get("PAGE");
                } else
                {
                    result = new Page();
                    fragments.put("PAGE", result);
                }
            } else if (tag.equalsIgnoreCase("files"))
            {
                currentFragmentName = "files";
                if (fragments.get("FILES") != null)
                {
                    result = fragments.get("FILES");
                } else
                {
                    result = new Files();
                    fragments.put("FILES", result);
                }
            }
            else if (tag.equalsIgnoreCase("newsupport"))
            {
                currentFragmentName = "newsupport";
                if (fragments.get("NEWSUPPORT") != null)
                {
                    result = fragments.get("NEWSUPPORT");
                } else
                {
                    result = new NewSupport();
                    fragments.put("NEWSUPPORT", result);
                }
            }
            else if (tag.equalsIgnoreCase("support"))
            {
                currentFragmentName = "support";
                if (fragments.get("SUPPORT") != null)
                {
                    result = fragments.get("SUPPORT");
                } else
                {
                    result = new Support();
                    fragments.put("SUPPORT", result);
                }
            } else if (tag.equalsIgnoreCase("comments"))
            {
                currentFragmentName = "comments";
                if (fragments.get("COMMENTS") != null)
                {
                    result = fragments.get("COMMENTS");
                } else
                {
                    result = new Comments();
                    fragments.put("COMMENTS", result);
                }
            } else if (tag.equalsIgnoreCase("upload"))
            {
                currentFragmentName = "upload";
                if (fragments.get("UPLOAD") != null)
                {
                    result = fragments.get("UPLOAD");
                } else
                {
                    result = new Upload();
                    fragments.put("UPLOAD", result);
                }
            } else if (tag.equalsIgnoreCase("space"))
            {
                currentFragmentName = "space";
                if (fragments.get("SPACE") != null)
                {
                    result = fragments.get("SPACE");
                } else
                {
                    result = new Space();
                    fragments.put("SPACE", result);
                }
            }
            // Highlights the tab for the new name. Example: the tag rate matches no branch, so the
            // name stays home, the home icon is highlighted, result stays null and the fragment on
            // screen is left as it was.
            activeTab(currentFragmentName);
            if (result != null)
            {
                currentFragment = result;
                openFragment(result, tag, activity);
            }

        }
    }

    /**
     * Instance version used by this activity. Besides the tags of the static version it handles
     * change_profile, share_setting, change_password and filesshare. The map keys differ from the
     * tags: for example change_password is cached under SAVEPASSWORD and filesshare under
     * FILESSHARE.
     */
    public void clickMenuTab(String tag)
    {
        Fragment result = null;
        // Guard and defaulting work as in the static version: an exact match with
        // currentFragmentName is skipped, and otherwise the name is home unless a branch matches.
        if (!tag.equals(currentFragmentName))
        {
            currentFragmentName = "home";
            if (tag.equalsIgnoreCase("home"))
            {
                if (fragments.get("HOME") != null)
                {
                    result = fragments.get("HOME");
                } else
                {
                    result = new Home();
                    fragments.put("HOME", result);
                }
            } else if (tag.equalsIgnoreCase("setting"))
            {
                currentFragmentName = "setting";
                if (fragments.get("SETTING") != null)
                {
                    result = fragments.get("SETTING");
                } else
                {
                    result = new Setting();
                    fragments.put("SETTING", result);
                }
            } else if (tag.equalsIgnoreCase("change_profile"))
            {
                currentFragmentName = "change_profile";
                if (fragments.get("CHANGEPROFILE") != null)
                {
                    result = fragments.get("CHANGEPROFILE");
                } else
                {
                    result = new ChangeProfile();
                    fragments.put("CHANGEPROFILE", result);
                }
            } else if (tag.equalsIgnoreCase("share_setting"))
            {
                currentFragmentName = "share_setting";
                if (fragments.get("SHARESETTING") != null)
                {
                    result = fragments.get("SHARESETTING");
                } else
                {
                    result = new ShareSetting();
                    fragments.put("SHARESETTING", result);
                }
            } else if (tag.equalsIgnoreCase("change_password"))
            {
                currentFragmentName = "change_password";
                if (fragments.get("SAVEPASSWORD") != null)
                {
                    result = fragments.get("SAVEPASSWORD");
                } else
                {
                    result = new ChangePassword();
                    fragments.put("SAVEPASSWORD", result);
                }
            } else if (tag.equalsIgnoreCase("page"))
            {
                currentFragmentName = "page";
                if (fragments.get("PAGE") != null)
                {
                    result = fragments.get("PAGE");
                } else
                {
                    result = new Page();
                    fragments.put("PAGE", result);
                }
            } else if (tag.equalsIgnoreCase("files"))
            {
                currentFragmentName = "files";
                if (fragments.get("FILES") != null)
                {
                    result = fragments.get("FILES");
                } else
                {
                    result = new Files();
                    fragments.put("FILES", result);
                }
            } else if (tag.equalsIgnoreCase("filesshare"))
            {
                currentFragmentName = "filesshare";
                if (fragments.get("FILESSHARE") != null)
                {
                    result = fragments.get("FILESSHARE");
                } else
                {
                    result = new FilesShare();
                    fragments.put("FILESSHARE", result);
                }
            }
            else if (tag.equalsIgnoreCase("newsupport"))
            {
                currentFragmentName = "newsupport";
                if (fragments.get("NEWSUPPORT") != null)
                {
                    result = fragments.get("NEWSUPPORT");
                } else
                {
                    result = new NewSupport();
                    fragments.put("NEWSUPPORT", result);
                }
                
            } else if (tag.equalsIgnoreCase("support"))
            {
                currentFragmentName = "support";
                if (fragments.get("SUPPORT") != null)
                {
                    result = fragments.get("SUPPORT");
                } else
                {
                    result = new Support();
                    fragments.put("SUPPORT", result);
                }
            } else if (tag.equalsIgnoreCase("comments"))
            {
                currentFragmentName = "comments";
                if (fragments.get("COMMENTS") != null)
                {
                    result = fragments.get("COMMENTS");
                } else
                {
                    result = new Comments();
                    fragments.put("COMMENTS", result);
                }
            } else if (tag.equalsIgnoreCase("upload"))
            {
                currentFragmentName = "upload";
                if (fragments.get("UPLOAD") != null)
                {
                    result = fragments.get("UPLOAD");
                } else
                {
                    result = new Upload();
                    fragments.put("UPLOAD", result);
                }
            } else if (tag.equalsIgnoreCase("space"))
            {
                currentFragmentName = "space";
                if (fragments.get("SPACE") != null)
                {
                    result = fragments.get("SPACE");
                } else
                {
                    result = new Space();
                    fragments.put("SPACE", result);
                }
            }
            activeTab(currentFragmentName);
            // Only a matched tag yields a fragment to show. currentFragment is updated just before
            // the swap, so the Page checks in openRightMenu see the fragment now on screen.
            if (result != null)
            {
                currentFragment = result;
                openFragment(result, tag);
            }

        }
    }

    //**========================================================
    private DrawerLayout drawerLayout;
    /**
     * Toolbar view that opens and closes the drawer; set up in setView.
     */
    public TextView txtMenu;
    public static TextView txtNotCount;

    //=================================================================
    public void shareApplication()
    {
        // app.sourceDir is the path of the installed package file. It is copied into the external
        // cache under ExtractedApk and attached to a send intent.
        ApplicationInfo app = getApplicationContext().getApplicationInfo();
        String filePath = app.sourceDir;

        Intent intent = new Intent(Intent.ACTION_SEND);

        // MIME of .apk is "application/vnd.android.package-archive".
        intent.setType("application/vnd.android.package-archive");

        // Append file and send Intent
        File originalApk = new File(filePath);

        // If the directory or the file cannot be created, the method returns and nothing is
        // shared. The file name is the app label with spaces turned into underscores and
        // lowercased, e.g. the label "My Files" gives my_files.apk.
        try
        {
            //Make new directory in new location
            File tempFile = new File(getExternalCacheDir() + "/ExtractedApk");
            //If directory doesn't exists create new
            if (!tempFile.isDirectory())
                if (!tempFile.mkdirs())
                    return;
            //Get application's name and convert to lowercase
            tempFile = new File(tempFile.getPath() + "/" + getString(app.labelRes).replace(" ", "_").toLowerCase() + ".apk");
            //If file doesn't exists create new
            if (!tempFile.exists())
            {
                if (!tempFile.createNewFile())
                {
                    return;
                }
            }
            //Copy file to new location
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try
            {
                // Open failures are only printed. With a null stream the copy loop or the writes
                // are skipped, so the shared file can stay empty.
                inputStream = new FileInputStream(originalApk);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            try
            {
                // FileOutputStream truncates any earlier copy when it opens, so repeated shares
                // overwrite the same file.
                outputStream = new FileOutputStream(tempFile);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            byte[] buf = new byte[1024];
            int len;
            if (inputStream != null)
            {
                // Copies in 1024-byte blocks. read returns -1 at end of file, which ends the loop,
                // and only the len bytes actually read are written.
                while ((len = inputStream.read(buf)) > 0)
                {
                    if (outputStream != null)
                    {
                        outputStream.write(buf, 0, len);
                    }
                }
            }
            if (inputStream != null)
            {
                inputStream.close();
            }
            if (outputStream != null)
            {
                outputStream.close();
            }
            System.out.println("File copied.");

            // Below Android N a file URI is attached directly. From N on, file URIs may not leave
            // the app, so a FileProvider URI is used; its authority, the package name plus
            // .provider, must match a provider declared in the manifest.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
            } else
            {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", tempFile));
            }
            // Lets the receiving app read the attached content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "send"));
        } catch (IOException e)
        {
            // Any I/O failure during the copy is printed and no chooser is shown.
            e.printStackTrace();
        }
    }

    //**=================================================================RightMenuClick
    public void openRightMenu(View v)
    {
        // Concatenating with an empty string turns a missing tag into "null", which matches no
        // case, instead of throwing. Most cases switch fragment and close the drawer. share starts
        // the APK share, finish asks about logging out and leaves the drawer open, and about and
        // ruls load the page fragment.
        String Tag = v.getTag() + "";
        switch (Tag)
        {
            case "upload":
                clickMenuTab(Tag);
                closeDrawer();
                break;
            case "files":
                clickMenuTab(Tag);
                closeDrawer();
                break;
            case "filesshare":
                clickMenuTab(Tag);
                closeDrawer();
                break;
            case "newsupport":
                clickMenuTab(Tag);
                closeDrawer();
                break;
            case "support":
                clickMenuTab(Tag);
                closeDrawer();
                break;
            case "share":
                shareApplication();
                closeDrawer();
                break;
            case "space":
                clickMenuTab(Tag);
                closeDrawer();
                break;
            case "comments":
                clickMenuTab(Tag);
                closeDrawer();
                break;
            case "setting":
                clickMenuTab(Tag);
                closeDrawer();
                break;
            case "finish":
                alerts.showAlertLogout("آیا مایل به خروج از حساب کاربری خود هستید؟", HomeActivity.this);
                break;
            case "about":
                // Page.setData runs before the switch, so the page fragment has its data when it
                // is shown. A page already showing (the rules) is not switched to, so it reloads.
                Page.setData("about", "\u0623\u0631\u0628\u0627\u0631\u0647 \u0645\u0627");
                if (currentFragment instanceof Page) ((Page) currentFragment).requestPage();
                clickMenuTab("page");
                closeDrawer();
                break;
            case "ruls":
                // The rules page follows the same steps as about, with its own key and title.
                Page.setData("ruls", "قوانین و مقررات");
                if (currentFragment instanceof Page) ((Page) currentFragment).requestPage();
                clickMenuTab("page");
                closeDrawer();
                break;
            case "share_setting":
                clickMenuTab(Tag);
                closeDrawer();
                break;
            case "change_password":
                clickMenuTab(Tag);
                closeDrawer();
                break;
            case "change_profile":
                clickMenuTab(Tag);
                closeDrawer();
                break;

        }
    }

    /**
     * Closes the right-edge drawer only if it is open.
     */
    public void closeDrawer()
    {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Back never reaches the superclass, so this key does not pop the back stack. On home it
     * closes an open drawer or asks whether to finish; anywhere else it returns to home through
     * clickMenuTab.
     */
    @Override
    public void onBackPressed()
    {
        if (currentFragmentName.equalsIgnoreCase("home"))
        {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else
            {
                alerts.showAlertFinish("آیا مایل به بستن برنامه مورد نظر می باشید؟", G.thisActivity);
            }
        } else
        {
            clickMenuTab("home");
        }
    }

    /**
     * Builds a dialog from the alert_dialog layout with message in txtContent. The content view is
     * passed as parent with attachToRoot false, so the layout's parameters are resolved without
     * adding it there; the dialog builder attaches it.
     */
    private void showCustomDialog(String message)
    {
        // برای استفاده از لی آوت در پاورقی یک دیالوگ
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, viewGroup, false);

        TextViewIranSansPersian txtContent = dialogView.findViewById(R.id.txtContent);
        txtContent.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        builder.create().show();

    }

    /**
     * Polls running services every 3 seconds. The first run is posted on G.HANDLER after 3000 ms,
     * and each run then re-posts itself on the Handler created here, so once started the polling
     * keeps going and the method must be called on a thread with a Looper. Each pass logs up to
     * 200 process names and logs an extra line when one equals the system UI screenshot process
     * name.
     */
    public void detectScreenShotService(Activity activity)
    {
        Handler handler = new Handler();

        ActivityManager am = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
        G.HANDLER.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                List<ActivityManager.RunningServiceInfo> RunningServices = am.getRunningServices(200);
                for (int i = 0; i < RunningServices.size(); i++)
                {

                    Log.i(G.LOG_TAG + "000", RunningServices.get(i).process + "\n");

                    if (RunningServices.get(i).process.equals("com.android.systemui:screenshot"))
                    {
                        Log.i(G.LOG_TAG + "000", "Screenshot captured!!");
                    }

                }
                handler.postDelayed(this, 3000);
            }
        }, 3000);
    }


    //======================================================================StorageAccess

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only a denial in the first result shows the message; a cancelled request gives empty
        // arrays and shows nothing.
        if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                showReadExternalStoragePermissionDeniedMessage();
            }
        } else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Static and acting on G.thisActivity, so the prompt and its result go to whichever activity
     * was stored last. Nothing is requested when the permission is already granted.
     */
    public static void checkReadExternalStoragePermission()
    {
        if (ContextCompat.checkSelfPermission(G.thisActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            requestReadExternalStoragePermission();
        }
    }

    private static void requestReadExternalStoragePermission()
    {
        ActivityCompat.requestPermissions(G.thisActivity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
    }

    private static void showReadExternalStoragePermissionDeniedMessage()
    {
        G.ToastCustomRed(G.context, "لطفا دسترسی به کارت حافظه را تایید نمایید");
    }


    /**
     * Lets the user pick any openable file; the result comes back to onActivityResult under
     * FILE_SELECT_CODE. If no app handles the intent, a red toast is shown instead.
     */
    public void showFileChooser()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try
        {
            startActivityForResult(Intent.createChooser(intent, "انتخاب فایل"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex)
        {
            // Potentially direct the user to the Market with a Dialog
            G.ToastCustomRed(G.thisActivity, "Please install a File Manager.");
        }
    }

    //=================================================================================InstallModal
    public void installModal(String Url, String Message, String Title)
    {
        // An empty title or message falls back to a built-in default. The dialog cannot be
        // cancelled, so its single button is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (Title.length() > 0)
        {
            builder.setTitle(Title);
        } else
        {
            builder.setTitle("بروزرسانی");
        }

        if (Message.length() > 0)
        {
            builder.setMessage(Message);
        } else
        {
            builder.setMessage("کاربر گرامی لطفا نسخه جدید نرم افزار را با فشردن دکمه بروزرسانی دانلود نمایید");
        }
        builder.setCancelable(false);
        builder.setPositiveButton(
                "بروزرسانی",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Opens Url with ACTION_VIEW, so the system picks a viewer app, e.g. a
                        // browser for an http address, and then finishes this activity.
                        Uri uri = Uri.parse(Url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                    }
                });

        builder.create().show();
    }

    /**
     * Checks the account status with the server. Any earlier call still in flight is cancelled
     * first, so only one reply is handled. The request sends the token, the serial,
     * G.USER_NOTI_KEY and a fixed string.
     */
    private void requestStatus()
    {
        if (callCallbackStatus != null)
            callCallbackStatus.cancel();
        callCallbackStatus = RestAdapter.createAPI().getStatus(G.getToken(), G.getSerial(), G.USER_NOTI_KEY, "8.0.1");
        callCallbackStatus.enqueue(new Callback<CallbackStatus>()
        {
            @Override
            public void onResponse(Call<CallbackStatus> call, Response<CallbackStatus> response)
            {
                // body() is null for an unsuccessful HTTP response, and such replies are ignored.
                // Status "1" sets G.CHECK_STATUS and offers an update only when update is
                // non-empty; any other status shows message if there is one. Exceptions while
                // reading the fields, such as a null status, are swallowed.
                final CallbackStatus resp = response.body();
                try
                {
                    if (resp != null)
                    {
                        if (resp.status.equals("1"))
                        {
                            G.CHECK_STATUS = true;
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (resp.update.length() > 0)
                                    {
                                        installModal(resp.update, resp.update_message, "");
                                    }
                                }
                            });
                        } else if (resp.message != null && resp.message.length() > 0)
                        {
                            G.HANDLER.post(() -> alerts.showAlert(resp.message, false, G.thisActivity));
                        }
                    }
                } catch (Exception e)
                {

                }
            }

            @Override
            public void onFailure(Call<CallbackStatus> call, Throwable t)
            {
                // A failed call is retried at once, with no delay, for as long as G.CHECK_STATUS
                // is false. A reply with status 1 sets the flag and ends the retries, and after
                // that a failure is simply dropped.
                if (!G.CHECK_STATUS)
                    requestStatus();
            }
        });
    }
}
