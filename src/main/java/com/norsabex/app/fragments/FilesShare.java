/*
 * Shows a paged list of the user's shared files for the active folder and drives file and comment
 * actions through confirmation and input dialogs. Nearly all state is static: setView stores the
 * views, adapter, file list, chip list and current page when onCreateView runs, and the static
 * request and dialog methods read them, so the fragment's view must exist before any of those
 * methods is called. requestFileList fetches one page with Retrofit, then refills the shared list
 * on G.HANDLER and rebuilds one numbered chip per page. Chip taps, pull to refresh, the retry
 * dialog and successful actions all lead back into it. Each action dialog is stored in
 * dialogManual and, once confirmed, sends a typed request to the file or comment endpoint.
 */
package com.norsabex.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.plumillonforge.android.chipview.OnChipClickListener;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.adapters.AdapterFileListShare;
import com.norsabex.app.adapters.PagesChipViewAdapter;
import com.norsabex.app.model.File;
import com.norsabex.app.model.myTag;
import com.norsabex.app.utils.TextViewIcon;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackFiles;
import com.norsabex.app.webService.callbacks.CallbackSupport;
import com.norsabex.app.webService.callbacks.CallbackVerify;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilesShare extends Fragment {

    /**
     * Root of the inflated fragment layout, from which setView looks up every child view.
     */
    private View layout;

    /**
     * Static so the static request methods can stop the spinner. Each onCreateView overwrites it
     * with the newest view.
     */
    private static SwipeRefreshLayout pullToRefresh;
    /**
     * Built over the shared files list in setView. Request callbacks call notifyDataSetChanged on
     * it after each refill.
     */
    private static AdapterFileListShare adapter;
    private RecyclerView rcList;

    private TextView txtTitr;

    private LinearLayout linProgressBox;

    /**
     * Overlay shown while a chip-triggered page load or a file or comment query is running. Every
     * response and failure path hides it through G.HANDLER.
     */
    private static LinearLayout linProgress;
    /**
     * Shows the server's message when a list request returns a non-success status with text. A
     * successful list response hides it again.
     */
    private static TextView txtAlert;

    /**
     * Holds one chip per result page. It is hidden whenever txtAlert shows a server message, and
     * shown again on success.
     */
    private static ChipView chipview;
    /**
     * Reused across requests: requestFileList clears and refills it, then hands it back to
     * chipview.
     */
    static List<Chip> chipList = new ArrayList<>();

    /**
     * Current 1-based page, shared by chip taps, pull to refresh, the retry dialog and the reloads
     * after actions. It is reset to 1 on create, on refresh and after every successful file query.
     */
    public static int page = 1;
    public static Call<CallbackSupport> callCallbackSendSupport;

    /**
     * Shared static list handed to the files adapter. It is only ever cleared and refilled in
     * place, never reassigned, so notifyDataSetChanged is enough for the adapter to see new
     * contents.
     */
    private static List<File> files = new ArrayList<>();

    /**
     * Holds the most recently created action dialog. Each dialog method overwrites it, and the
     * success path of both query methods dismisses whichever dialog it holds at that moment.
     */
    public static Dialog dialogManual;

    /**
     * Because page is static and outlives the fragment, it is reset here so that a recreated
     * fragment always starts from page 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_files, container, false);
        page = 1;
        setView();
        return layout;
    }

    /**
     * Binds the views, wires the chip and refresh listeners, and issues the first page request.
     * The request comes last because its callbacks touch adapter, txtAlert and chipview, which
     * must already be assigned.
     */
    private void setView() {

        // The list is static, so rows from an earlier instance would otherwise show until the
        // first response arrives.
        if (files != null) {
            files.clear();
        }

        txtAlert = layout.findViewById(R.id.txtAlert);

        chipview = layout.findViewById(R.id.chipview);
        PagesChipViewAdapter chipAdapter = new PagesChipViewAdapter(G.thisActivity);

        chipview.setAdapter(chipAdapter);
        //setOnChipClick Listener:
        chipview.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip) {
                // Made visible before the request starts. requestFileList's response, failure and
                // offline paths all hide it again.
                linProgress.setVisibility(View.VISIBLE);

                // Chip labels are the page numbers written by requestFileList, so parsing turns them
                // back into the 1-based page. Text that is not a number would throw
                // NumberFormatException here.
                page = Integer.parseInt(chip.getText());
                Log.i("98share_lll", page + "");


                // Clamps a zero or negative label to the first page, so the server is never asked
                // for page 0.
                if (page <= 0) {
                    page = 1;
                }
                requestFileList(page, G.ACTIVE_FOLDER);
            }
        });


        txtTitr = layout.findViewById(R.id.txtTitr);
        txtTitr.setText("فایل های اشتراک گذاری من");

        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        linProgress = layout.findViewById(R.id.linProgress);
        linProgressBox = layout.findViewById(R.id.linProgressBox);

        rcList = layout.findViewById(R.id.rcList);
        // The adapter receives the shared list reference itself, so later clear and addAll calls
        // change what it shows.
        adapter = new AdapterFileListShare(files, G.context);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        rcList.setLayoutManager(mLayoutManager);
        rcList.setAdapter(adapter);
        requestFileList(page, G.ACTIVE_FOLDER);

        // A pull always reloads from page 1, whatever chip was last chosen.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                page = 1;
                requestFileList(page, G.ACTIVE_FOLDER);
            }
        });

    }

    /**
     * Loads page page_number of folder id into the shared list and rebuilds the page chips. It
     * sets the spinner directly before any post, so callers must be on the thread that owns the
     * views. If the device is offline, no request is made and the retry dialog appears instead.
     */
    public static void requestFileList(int page_number, int id) {
        pullToRefresh.setRefreshing(true);

        if (isNetworkConnected()) {

            // Sends the token and serial from G together with the page and folder id. enqueue runs
            // the call asynchronously and reports back through the callbacks below.
            Call<CallbackFiles> call = RestAdapter.createAPI().getFilesShare(G.getToken(), G.getSerial(), page_number,id);
            call.enqueue(new Callback<CallbackFiles>() {
                @Override
                public void onResponse(Call<CallbackFiles> call, Response<CallbackFiles> response) {
                    // Retrofit returns a null body for non-2xx responses. A null resp therefore
                    // falls through to the generic error dialog.
                    final CallbackFiles resp = response.body();

                    // Both loading indicators are cleared before the status is checked, so they
                    // stop for success and error responses alike.
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));
                    G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));

                    // The file-list response carries an int status, while the query responses in
                    // requestCommentQuery and requestFileQuery compare status as the string "1".
                    if (resp != null && resp.status == 1) {

                        // Clearing the list, adding the new rows and notifying the adapter all
                        // happen in one posted runnable. This keeps the adapter from seeing a
                        // half-updated list.
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {

                                // Each page replaces the previous rows rather than adding to them.
                                // A null or empty files field leaves the list empty while still
                                // counting as success.
                                if (files != null) {
                                    files.clear();
                                }
                                if (resp.files != null) {
                                    if (resp.files.size() > 0) {
                                        files.addAll(resp.files);

                                    }
                                }

                                adapter.notifyDataSetChanged();
                                txtAlert.setVisibility(View.GONE);
                                chipview.setVisibility(View.VISIBLE);

                                // When all is 0 the chip block below is skipped. The chips from
                                // the previous response then stay as they were.
                                int max_page = 1;

                                if (resp.all > 0) {
                                    // Float division so that a partial last page rounds up. For
                                    // example, all 45 with limit 20 gives 2.25, ceil makes that 3,
                                    // and chips 1, 2 and 3 are built.
                                    float pageRatio = (float) resp.all / (float) resp.limit;
                                    try {
                                        Log.i("98share_lll", pageRatio + "");

                                        max_page = (int) Math.ceil(pageRatio);
                                    } catch (Exception ignored) {
                                    }
                                    Log.i("98share_lll", max_page + "");
                                    // A lambda can only capture effectively final locals, and
                                    // max_page is reassigned above, so its value is copied here.
                                    int finalMax_page = max_page;
                                    // Posted again from inside the already posted runnable, so the
                                    // chips are rebuilt after the list update has finished.
                                    G.HANDLER.post(() -> {
                                        if (chipList != null) {
                                            chipList.clear();
                                        }
                                        // Labels are the decimal page numbers "1" through
                                        // max_page. The chip click listener parses them back into
                                        // page.
                                        for (int pageNumber = 1; pageNumber <= finalMax_page; pageNumber++) {
                                            myTag mytag = new myTag(pageNumber + "");
                                            chipList.add(mytag);

                                        }
                                        chipview.setChipList(chipList);
                                    });
                                }
                            }
                        });

                    } else {

                        // A non-success status that carries a message empties the list, shows that
                        // text in txtAlert and hides the chips. Without a message, the generic
                        // alert dialog is shown instead.
                        if (resp != null && resp.message != null && resp.message.length() > 0) {

                            G.HANDLER.post(() -> {
                                if (files != null) {
                                    files.clear();
                                }
                                adapter.notifyDataSetChanged();
                                txtAlert.setText(resp.message);
                                txtAlert.setVisibility(View.VISIBLE);
                                chipview.setVisibility(View.GONE);
                            });


                        } else {
                            onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                        }
                    }
                }

                @Override
                public void onFailure(Call<CallbackFiles> call, Throwable t) {
                    G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));

                    // isCanceled separates a cancelled call from any other failure. Each case
                    // shows a different failure message.
                    if (!call.isCanceled()) {
                        onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                    } else {
                        onFailRequest("ارتباط با سرور برقرار نشد");
                    }
                }
            });
        } else {
            // No call is enqueued here, so no callback will stop the spinner or a page chip's
            // overlay. They have to be stopped directly.
            showAlertInternet("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید", G.thisActivity);
            pullToRefresh.setRefreshing(false);
            linProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the active network from the system connectivity service. Any exception, including a
     * null manager, is swallowed and reported as not connected.
     */
    private static boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) G.thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        try {
            // Returns true only when an active network exists and that network reports itself
            // connected.
            isConnected = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        } catch (Exception ignored) {

        }
        return isConnected;

    }

    /**
     * Offline retry dialog. Its confirm button reruns requestFileList with the current static
     * page, and its cancel button only dismisses. It uses a local Dialog rather than dialogManual,
     * so it does not replace a pending action dialog.
     */
    public static void showAlertInternet(String message, Activity context) {

        final Dialog dialoger = new Dialog(context);
        // Touches outside the dialog do not close it. setCancelable is left unchanged here, so the
        // back key can still close it.
        dialoger.setCanceledOnTouchOutside(false);
        dialoger.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialoger.setContentView(R.layout.alert_dialog);

        // Copying the window's current attributes keeps its other settings. Only width, height and
        // gravity are changed, which stretches the dialog across the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialoger.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        dialoger.getWindow().setAttributes(layoutParams);

        LinearLayout liDialoger = dialoger.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialoger.findViewById(R.id.txtContent);
        txtContent.setText(message);

        TextViewIcon txtIcon = dialoger.findViewById(R.id.txtIcon);
        String alert_icon = "\uea07";
        txtIcon.setText(alert_icon);

        TextViewIranSansPersian txtBtnCancel = dialoger.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("بازگشت");

        TextViewIranSansPersian txtBtnSuccess = dialoger.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("بررسی مجدد");

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialoger.dismiss();

            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialoger.dismiss();
                // Retries the page that was being loaded, not always page 1.
                requestFileList(page, G.ACTIVE_FOLDER);

            }
        });

        dialoger.show();
    }

    /**
     * Asks before removing a comment; the removal goes to the comment endpoint.
     */
    public static void showRemoveConfirm(int idd, Activity activity) {
        dialogManual = new Dialog(activity);
        dialogManual.setCanceledOnTouchOutside(false);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogManual.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogManual.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        dialogManual.getWindow().setAttributes(layoutParams);

        LinearLayout liDialoger = dialogManual.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("آیا مایل به حذف نظر مورد نظر می باشید؟\nدر نظر داشته باشید امکان بازیابی وجود ندارد.");

        TextViewIcon txtIcon = dialogManual.findViewById(R.id.txtIcon);
        String alert_icon = "\uea07";
        txtIcon.setText(alert_icon);

        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("لغو");


        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("حذف پیام");

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogManual.dismiss();

            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogManual.dismiss();
                // The dialog is dismissed before the request, so the later dismiss in
                // requestCommentQuery's success path finds it already closed.
                requestCommentQuery("remove", idd, "");

            }
        });

        dialogManual.show();
    }

    /**
     * Sends "active" for the given id to the file query endpoint with an empty value, and shows no
     * confirmation first.
     */
    public static void activeComment(int idd) {
        requestFileQuery("active", idd, "");
    }
    public static void removeConfirm(int idd) {

    }

    /**
     * Sends an action type, target id and value, with token and serial, to the comment endpoint.
     * On success it shows any message as a green toast, dismisses dialogManual and reloads the
     * current page. On failure it shows the server's message or a generic one, and leaves
     * dialogManual open.
     */
    private static void requestCommentQuery(String type, int fid, String value) {
        linProgress.setVisibility(View.VISIBLE);

        Call<CallbackVerify> call = RestAdapter.createAPI().commentQuery(type, fid, value, G.getToken(), G.getSerial());
        call.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                final CallbackVerify resp = response.body();
                // STOP LOADING
                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));

                // Success here is only the string "1", unlike the int status checked by the list
                // response.
                if (resp != null && resp.status.equals("1")) {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (resp.message != null && resp.message.length() > 0) {
                                    G.ToastCustomGreen(G.context, resp.message);
                                }
                                dialogManual.dismiss();
                            } catch (Exception ignored) {
                            }

                            // Unlike requestFileQuery, this reload keeps the current page instead
                            // of going back to page 1.
                            requestFileList(page, G.ACTIVE_FOLDER);
                        }
                    });

                } else {
                    if (resp != null && resp.message != null && resp.message.length() > 0) {

                        onFailRequest(resp.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {
                // STOP LOADING
                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));

                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    private static void onFailRequest2(String message) {
        G.ToastCustomRed(G.context, message);
    }

    /**
     * Shows failures as a dialog through alerts.showAlert on G.thisActivity, rather than as a
     * toast.
     */
    private static void onFailRequest(String message) {

        alerts.showAlert(message, false, G.thisActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(G.LOG_TAG + "_ac", "stop_home");
    }

    @Override
    public void onResume() {
        // The storage permission check runs on every resume of this fragment, before
        // super.onResume.
        HomeActivity.checkReadExternalStoragePermission();
        super.onResume();
        Log.i(G.LOG_TAG + "_ac", "resume_home");
    }

    /**
     * Opens a cancel-proof comment editor prefilled with the existing text. On confirm it sends
     * "edit_comment" for cId to the file query endpoint. setCancelable(false) blocks both the back
     * key and outside touches, so only the two buttons close it.
     */
    public static void editComment(String message, int cId) {

        dialogManual = new Dialog(G.thisActivity);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogManual.setContentView(R.layout.dialog_comment);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogManual.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        dialogManual.getWindow().setAttributes(layoutParams);
        dialogManual.setCancelable(false);

        LinearLayout liDialoger = dialogManual.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("متن مورد نظر را وارد نمایید");

        TextView txtIcon = dialogManual.findViewById(R.id.txtIcon);
        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);

        EditText edtMessage = dialogManual.findViewById(R.id.edtMessage);
        // Html.fromHtml turns the stored markup into styled text, so the editor shows the
        // comment's text rather than raw tags.
        edtMessage.setText(Html.fromHtml(message));

        LinearLayout linBody = dialogManual.findViewById(R.id.linBody);
        LinearLayout linProgMini = dialogManual.findViewById(R.id.linProgMini);

        // Match the progress overlay's height to the measured body
        linBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once, on the first layout pass,
                // instead of on every later pass.
                linBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = linBody.getMeasuredWidth();
                int height = linBody.getMeasuredHeight();

                linProgMini.getLayoutParams().height = height;
            }
        });

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogManual.dismiss();
            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ed_str = edtMessage.getText().toString();
                // The text is not trimmed, so whitespace-only input counts as non-empty and is
                // sent. Only a truly empty field shows the red toast and sends nothing.
                if (ed_str.length() > 0) {
                    // The dialog stays open while the request runs. On success requestFileQuery
                    // dismisses it through dialogManual; on failure it stays open with the typed
                    // text for another try.
                    requestFileQuery("edit_comment", cId, ed_str);
                } else {

                    G.ToastCustomRed(G.thisActivity, "متن نظر وارد نشده است");
                }

            }
        });

        dialogManual.show();


    }


    /**
     * Opens the same comment dialog with an empty field and sends "replay_comment" for cId once
     * confirmed. Empty input is rejected the same way as in editComment.
     */
    public static void addComment(int cId) {

        dialogManual = new Dialog(G.thisActivity);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogManual.setContentView(R.layout.dialog_comment);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogManual.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        dialogManual.getWindow().setAttributes(layoutParams);
        dialogManual.setCancelable(false);

        LinearLayout liDialoger = dialogManual.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("متن مورد نظر را وارد نمایید");

        TextView txtIcon = dialogManual.findViewById(R.id.txtIcon);
        txtIcon.setText("پاسخ به نظر");

        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);

        EditText edtMessage = dialogManual.findViewById(R.id.edtMessage);
        edtMessage.setText("");

        LinearLayout linBody = dialogManual.findViewById(R.id.linBody);
        LinearLayout linProgMini = dialogManual.findViewById(R.id.linProgMini);

        // Match the progress overlay's height to the measured body
        linBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                linBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = linBody.getMeasuredWidth();
                int height = linBody.getMeasuredHeight();

                linProgMini.getLayoutParams().height = height;
            }
        });

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogManual.dismiss();
            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ed_str = edtMessage.getText().toString();
                if (ed_str.length() > 0) {
                    requestFileQuery("replay_comment", cId, ed_str);
                } else {

                    G.ToastCustomRed(G.thisActivity, "متن نظر وارد نشده است");
                }

            }
        });

        dialogManual.show();


    }

    /**
     * Shared by the reply, edit, activate, remove, password and share actions. Each sends its
     * type, id and value, with token and serial, to the file endpoint. A success toasts any
     * message, dismisses dialogManual and reloads from page 1. Failures only show an alert.
     */
    private static void requestFileQuery(String type, int fid, String value) {
        linProgress.setVisibility(View.VISIBLE);
        Call<CallbackVerify> call = RestAdapter.createAPI().fileQuery(type, fid, value, G.getToken(), G.getSerial());
        call.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                final CallbackVerify resp = response.body();
                // STOP LOADING
                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));

                if (resp != null && resp.status.equals("1")) {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            // Exceptions from a null dialogManual are swallowed here, so the list
                            // reload below still runs.
                            try {
                                if (resp.message != null && resp.message.length() > 0) {
                                    G.ToastCustomGreen(G.context, resp.message);
                                }
                                dialogManual.dismiss();
                            } catch (Exception ignored) {
                            }
                            // The reload always starts from page 1 after an action, whichever page
                            // was showing before.
                            page = 1;
                            requestFileList(page, G.ACTIVE_FOLDER);
                        }
                    });

                } else {
                    if (resp != null && resp.message != null && resp.message.length() > 0) {

                        onFailRequest(resp.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {
                // STOP LOADING
                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));

                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }



    /**
     * Confirms, then sends "remove" with an empty value to the file endpoint. On success the list
     * reloads from page 1.
     */
    public static void RemoveFile(int idd) {
        dialogManual = new Dialog(G.thisActivity);
        dialogManual.setCanceledOnTouchOutside(false);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogManual.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogManual.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        dialogManual.getWindow().setAttributes(layoutParams);

        LinearLayout liDialoger = dialogManual.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("آیا مایل به حذف فایل مورد نظر می باشید؟\nدر نظر داشته باشید امکان بازیابی وجود ندارد.");

        TextViewIcon txtIcon = dialogManual.findViewById(R.id.txtIcon);
        String alert_icon = "\uea07";
        txtIcon.setText(alert_icon);

        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("لغو");


        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("حذف فایل");

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogManual.dismiss();

            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogManual.dismiss();
                requestFileQuery("remove", idd, "");

            }
        });

        dialogManual.show();
    }

    /**
     * Opens a dialog prefilled with the file's current password. On confirm it sends the trimmed
     * text as a "password" query.
     */
    public static void PasswordFile(int idd, String password) {
        dialogManual = new Dialog(G.thisActivity);
        dialogManual.setCanceledOnTouchOutside(false);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogManual.setContentView(R.layout.dialog_folder);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogManual.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        dialogManual.getWindow().setAttributes(layoutParams);

        LinearLayout liDialoger = dialogManual.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("درصورت تمایل به نداشتن رمز فیلد را خالی گزاشته ثبت پسورد را بزنید");

        TextView txtIcon = dialogManual.findViewById(R.id.txtIcon);
        txtIcon.setText("تعیین و تغییر رمز عبور");

        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("لغو");


        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("ثبت پسورد");

        EditText edtFolderName = dialogManual.findViewById(R.id.edtFolderName);
        edtFolderName.setText(password);

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogManual.dismiss();

            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before sending. An empty field is sent as an empty value rather than
                // rejected, unlike the comment dialogs.
                String new_password = edtFolderName.getText().toString().trim();
                // The dialog closes before the request starts. A failure therefore shows only the
                // alert, and the typed password is not kept.
                dialogManual.dismiss();
                requestFileQuery("password", idd, new_password);

            }
        });

        dialogManual.show();
    }

    /**
     * Toggles sharing for file idd. If shared is "1" it sends "0"; any other value sends "1". The
     * question shown is chosen the same way.
     */
    public static void ShareFile(int idd, String shared) {

        String messageBody;
        String status = "1";
        if (shared.equals("1")) {
            messageBody = "آیا مایل به لغو اشتراک گزاری هستید؟";
            status = "0";
        } else {
            messageBody = "آیا مایل به اشتراک گزاری فایل مورد نظر می باشید؟";
        }
        dialogManual = new Dialog(G.thisActivity);
        dialogManual.setCanceledOnTouchOutside(false);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogManual.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogManual.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        dialogManual.getWindow().setAttributes(layoutParams);

        LinearLayout liDialoger = dialogManual.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText(messageBody);

        TextViewIcon txtIcon = dialogManual.findViewById(R.id.txtIcon);
        String alert_icon = "\uea07";
        txtIcon.setText(alert_icon);

        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("لغو");


        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("تایید");
        // The lambda below needs an effectively final value, and status may be reassigned above,
        // so its value is copied here.
        String finalStatus = status;
        txtBtnCancel.setOnClickListener(view -> dialogManual.dismiss());

        txtBtnSuccess.setOnClickListener(view -> {
            dialogManual.dismiss();
            requestFileQuery("share", idd, finalStatus);

        });

        dialogManual.show();

    }

}
