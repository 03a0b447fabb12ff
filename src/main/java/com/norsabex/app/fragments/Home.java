/*
 * Drives a dashboard screen that shows account counters, storage usage and a horizontal strip of
 * folders, and lets the user open, create and delete folders through dialogs. onCreateView binds
 * the views and starts the dashboard request. The dashboard response fills the counters, returns
 * the view to the root folder and loads the root's folders into the strip. Folder navigation and
 * edits go through static methods that read and write G.ACTIVE_FOLDER, G.ACTIVE_FOLDER_PARENT and
 * G.ACTIVE_FOLDER_TITLE and send a Retrofit call; on success they reload the open folder with
 * requestGetFolder, which refills the static folderList behind the adapter. Each request kind
 * keeps its Call in a field and cancels the previous one before sending, and callbacks post their
 * UI changes through G.HANDLER.
 */
package com.norsabex.app.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.adapters.AdapterFolderList;
import com.norsabex.app.model.Folder;
import com.norsabex.app.model.SliderItem;
import com.norsabex.app.utils.SingleLineTextView;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackDashbord;
import com.norsabex.app.webService.callbacks.CallbackFolder;
import com.norsabex.app.webService.callbacks.CallbackVerify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both exomedia listener methods are implemented, but only onCompletion acts, by calling
 * playVideos; nothing in this class registers the fragment as a listener.
 */
public class Home extends Fragment implements OnPreparedListener, OnCompletionListener {

    /**
     * Held so that a new dashboard request can cancel one still in flight; both setView and
     * pull-to-refresh start one.
     */
    private Call<CallbackDashbord> callCallbackDashbord;
    /**
     * The folder calls are static so the static request methods can reach and cancel them; each
     * field holds only the latest call of its kind.
     */
    public static Call<CallbackVerify> callCallbackNewFolder;
    public static Call<CallbackFolder> callCallbackFolder;
    public static Call<CallbackVerify> callCallbackDeleteFolder;

    private TextView txtCountUpload, txtCountFileDownload, txtCountView, txtCountComment, txtCountFollowing, txtCountBuy, txtBuySpace;
    private TextView txtCountLike, txtCountDisLike, txtUsageUnit, txtFreeUnit, txtSpaceUsage, txtSpaceFree, txtFolderCount, txtMaxSize;
    /**
     * Views used by static methods are static fields filled in setView, so those methods need
     * onCreateView to have run first or they meet null fields. This linProgMini is the fragment's
     * overlay, not the dialog overlay of the same name in addFolder.
     */
    private static SwipeRefreshLayout pullToRefresh;
    private static LinearLayout linProgMini;
    private static TextView txtFolderTitle;
    private RecyclerView recFolder;
    /**
     * Built in setView over folderList; the static callbacks notify it after refilling that list.
     */
    public static AdapterFolderList folderAdapter;
    /**
     * Activity captured in onCreateView and handed to HomeActivity.clickMenuTab from showItems.
     */
    public static FragmentActivity thisAc;
    private SingleLineTextView txtTimeSys;
    private TextViewIranSansPersian txtTimeUpdate;

    private Timer t;
    private List<Folder> folderObject = new ArrayList<>();
    /**
     * Static, and only cleared and refilled in place, never reassigned, so the adapter built on it
     * in setView always sees the current folders.
     */
    private static List<Folder> folderList = new ArrayList<>();
    private String folderCurrent = "";

    private View layout;
    private Map<Integer, String> videoList = new HashMap<>();
    private int lastPlay = 0;

    /**
     * Returns the title and G.ACTIVE_FOLDER to the root, id 0, but leaves G.ACTIVE_FOLDER_PARENT
     * and the folder list as they are; the dashboard reply follows it with showFolders to refill
     * the list.
     */
    public static void resetFolder() {
        G.ACTIVE_FOLDER = 0;
        G.ACTIVE_FOLDER_TITLE = "پوشه اصلی";
        txtFolderTitle.setText(G.ACTIVE_FOLDER_TITLE);
    }

