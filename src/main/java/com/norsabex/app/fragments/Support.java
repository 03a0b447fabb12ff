/*
 * Shows a pull-to-refresh list of support messages from the server, and deletes a message after
 * the user confirms. The views, the message list and its adapter are static fields, so static
 * entry points such as requestSupportList and showRemoveConfirm can run without an instance. They
 * act on whichever view setView bound last, so onCreateView must have run at least once before
 * they are called. A confirmed removal calls requestSupportRemove, and its success reloads the
 * list through requestSupportList. Server and network errors are shown as alerts on
 * G.thisActivity.
 */
package com.norsabex.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.adapters.AdapterSupportList;
import com.norsabex.app.utils.TextViewIcon;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackSupport;
import com.norsabex.app.webService.callbacks.CallbackVerify;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Support extends Fragment {

    private View layout;

    /**
     * Static views are overwritten by each setView call and keep pointing at the last bound view's
     * widgets after that view is gone.
     */
    private static LinearLayout linProgress;
    private static SwipeRefreshLayout pullToRefresh;
    private LinearLayout linProgressBox;

    /**
     * One list shared by every instance of this fragment. It is filled in place so the static
     * adapter keeps seeing it.
     */
    private static List<com.norsabex.app.model.Message> supports = new ArrayList<>();
    private static AdapterSupportList adapter;
    private RecyclerView rcList;

    public static Call<CallbackSupport> callCallbackSendSupport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_support, container, false);
        setView();


        return layout;
    }

    private void setView() {



        // Clears messages left from an earlier view, so a new view starts empty until the first
        // reload arrives.
        if (supports != null) {
            supports.clear();
        }

        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        linProgress = layout.findViewById(R.id.linProgress);
        linProgressBox = layout.findViewById(R.id.linProgressBox);
        rcList = layout.findViewById(R.id.rcList);


        adapter = new AdapterSupportList(supports, G.context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        rcList.setLayoutManager(linearLayoutManager);
        rcList.setAdapter(adapter);

        // Runs after pullToRefresh and linProgress are bound, because the static request methods
        // use those fields directly.
        requestSupportList();

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSupportList();
            }
        });

    }

    /**
     * Turns the spinner on, then either enqueues getSupports with the token and serial or, when
     * offline, opens the retry dialog and turns the spinner off at once. Each path turns the
     * spinner off again.
     */
    public static void requestSupportList() {

        pullToRefresh.setRefreshing(true);

        if (isNetworkConnected()) {

            Call<CallbackSupport> callbackSupportCall = RestAdapter.createAPI().getSupports(G.getToken(), G.getSerial());

            callbackSupportCall.enqueue(new Callback<CallbackSupport>() {
                @Override
                public void onResponse(Call<CallbackSupport> call, final Response<CallbackSupport> response) {

                    CallbackSupport resp = response.body();

                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));

                    // Here status is compared as the number 1, while the removal reply below
                    // compares the string "1".
                    if (resp != null && resp.status == 1) {

                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {

                                if (supports != null) {
                                    supports.clear();
                                }

                                // A null or empty messages list leaves the list empty.
                                // notifyDataSetChanged still runs, so the list on screen is
                                // cleared as well.
                                if (resp.messages != null && resp.messages.size() > 0) {
                                    supports.addAll(resp.messages);
                                }

                                adapter.notifyDataSetChanged();
                            }
                        });

                    } else if (resp != null && resp.message != null && resp.message.length() > 0) {
                        onFailRequest(resp.message);

                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }

                }

                @Override
                public void onFailure(Call<CallbackSupport> call, Throwable t) {

                    // Hides both the progress box and the spinner, whatever the cause of the
                    // failure.
                    G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));

                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));

                    // A canceled call gets a different fixed message from a network or parsing
                    // failure.
                    if (!call.isCanceled()) {
                        onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");

                    } else {
                        onFailRequest("ارتباط با سرور برقرار نشد");

                    }
                }
            });

        } else {

            // Offline: no request is sent, and the dialog's retry button calls requestSupportList
            // again.
            showAlertInternet("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید", G.thisActivity);
            pullToRefresh.setRefreshing(false);
        }

    }

    /**
     * Queries the active network through G.thisActivity. Any exception while querying leaves the
     * result false, so an error counts as offline.
     */
    private static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) G.thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        try {
            isConnected = (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
        } catch (Exception ex) {
        }
        return isConnected;
    }

    /**
     * Static so the static requestSupportList can call it. Cancel only closes the dialog, while
     * confirm closes it and retries the list request.
     */
    public static void showAlertInternet(String msg, final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);

        LinearLayout liDialoger = dialog.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(msg);

        TextViewIcon txtIcon = dialog.findViewById(R.id.txtIcon);
        txtIcon.setText("\uea07");

        TextViewIranSansPersian txtBtnCancel = dialog.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("بازگشت");

        TextViewIranSansPersian txtBtnSuccess = dialog.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("بررسی مجدد");

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestSupportList();
            }
        });

        dialog.show();
    }

    /**
     * Reuses the alert_dialog layout with fixed confirmation text. Only the confirm button sends
     * the delete for id, and cancel just closes the dialog. A touch outside does not close it.
     */
    public static void showRemoveConfirm(final int id,final  Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);

        LinearLayout liDialoger = dialog.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText("آیا مایل به حذف پیام مورد نظر می باشید؟\nدر نظر داشته باشید امکان بازیابی وجود ندارد.");

        TextViewIcon txtIcon = dialog.findViewById(R.id.txtIcon);
        txtIcon.setText("\uea07");

        TextViewIranSansPersian txtBtnCancel = dialog.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("لغو");

        TextViewIranSansPersian txtBtnSuccess = dialog.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("حذف پیام");

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Support.requestSupportRemove(id);
            }
        });

        dialog.show();
    }

    /**
     * Shows linProgress, then sends removeSupport with the id, token and serial. The list is not
     * edited locally: on status "1" a full requestSupportList is posted, so the removed item
     * disappears once the server's list comes back, with the refresh spinner shown meanwhile.
     */
    private static void requestSupportRemove(final int supportId) {

        linProgress.setVisibility(View.VISIBLE);
        Call<CallbackVerify> callbackVerifyCall = RestAdapter.createAPI().removeSupport(supportId, G.getToken(), G.getSerial());

        callbackVerifyCall.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, final Response<CallbackVerify> response) {

                CallbackVerify resp = response.body();

                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));

                // Any other reply shows the server's non-empty message, or the fixed generic
                // message when there is no body or no message.
                if (resp != null && resp.status.equals("1")) {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            requestSupportList();
                        }
                    });

                } else if (resp != null && resp.message != null && resp.message.length() > 0) {
                    onFailRequest(resp.message);

                } else {
                    onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                }

            }

            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {

                // Only linProgress is hidden here, because this request never turns the refresh
                // spinner on.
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
     * Shows the message as a red custom toast rather than an alert dialog.
     */
    private static void onFailRequest2(String message) {

        G.ToastCustomRed(G.context, message);
    }

    /**
     * Shows the message in an alert on G.thisActivity, called directly from the network callbacks.
     */
    private static void onFailRequest(String msg) {

        alerts.showAlert(msg, false, G.thisActivity);
    }

    /**
     * Logs the same tag and text as the Space fragment for this lifecycle step.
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

    public static void removeConfirm(int id) {
    }
}
