/*
 * A fragment that lists the files of the folder in G.ACTIVE_FOLDER one server page at a time, with
 * page chips, pull-to-refresh and a message area for replies the server marks as not successful.
 * Static methods open confirm, password and comment dialogs. Confirming sends an action through
 * requestFileQuery or requestCommentQuery, and on success the list is fetched again through
 * requestFileList. All of these share static view fields, the files and chipList lists, the page
 * counter and the dialogManual reference. The request methods dereference views that only setView
 * assigns, so onCreateView must have run before any dialog action or list request.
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
import com.norsabex.app.adapters.AdapterFileList;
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

/**
 * All state is static, so a new instance rebinds the same fields in setView, and the static entry
 * points act on whichever instance last created its view.
 */
public class Files extends Fragment {

    private static SwipeRefreshLayout pullToRefresh;
    private static AdapterFileList adapter;
    /**
     * Each dialog builder except showAlertInternet overwrites this, so it always points at the
     * most recently built dialog. The request success paths dismiss whatever it holds then.
     */
    public static Dialog dialogManual;
    private static LinearLayout linProgress;
    private RecyclerView rcList;
    private TextView txtTitr;  

    /**
     * Rebuilt on each successful list response with one chip per page, labelled "1", "2" and so
     * on. The same instance is handed back to the chip view each time.
     */
    static List<Chip> chipList = new ArrayList<>();
    /**
     * The adapter holds this exact instance, so every reload clears it and refills it in place and
     * never replaces it.
     */
    private static List<File> files = new ArrayList<>();
    private View layout;
    private static ChipView chipview;
    /**
     * The current 1-based page. onCreateView, pull-to-refresh and a successful file action reset
     * it to 1. A chip tap sets it, and the retry dialog and requestCommentQuery reload with it.
     */
    public static int page = 1;

    private LinearLayout linProgressBox;

    private static TextView txtAlert;