    /**
     * Shared state and title change at once, before the server answers. The notifyDataSetChanged
     * after the request only redraws the unchanged list, and the new folders arrive later through
     * showFolders. Example: changeFolder(5, t, 2) makes 5 the open folder with parent 2 and asks
     * the server for folder 5 under 2.
     */
    public static void changeFolder(int folder_id, String title, int parent) {
        G.ACTIVE_FOLDER = folder_id;
        G.ACTIVE_FOLDER_PARENT = parent;
        G.ACTIVE_FOLDER_TITLE = title;
        txtFolderTitle.setText(G.ACTIVE_FOLDER_TITLE);
        requestGetFolder(folder_id, parent);
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a non-cancelable name dialog that only the cancel button or a successful create
     * closes. The folder is created under whatever G.ACTIVE_FOLDER is at the moment confirm is
     * pressed.
     */
    public static void addFolder() {
        final Dialog dialog = new Dialog(G.thisActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_folder);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        LinearLayout linAlert = ((LinearLayout) dialog.findViewById(R.id.liDialoger));
        TextViewIranSansPersian txtContent = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtContent));
        txtContent.setText("نام پوشه خود را به صورت صحیح وارد نمایید\nفقط کاراکتر های لاتین پشتیبانی می شود");
        TextView txtIcon = ((TextView) dialog.findViewById(R.id.txtIcon));
        TextViewIranSansPersian txtBtnCancel = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnCancel));
        TextViewIranSansPersian txtBtnSuccess = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnSuccess));
        EditText edtFolderName = ((EditText) dialog.findViewById(R.id.edtFolderName));

        final LinearLayout linBody = ((LinearLayout) dialog.findViewById(R.id.linBody));
        // This local overlay shadows the static field, so inside the dialog's listeners
        // linProgMini means the dialog's own overlay.
        final LinearLayout linProgMini = ((LinearLayout) dialog.findViewById(R.id.linProgMini));
        // size the progress overlay to cover the dialog body once it is measured
        linBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the sizing run once, on the first layout pass,
                // rather than on every later pass.
                linBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int linWidth = linBody.getMeasuredWidth();
                int linHeight = linBody.getMeasuredHeight();
                ViewGroup.LayoutParams paramLayout = linProgMini.getLayoutParams();
                paramLayout.height = linHeight;
            }
        });

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edtFolderName.getText().toString();
                // Only an empty field is refused. A name of two spaces has length 2 and is sent,
                // so any other check on the name rests with the server's reply.
                if (name.length() > 0) {
                    // requestNewFolder's callbacks either hide this overlay again or dismiss the
                    // dialog with it. On a rejection or failure the dialog stays open, so the user
                    // can correct the name and retry.
                    linProgMini.setVisibility(View.VISIBLE);
                    requestNewFolder(name, G.ACTIVE_FOLDER, dialog);
                } else {
                    G.ToastCustomRed(G.thisActivity, "نام پوشه وارد نشده است");
                }
            }
        });

        dialog.show();
    }

    /**
     * Nothing is sent until confirm is pressed. The dialog closes before the request starts, and
     * requestRemoveFolder shows progress on the pull-to-refresh spinner instead.
     */
    public static void removeFolder(final int id) {
        final Dialog dialog = new Dialog(G.thisActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        LinearLayout linAlert = ((LinearLayout) dialog.findViewById(R.id.liDialoger));
        TextViewIranSansPersian txtContent = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtContent));
        txtContent.setText("آیا مایل به حذف پوشه مورد نظر هستید\nدرنظر داشته باشید امکان بازیابی وجود ندارد");
        TextView txtIcon = ((TextView) dialog.findViewById(R.id.txtIcon));
        TextViewIranSansPersian txtBtnCancel = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnCancel));
        TextViewIranSansPersian txtBtnSuccess = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnSuccess));
        EditText edtFolderName = ((EditText) dialog.findViewById(R.id.edtFolderName));
        final LinearLayout linBody = ((LinearLayout) dialog.findViewById(R.id.linBody));

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestRemoveFolder(id);
            }
        });

        dialog.show();
    }

    /**
     * Action menu for one folder. Its delete button opens removeFolder, so deleting from here
     * takes a second confirmation. The files and upload buttons switch HomeActivity tabs. Unlike
     * the other two dialogs, this one is cancelable.
     */
    public static void showItems(final int id, final String title) {
        final Dialog dialog = new Dialog(G.thisActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_folder_item);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        LinearLayout linAlert = ((LinearLayout) dialog.findViewById(R.id.liDialoger));
        TextViewIranSansPersian txtContent = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtContent));
        txtContent.setText("لطفا یکی از آیتم های زیر را انتخاب نمایید");
        TextView txtIcon = ((TextView) dialog.findViewById(R.id.txtIcon));
        TextViewIranSansPersian txtBtnCancel = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnCancel));
        TextViewIranSansPersian txtBtnSuccess = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnSuccess));
        TextViewIranSansPersian txtBtnFiles = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnFiles));
        TextViewIranSansPersian txtBtnUpload = ((TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnUpload));
        EditText edtFolderName = ((EditText) dialog.findViewById(R.id.edtFolderName));
        final LinearLayout linBody = ((LinearLayout) dialog.findViewById(R.id.linBody));

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeFolder(id);
            }
        });

        txtBtnFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A failure to switch tabs is swallowed. The dialog is already dismissed, so the
                // user simply stays on this screen.
                try {
                    HomeActivity.clickMenuTab( "files", thisAc);
                } catch (Exception ignore) {
                }
            }
        });

        txtBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    HomeActivity.clickMenuTab( "upload", thisAc);
                } catch (Exception ignore) {
                }
            }
        });

        dialog.show();
    }

    private void setFolderTitle() {
        txtFolderTitle.setText(G.ACTIVE_FOLDER_TITLE);
    }

    /**
     * Joins the current Unix time in whole seconds to the device's ANDROID_ID with "&&". Integer
     * division drops the milliseconds, so a clock of 1,234,999 ms gives "1234&&" followed by the
     * id, and two calls within the same second give equal strings.
     */
    public String appIDCreation() {
        String androidId = Settings.Secure.getString(G.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        return time + "&&" + androidId;
    }

    @Override
    public void onPrepared() {


    }

    @Override
    public void onCompletion() {
        playVideos();
    }

    private void playVideos() {


    }

    /**
     * The shared list is cleared before setView wraps it in a new adapter, so folders left from an
     * earlier view are not drawn before the dashboard reply refills it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_home, container, false);
        thisAc = getActivity();
        resetFolderList();
        setView();
        reloadedData(true, true);
        Log.i(G.LOG_TAG + "_ac", "oncreate_home");
        return layout;
    }

    /**
     * Binds every view, then turns on the refresh spinner and sends the first dashboard request
     * itself. Pulling to refresh sends the same request again and cancels any call still running.
     */
    private void setView() {

        txtCountUpload = layout.findViewById(R.id.txtCountUpload);
        txtCountFileDownload = layout.findViewById(R.id.txtCountFileDownload);
        txtCountView = layout.findViewById(R.id.txtCountView);
        txtCountComment = layout.findViewById(R.id.txtCountComment);
        txtCountFollowing = layout.findViewById(R.id.txtCountFollowing);
        txtCountBuy = layout.findViewById(R.id.txtCountBuy);
        txtBuySpace = layout.findViewById(R.id.txtBuySpace);
        txtCountLike = layout.findViewById(R.id.txtCountLike);
        txtCountDisLike = layout.findViewById(R.id.txtCountDisLike);
        txtUsageUnit = layout.findViewById(R.id.txtUsageUnit);
        txtFreeUnit = layout.findViewById(R.id.txtFreeUnit);
        txtMaxSize = layout.findViewById(R.id.txtMaxSize);
        txtSpaceUsage = layout.findViewById(R.id.txtSpaceUsage);
        txtSpaceFree = layout.findViewById(R.id.txtSpaceFree);
        txtFolderTitle = layout.findViewById(R.id.txtFolderTitle);
        txtFolderCount = layout.findViewById(R.id.txtFolderCount);

        recFolder = layout.findViewById(R.id.recFolder);
        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        linProgMini = layout.findViewById(R.id.linProgMini);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetDashbord();
            }
        });

        txtFolderTitle.setText(G.ACTIVE_FOLDER_TITLE);
        folderAdapter = new AdapterFolderList(folderList, G.thisActivity);
        // Horizontal, so the folders scroll sideways in a single row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        recFolder.setLayoutManager(mLayoutManager);
        recFolder.setAdapter(folderAdapter);
        pullToRefresh.setRefreshing(true);
        requestGetDashbord();
    }

    /**
     * Empties the list in place so the adapter's reference stays valid; the caller must notify the
     * adapter afterwards.
     */
    private static void resetFolderList() {
        if (folderList != null) {
            folderList.clear();
        }
    }

    private static void resetFolderList(boolean rest, int parent) {
        if (folderList != null) {
            folderList.clear();
        }
    }

    private void reloadedData(Boolean rest, Boolean sync) {
        if (sync) {

        }
    }

    private void addNewItem(String image_slide, String title, String url) {
        SliderItem sliderItem = new SliderItem();
        sliderItem.setDescription(title);
        sliderItem.setLinkUrl(url);
        sliderItem.setImageUrl(image_slide);
    }

    public void removeLastItem(View view) {

    }

    private void removeAllSlide() {


    }

    private static void requestNewFolder() {

    }

    private void requestGetDashbord() {
        // Cancelling the previous call makes Retrofit deliver that call to onFailure, where
        // isCanceled is true.
        if (callCallbackDashbord != null) {
            callCallbackDashbord.cancel();
        }
        Log.i(G.LOG_TAG, "start_log");
        // Every request in this class sends the token and serial from G alongside its own
        // arguments.
        callCallbackDashbord = RestAdapter.createAPI().getDashbord(G.getToken(), G.getSerial());
        callCallbackDashbord.enqueue(new Callback<CallbackDashbord>() {
            @Override
            public void onResponse(Call<CallbackDashbord> call, final Response<CallbackDashbord> response) {
                final CallbackDashbord resp = response.body();
                // The spinner stops for any reply, including an empty body or a status other than
                // 1. Only status 1 updates the screen; any other reply is just logged.
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));
                if (resp != null && resp.status == 1) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // All updates run inside one try, so an exception on any field or
                                // view skips the rest, including the folder reset below, and shows
                                // no message.
                                txtCountBuy.setText(resp.count_sale);
                                txtCountUpload.setText(resp.count_upload);
                                txtCountFileDownload.setText(resp.count_dl);
                                txtCountView.setText(resp.count_view);
                                txtCountComment.setText(resp.count_comment);
                                txtCountFollowing.setText(resp.count_following);
                                txtCountLike.setText(resp.count_like);
                                txtCountDisLike.setText(resp.count_dislike);

                                txtUsageUnit.setText(resp.space_usage_unit);
                                txtFreeUnit.setText(resp.space_free_unit);
                                txtSpaceFree.setText(resp.space_free);
                                txtSpaceUsage.setText(resp.space_usage);
                                txtFolderCount.setText(resp.folder_count);
                                txtMaxSize.setText(resp.max_upload);

                                // The HomeActivity badge is shown only for a positive count. For 0
                                // or less it is hidden, though its text is still set, for example
                                // to "0".
                                if (resp.not_count > 0) {
                                    HomeActivity.txtNotCount.setText("" + resp.not_count);
                                    HomeActivity.txtNotCount.setVisibility(View.VISIBLE);
                                } else {
                                    HomeActivity.txtNotCount.setVisibility(View.GONE);
                                    HomeActivity.txtNotCount.setText("" + resp.not_count);
                                }

                                // A null or empty avatar keeps the stored one. Only a non-empty
                                // value replaces G.USER_AVATAR and refreshes HomeActivity's image.
                                if (resp.avatar != null && resp.avatar.length() > 0) {
                                    G.USER_AVATAR = resp.avatar;
                                    HomeActivity.resetAvatar();
                                }

                                // Every successful dashboard reply returns the view to the root
                                // folder, even when a subfolder was open, and shows the root list
                                // that came with the dashboard.
                                resetFolder();
                                showFolders(resp.folder_list, 0, 0);
                            } catch (Exception ignore) {
                            }

                        }
                    });
                } else {
                    Log.i("iii", "error");
                }

            }

            @Override
            public void onFailure(Call<CallbackDashbord> call, Throwable t) {
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));
                // A call that failed while still active gets the first message; one cancelled by a
                // newer request gets the second.
                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    /**
     * Loads the children of one folder. The fragment's overlay is shown for the call and hidden on
     * every reply and every failure. A failure shows no alert, and a reply whose status is not 1
     * leaves the list and the title as they were.
     */
    private static void requestGetFolder(final int folder_id, final int parent) {
        if (callCallbackFolder != null) {
            callCallbackFolder.cancel();
        }

        linProgMini.setVisibility(View.VISIBLE);
        callCallbackFolder = RestAdapter.createAPI().getFolder(folder_id, parent, G.getToken(), G.getSerial());
        callCallbackFolder.enqueue(new Callback<CallbackFolder>() {
            @Override
            public void onResponse(Call<CallbackFolder> call, final Response<CallbackFolder> response) {
                final CallbackFolder resp = response.body();
                try {
                    G.HANDLER.post(() -> linProgMini.setVisibility(View.GONE));
                    if (resp != null && resp.status == 1) {
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty title keeps the current heading, such as the one
                                // changeFolder set before the call.
                                if (resp.title.length() > 0) {
                                    txtFolderTitle.setText(resp.title);
                                }
                                // Id -1 asked for the parent of a deleted open folder, which is
                                // now the open one.
                                if (folder_id == -1) {
                                    G.ACTIVE_FOLDER = parent;
                                    G.ACTIVE_FOLDER_TITLE = resp.title;
                                }
                                // The request's own ids are passed through, so showFolders sees -1
                                // and the parent when a parent was loaded after a delete.
                                showFolders(resp.list, folder_id, parent);
                            }
                        });
                    }
                } catch (Exception ignore) {
                }

            }

            @Override
            public void onFailure(Call<CallbackFolder> call, Throwable t) {
                G.HANDLER.post(() -> linProgMini.setVisibility(View.GONE));
            }
        });
    }

    /**
     * CallbackVerify's status is compared as the string "1", unlike the integer status of the
     * dashboard and folder replies. On success the dialog closes and the open folder is reloaded
     * with the current G ids. Any other reply keeps the dialog open and shows a red toast with the
     * server's message, or a fixed text when the body is empty.
     */
    private static void requestNewFolder(String nameFolder, int parent, Dialog dialog) {
        if (callCallbackNewFolder != null) {
            callCallbackNewFolder.cancel();
        }

        linProgMini.setVisibility(View.VISIBLE);
        callCallbackNewFolder = RestAdapter.createAPI().newFolder(nameFolder, parent, G.getToken(), G.getSerial());
        callCallbackNewFolder.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, final Response<CallbackVerify> response) {
                final CallbackVerify resp = response.body();
                // The fragment overlay is hidden for every reply before the outcome is handled.
                // The dialog's own overlay is hidden only on the rejection path, because success
                // dismisses the dialog.
                G.HANDLER.post(() -> linProgMini.setVisibility(View.GONE));
                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            requestGetFolder(G.ACTIVE_FOLDER, G.ACTIVE_FOLDER_PARENT);
                        }
                    });
                } else {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.findViewById(R.id.linProgMini).setVisibility(View.GONE);
                            if (resp != null) {
                                G.ToastCustomRed(G.thisActivity, resp.message);
                            } else {
                                G.ToastCustomRed(G.thisActivity, "مشکلی در ایحاد پوشه جدید به وجود آمد لطفا مجددا سعی نمایید");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {
                // On a network failure both overlays are hidden and the dialog stays open, so
                // confirm can be pressed again.
                G.HANDLER.post(() -> {
                    dialog.findViewById(R.id.linProgMini).setVisibility(View.GONE);
                    linProgMini.setVisibility(View.GONE);
                });
                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    /**
     * Deleting uses the pull-to-refresh spinner as its progress indicator. On success the current
     * folder is reloaded, or, when the open folder was deleted, its parent is opened.
     */
    private static void requestRemoveFolder(int folder_id) {
        if (callCallbackDeleteFolder != null) {
            callCallbackDeleteFolder.cancel();
        }

        pullToRefresh.setRefreshing(true);
        callCallbackDeleteFolder = RestAdapter.createAPI().removeFolder(folder_id, G.getToken(), G.getSerial());
        callCallbackDeleteFolder.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, final Response<CallbackVerify> response) {
                final CallbackVerify resp = response.body();
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));
                // An empty body or a status other than "1" leaves the folder list unchanged and
                // only shows a toast.
                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // G.ACTIVE_FOLDER is read when the reply arrives. Example: with folder
                            // 7 open under parent 3, deleting 7 sends (-1, 3), and the reply then
                            // makes 3 the open folder; deleting 9 instead reloads (7, 3).
                            requestGetFolder(folder_id == G.ACTIVE_FOLDER ? -1 : G.ACTIVE_FOLDER, G.ACTIVE_FOLDER_PARENT);
                        }
                    });
                } else {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resp != null) {
                                G.ToastCustomRed(G.thisActivity, resp.message);
                            } else {
                                G.ToastCustomRed(G.thisActivity, "مشکلی در حذف پوشه به وجود آمد لطفا مجددا سعی نمایید");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));
                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    /**
     * Used by the dashboard, new-folder and delete failures. It is called directly from onFailure
     * rather than posted through G.HANDLER like the other UI changes.
     */
    private static void onFailRequest(String msg) {
        alerts.showAlert(msg, false, G.thisActivity);
    }

    /**
     * Replaces the folder strip with the given folders (an empty list empties it). A null list
     * returns early, so the previously shown folders stay on screen. All three branches clear
     * the list, because the resetFolderList overload ignores its arguments. For example, the
     * dashboard's call with (list, 0, 0) takes the last branch.
     */
    private static void showFolders(List<Folder> folders, int active_folder, int parent) {
        if (folders == null) {
            return;
        }
        try {
            if (active_folder > 0) {
                resetFolderList(false, active_folder);
            } else {
                if (active_folder == -1 && parent > 0) {
                    resetFolderList(false, parent);
                } else {
                    resetFolderList(true, 0);
                }
            }
            // The new items are appended after the clear above, so the strip holds exactly the
            // server's list, and the adapter is notified once for the whole refill.
            folderList.addAll(folders);
            folderAdapter.notifyDataSetChanged();
        } catch (Exception ignore) {
        }
    }

    /**
     * Both lifecycle hooks only log, under G.LOG_TAG plus "_ac". No request is cancelled here, so
     * calls already in flight keep running after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i(G.LOG_TAG + "_ac", "stop_home");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(G.LOG_TAG + "_ac", "resume_home");
    }
}