    /**
     * Confirms removal of the file with this id. Confirming sends action "remove" with an empty
     * value.
     */
    public static void RemoveFile(final int id) {

        dialogManual = new Dialog(G.thisActivity);
        dialogManual.setCanceledOnTouchOutside(false);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogManual.setContentView(R.layout.alert_dialog);

        // The window attributes are copied, widened to full width with wrapped height, centred,
        // then written back. This comes after setContentView, on the window the dialog has by
        // then.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogManual.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogManual.getWindow().setAttributes(lp);

        LinearLayout layout = dialogManual.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("آیا مایل به حذف فایل مورد نظر می باشید؟\nدر نظر داشته باشید امکان بازیابی وجود ندارد.");

        TextViewIcon txtIcon = dialogManual.findViewById(R.id.txtIcon);
        txtIcon.setText("\uEA07");

        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("لغو");

        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("حذف فایل");

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManual.dismiss();
            }
        });
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before the request, so only the fragment's own progress
                // overlay shows while it runs.
                dialogManual.dismiss();


                requestFileQuery("remove", id, "");


            }
        });
        dialogManual.show();

    }

    /**
     * Sends a file action with the id and a value, plus G.getToken() and G.getSerial(), and shows
     * linProgress until a reply comes. On success it shows the server message as a green toast,
     * dismisses dialogManual and reloads page 1. Otherwise it shows an alert dialog through
     * onFailRequest.
     */
    private static void requestFileQuery(String action, int fid, String value) {
        linProgress.setVisibility(View.VISIBLE);

        Call<CallbackVerify> call = RestAdapter.createAPI().fileQuery(action, fid, value, G.getToken(), G.getSerial());
        call.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                final CallbackVerify resp = response.body();


                // The overlay is hidden on every reply, whether it succeeded or not, before the
                // status is checked.
                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));

                // Here the status is a string compared with "1", unlike the list reply at 373,
                // which compares an int.
                if (resp != null && resp.status.equals("1")) {
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (resp.message != null && resp.message.length() > 0) {
                                    G.ToastCustomGreen(G.context, resp.message);
                                }


                                // Dismisses whatever dialog dialogManual holds now, which is the
                                // last one opened. The try block means a dismiss failure still
                                // lets the list reload below.
                                dialogManual.dismiss();
                            } catch (Exception e) {
                            }

                            // The field is reset as well as the argument, so that later reloads
                            // from the retry dialog or requestCommentQuery also start at page 1.
                            page = 1;


                            requestFileList(page, G.ACTIVE_FOLDER);


                        }
                    };
                    G.HANDLER.post(runnable);

                } else {
                    // A non-empty server message is shown as it stands. A missing body or an empty
                    // message falls back to a fixed text.
                    if (resp != null && resp.message != null && resp.message.length() > 0) {
                        onFailRequest(resp.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {
                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));
                // A call that was not cancelled gets one fixed connection-error text, and a
                // cancelled call gets the other.
                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }


    /**
     * share is the file's current sharing state. "1" asks to stop sharing and sends "0". Any other
     * value asks to share and sends "1". For example, share "1" gives value "0", while share "0"
     * or "" gives "1".
     */
    public static void ShareFile(final int id, String share) {


        String messageBody;
        String share_code = "1";
        if (share.equals("1")) {
            messageBody = "آیا مایل به لغو اشتراک گزاری هستید؟";
            share_code = "0";
        } else {
            messageBody = "آیا مایل به اشتراک گزاری فایل مورد نظر می باشید؟";
        }


        dialogManual = new Dialog(G.thisActivity);
        dialogManual.setCanceledOnTouchOutside(false);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogManual.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogManual.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogManual.getWindow().setAttributes(lp);

        LinearLayout layout = dialogManual.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText(messageBody);

        TextViewIcon txtIcon = dialogManual.findViewById(R.id.txtIcon);
        txtIcon.setText("\uEA07");

        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("لغو");

        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("تایید");

        txtBtnCancel.setOnClickListener(v -> dialogManual.dismiss());
        // The lambda needs an effectively final copy, since share_code is reassigned above.
        String finalShare_code = share_code;
        txtBtnSuccess.setOnClickListener(v -> {

            dialogManual.dismiss();


            requestFileQuery("share", id, finalShare_code);


        });
        dialogManual.show();

    }

    /**
     * Reuses the folder-name dialog layout as a password editor. Its field starts with the current
     * password, and the trimmed text is sent with action "password". An empty field is sent as an
     * empty value and is not blocked.
     */
    public static void PasswordFile(final int id, String password) {


        dialogManual = new Dialog(G.thisActivity);
        dialogManual.setCanceledOnTouchOutside(false);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogManual.setContentView(R.layout.dialog_folder);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogManual.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogManual.getWindow().setAttributes(lp);

        LinearLayout layout = dialogManual.findViewById(R.id.liDialoger);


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

        txtBtnCancel.setOnClickListener(v -> dialogManual.dismiss());
        txtBtnSuccess.setOnClickListener(v -> {


            // The text is read before dismissing, while the field is still bound to a showing
            // dialog.
            String newPassword = edtFolderName.getText().toString().trim();
            dialogManual.dismiss();


            requestFileQuery("password", id, newPassword);


        });
        dialogManual.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_files, container, false);


        // Because page is static, it may still hold a value from an earlier instance. Resetting it
        // makes the first load show page 1.
        page = 1;

        setView();
        return layout;
    }

    /**
     * Clears the shared file list, binds the layout's views into the static fields, sets up chips
     * and the list, fires the first request and installs the refresh listener. The first request
     * must come after pullToRefresh and linProgress are assigned, because requestFileList
     * dereferences both.
     */
    private void setView() {


        // The static list outlives earlier fragment instances. Clearing it keeps their rows from
        // showing before the first reply arrives.
        if (files != null) files.clear();


        txtAlert = layout.findViewById(R.id.txtAlert);
        chipview = layout.findViewById(R.id.chipview);
        // This local shadows the static file-list adapter, which is why Files.adapter is written
        // out in full below.
        PagesChipViewAdapter adapter=new PagesChipViewAdapter(G.thisActivity);
        chipview.setAdapter(adapter);

        chipview.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip) {


                linProgress.setVisibility(View.VISIBLE);
                // Chip text is the page number made at 418, so chip "3" loads page 3. Values of 0
                // or less are raised to 1. The overlay shown here is hidden when the reply or
                // failure comes back.
                page = Integer.parseInt(chip.getText());
                Log.i("98share_lll", page + "");
                if (page <= 0) {
                    page = 1;
                }
                requestFileList(page, G.ACTIVE_FOLDER);


            }
        });
        txtTitr = (TextView) layout.findViewById(R.id.txtTitr);
        txtTitr.setText("فایل های من");

        pullToRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.pullToRefresh);
        linProgress = layout.findViewById(R.id.linProgress);
        linProgressBox = layout.findViewById(R.id.linProgressBox);
        rcList = layout.findViewById(R.id.rcList);
        // The adapter gets the same files instance that replies clear and refill, so
        // notifyDataSetChanged alone refreshes it.
        Files.adapter = new AdapterFileList(files, G.context);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        rcList.setLayoutManager(mLayoutManager);
        rcList.setAdapter(Files.adapter);

        requestFileList(page, G.ACTIVE_FOLDER);


        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull always goes back to the first page, whatever chip was last picked.
                page = 1;

                requestFileList(page, G.ACTIVE_FOLDER);

            }
        });

    }


    /**
     * Fetches one page of files under parent_id and replaces the list contents. The page parameter
     * shadows the static field, which this method never updates. The refresh spinner starts at
     * once and every path stops it. With no network, showAlertInternet is used and no request is
     * made.
     */
    public static void requestFileList(int page, int parent_id) {
        pullToRefresh.setRefreshing(true);


        if (isNetworkConnected()) {
            Call<CallbackFiles> call = RestAdapter.createAPI().getFiles(G.getToken(), G.getSerial(), page, parent_id);

            call.enqueue(new Callback<CallbackFiles>() {
                @Override
                public void onResponse(Call<CallbackFiles> call, Response<CallbackFiles> response) {
                    final CallbackFiles resp = response.body();


                    // Both indicators are hidden on every reply, through G.HANDLER, before the
                    // body is read.
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));

                    G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));


                    // With status 1, the list is replaced with resp.files and the page chips are
                    // rebuilt from resp.all and resp.limit.
                    if (resp != null && resp.status == 1) {
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                // A successful reply with no files leaves the list empty, while
                                // txtAlert is still hidden and the chips stay visible.
                                if (files != null) files.clear();


                                if (resp.files != null && resp.files.size() > 0) {
                                    files.addAll(resp.files);

                                }

                                adapter.notifyDataSetChanged();

                                txtAlert.setVisibility(View.GONE);
                                chipview.setVisibility(View.VISIBLE);



                                    // When all is 0 or less, the chips keep whatever list they had
                                    // before.
                                    if (resp.all > 0) {
                                        // page count = total items / items per page, rounded up
                                        float pageRatio = (float) resp.all / (float) resp.limit;
                                        int pageCount = 1;
                                        try {
                                            Log.i("98share_lll", pageRatio + "");
                                            // Worked example: all = 45 and limit = 20 give a ratio
                                            // of 2.25, which rounds up to 3 chips labelled 1, 2
                                            // and 3. Exact multiples add no empty page: 40 / 20
                                            // gives 2.
                                            pageCount = (int) Math.ceil(pageRatio);


                                        } catch (Exception e) {

                                        }

                                        Log.i("98share_lll", pageCount + "");


                                        // The lambda needs an effectively final copy of the count.
                                        int finalPageCount = pageCount;
                                        // The chip rebuild is posted as its own task, so it runs
                                        // after this runnable has updated the list.
                                        G.HANDLER.post(() -> {

                                            // The list is cleared and refilled, and not replaced,
                                            // because the same instance is passed to setChipList
                                            // each time.
                                            if (chipList != null) chipList.clear();
                                            for (int i = 1; i <= finalPageCount; i++) {
                                                myTag tag = new myTag(i + "");
                                                chipList.add(tag);
                                            }


                                            chipview.setChipList(chipList);

                                        });


                                    }


                            }
                        };
                        G.HANDLER.post(runnable);

                    } else if (resp != null && resp.message != null && resp.message.length() > 0) {

                        // A non-success status that still carries a message empties the list,
                        // shows the message in txtAlert and hides the chips, leaving no page to
                        // pick.
                        G.HANDLER.post(() -> {

                            if (files != null) files.clear();

                            adapter.notifyDataSetChanged();

                            txtAlert.setText(resp.message);

                            txtAlert.setVisibility(View.VISIBLE);
                            chipview.setVisibility(View.GONE);


                        });

                    } else {
                        // A missing body, or a failed status with no message, ends in a modal
                        // alert.
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }


                }

                @Override
                public void onFailure(Call<CallbackFiles> call, Throwable t) {
                    G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));
                    // Same message choice as in requestFileQuery: a call that was not cancelled
                    // gets the connection-error text, and a cancelled one gets the other.
                    if (!call.isCanceled()) {
                        onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                    } else {
                        onFailRequest("ارتباط با سرور برقرار نشد");
                    }
                }


            });
        } else {
            // With no network, no request is made. The retry dialog is shown and the pull spinner
            // and a page chip's overlay are stopped here.
            showAlertInternet("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید", G.thisActivity);
            pullToRefresh.setRefreshing(false);
            // Stopping the overlay here also ends a chip tap's overlay when there was no network.
            linProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Reports true only when getActiveNetworkInfo returns a network that is connected. A null
     * network, or any exception, gives false.
     */
    private static boolean isNetworkConnected() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) G.thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
                isConnected = true;
            }
        } catch (Exception ex) {
        }
        return isConnected;
    }

    /**
     * Uses its own local dialog and not dialogManual, so the reference held for a pending action
     * is not replaced.
     */
    public static void showAlertInternet(String message, Activity activity) {

        final Dialog dialogTmp = new Dialog(activity);
        dialogTmp.setCanceledOnTouchOutside(false);
        dialogTmp.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogTmp.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogTmp.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogTmp.getWindow().setAttributes(lp);

        LinearLayout layout = dialogTmp.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogTmp.findViewById(R.id.txtContent);
        txtContent.setText(message);

        TextViewIcon txtIcon = dialogTmp.findViewById(R.id.txtIcon);
        txtIcon.setText("\uEA07");

        TextViewIranSansPersian txtBtnCancel = dialogTmp.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("بازگشت");

        TextViewIranSansPersian txtBtnSuccess = dialogTmp.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("بررسی مجدد");

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTmp.dismiss();
            }
        });
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying calls requestFileList again with the static page. That checks the
                // network anew and can open another of these dialogs.
                dialogTmp.dismiss();


                requestFileList(page, G.ACTIVE_FOLDER);


            }
        });
        dialogTmp.show();
    }

    /**
     * Asks before removing a comment through the comment endpoint. The dialog is built on the
     * given Activity instead of G.thisActivity.
     */
    public static void showRemoveConfirm(final int id, Activity activity) {

        // Unlike the other builders, this dialog is created on the Activity passed in and not on
        // G.thisActivity.
        dialogManual = new Dialog(activity);
        dialogManual.setCanceledOnTouchOutside(false);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogManual.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogManual.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogManual.getWindow().setAttributes(lp);

        LinearLayout layout = dialogManual.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("آیا مایل به حذف نظر مورد نظر می باشید؟\nدر نظر داشته باشید امکان بازیابی وجود ندارد.");

        TextViewIcon txtIcon = dialogManual.findViewById(R.id.txtIcon);
        txtIcon.setText("\uEA07");

        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("لغو");

        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("حذف پیام");

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManual.dismiss();
            }
        });
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogManual.dismiss();


                // Comment removal goes to the comment endpoint through requestCommentQuery, not
                // the file endpoint.
                requestCommentQuery("remove", id, "");


            }
        });
        dialogManual.show();

    }

    /**
     * Sends action "active" through the file endpoint with an empty value, with no confirm dialog,
     * and a success reloads page 1.
     */
    public static void activeComment(int id) {


        requestFileQuery("active", id, "");
    }


    /**
     * Works like requestFileQuery but calls commentQuery with replay_message as the value. On
     * success it reloads the current static page and does not reset it to 1.
     */
    private static void requestCommentQuery(String action, final int cid, String replay_message) {
        linProgress.setVisibility(View.VISIBLE);

        Call<CallbackVerify> callbackCall = RestAdapter.createAPI().commentQuery(action, cid, replay_message, G.getToken(), G.getSerial());
        callbackCall.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                final CallbackVerify resp = response.body();


                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));

                if (resp != null && resp.status.equals("1")) {
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (resp.message != null && resp.message.length() > 0) {
                                    G.ToastCustomGreen(G.context, resp.message);
                                }


                                dialogManual.dismiss();
                            } catch (Exception e) {
                            }


                            // The page is kept, so after a comment action the user stays on the
                            // page they were viewing.
                            requestFileList(page, G.ACTIVE_FOLDER);


                        }
                    };
                    G.HANDLER.post(runnable);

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
     * Every failure path above reports through this modal alert on G.thisActivity.
     */
    private static void onFailRequest(String error_text) {
        alerts.showAlert(error_text, false, G.thisActivity);


    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i(G.LOG_TAG + "_ac", "stop_home");
    }

    @Override
    public void onResume() {

        // Runs on every resume, before super.onResume().
        HomeActivity.checkReadExternalStoragePermission();
        super.onResume();

        Log.i(G.LOG_TAG + "_ac", "resume_home");
    }

    public static void removeConfirm(int i) {


    }

    public static Call<CallbackSupport> callCallbackSendSupport;

    /**
     * Opens the comment dialog with the existing text. The dialog cannot be cancelled, so only the
     * buttons close it. Sending uses action "edit_comment" through the file endpoint, and the
     * click leaves the dialog open. requestFileQuery dismisses it through dialogManual only on
     * success, so after a failure the user can edit and send again.
     */
    public static void editComment(String strComment, final int cId) {


        dialogManual = new Dialog(G.thisActivity);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogManual.setContentView(R.layout.dialog_comment);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogManual.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialogManual.getWindow().setAttributes(lp);
        dialogManual.setCancelable(false);
        LinearLayout layout = dialogManual.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("متن مورد نظر را وارد نمایید");

        TextView txtIcon = dialogManual.findViewById(R.id.txtIcon);

        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);

        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);


        EditText edtMessage = dialogManual.findViewById(R.id.edtMessage);
        // The stored comment is parsed as HTML, so the field shows styled text. toString() at send
        // time returns only the plain text, without markup.
        edtMessage.setText(Html.fromHtml(strComment));


        LinearLayout linBody = dialogManual.findViewById(R.id.linBody);
        LinearLayout linProgMini = dialogManual.findViewById(R.id.linProgMini);
        // match the progress overlay height to the dialog body once it is laid out
        linBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the overlay height is copied
                // once, from the first layout pass.
                linBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                int width = linBody.getMeasuredWidth();
                int height = linBody.getMeasuredHeight();


                ViewGroup.LayoutParams params = linProgMini.getLayoutParams();

                // Only the height is copied, so the mini progress overlay covers the full height
                // of the dialog body.
                params.height = height;
                linProgMini.setLayoutParams(params);


            }
        });

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManual.dismiss();
            }
        });
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The text is not trimmed, so only a completely empty field is refused.
                final String message = edtMessage.getText().toString();
                if (message.length() > 0) {

                    requestFileQuery("edit_comment", cId, message);


                } else {
                    // An empty field keeps the dialog open and shows a red toast, with no request
                    // sent.
                    G.ToastCustomRed(G.thisActivity, "متن نظر وارد نشده است");
                }


            }
        });
        dialogManual.show();

    }

    /**
     * Same dialog and flow as editComment, but with an empty field and a heading of its own. The
     * text is sent with action "replay_comment" for the given id.
     */
    public static void addComment(final int cId) {


        dialogManual = new Dialog(G.thisActivity);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogManual.setContentView(R.layout.dialog_comment);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogManual.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialogManual.getWindow().setAttributes(lp);
        dialogManual.setCancelable(false);
        LinearLayout layout = dialogManual.findViewById(R.id.liDialoger);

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
        // match the progress overlay height to the dialog body once it is laid out
        linBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                linBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                int width = linBody.getMeasuredWidth();
                int height = linBody.getMeasuredHeight();


                ViewGroup.LayoutParams params = linProgMini.getLayoutParams();

                params.height = height;
                linProgMini.setLayoutParams(params);


            }
        });

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManual.dismiss();
            }
        });
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final String message = edtMessage.getText().toString();
                if (message.length() > 0) {

                    // Like editComment, the dialog stays open here and closes through dialogManual
                    // only when requestFileQuery succeeds.
                    requestFileQuery("replay_comment", cId, message);


                } else {
                    G.ToastCustomRed(G.thisActivity, "متن نظر وارد نشده است");
                }


            }
        });
        dialogManual.show();
    }
}
