/*
 * Shows a pull-to-refresh list of spaces fetched from the server with the stored token and serial.
 * onCreateView inflates the layout and calls setView, which binds the views, connects the adapter
 * to the spaces list and starts the first requestSpaceList. Swipe-to-refresh and the retry button
 * of the no-internet dialog call that same method again. Each successful reply clears and refills
 * the one list the adapter holds and then notifies it, so the list instance must never be
 * replaced. Server and network errors are shown as alerts on G.thisActivity.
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
import com.norsabex.app.adapters.AdapterSpaceList;
import com.norsabex.app.utils.TextViewIcon;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackSpace;
import com.norsabex.app.webService.callbacks.CallbackVerify;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Space extends Fragment {

    private View layout;

    private LinearLayout linProgress;
    private SwipeRefreshLayout pullToRefresh;
    private LinearLayout linProgressBox;

    /**
     * Backing list passed to the adapter. It is cleared and refilled in place and never
     * reassigned, so the adapter always reads the current items.
     */
    private List<com.norsabex.app.model.Spaces> spaces = new ArrayList<>();
    private AdapterSpaceList adapter;
    private RecyclerView rcList;


    /**
     * Dismissed by requestPayment after a successful verify reply. It is not assigned in this
     * class, and that dismiss sits in a try whose exceptions are ignored.
     */
    public static Dialog dialogManual;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_space, container, false);
        setView();


        return layout;
    }

    private void setView() {



        // Empties items kept from an earlier view, because the field outlives onCreateView when
        // the same fragment instance builds its view again.
        if (spaces != null) {
            spaces.clear();
        }

        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        linProgress = layout.findViewById(R.id.linProgress);
        linProgressBox = layout.findViewById(R.id.linProgressBox);
        rcList = layout.findViewById(R.id.rcList);


        // The adapter wraps the same list object that requestSpaceList later clears and fills.
        adapter = new AdapterSpaceList(spaces, G.context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        rcList.setLayoutManager(linearLayoutManager);
        rcList.setAdapter(adapter);

        // The first load runs here, after pullToRefresh is bound, because requestSpaceList starts
        // by calling setRefreshing on it.
        requestSpaceList();

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSpaceList();
            }
        });

    }

    /**
     * Turns the refresh spinner on, then either enqueues the packages request or, when offline,
     * opens the retry dialog and turns the spinner off at once. The spinner is turned off on every
     * path: in onResponse for success and server errors, and in onFailure for transport errors.
     */
    public void requestSpaceList() {

        pullToRefresh.setRefreshing(true);

        if (isNetworkConnected()) {

            Call<CallbackSpace> callbackSpaceCall = RestAdapter.createAPI().getPakages(G.getToken(), G.getSerial());

            callbackSpaceCall.enqueue(new Callback<CallbackSpace>() {
                @Override
                public void onResponse(Call<CallbackSpace> call, final Response<CallbackSpace> response) {

                    CallbackSpace resp = response.body();

                    // Stops the spinner before the body is checked, so it also clears on both
                    // error branches below.
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));

                    // Success needs a body whose status string equals "1". A body with another
                    // status and a non-empty message shows that message. Anything else, including
                    // the null body Retrofit returns for a non-2xx reply, shows the fixed generic
                    // message.
                    if (resp != null && resp.status.equals("1")) {

                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {

                                // Clear, addAll and notifyDataSetChanged run in one posted task,
                                // so the list change and the notify reach the adapter together. A
                                // null or empty server list leaves the list empty.
                                if (spaces != null) {
                                    spaces.clear();
                                }

                                try {
                                    if (resp.spaces != null && resp.spaces.size() > 0) {
                                        spaces.addAll(resp.spaces);
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (Exception ex) {
                                }


                            }
                        });

                    } else if (resp != null && resp.message != null && resp.message.length() > 0) {
                        onFailRequest(resp.message);

                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }

                }

                @Override
                public void onFailure(Call<CallbackSpace> call, Throwable t) {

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

            // Offline: no request is sent. The dialog's retry button calls requestSpaceList again,
            // which opens another dialog if the device is still offline.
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
     * Builds a centred, full-width dialog with no title from alert_dialog, which a touch outside
     * does not close. Cancel only closes it, while the confirm button closes it and retries the
     * list request.
     */
    public void showAlertInternet(String msg, final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes first, so only width, height and gravity change.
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
                requestSpaceList();
            }
        });

        dialog.show();
    }

    /**
     * Sends the order id, amount and original transaction code with the token and serial to
     * commentQuery, showing linProgress until a reply arrives. On status "1" it shows any
     * non-empty message as a green toast and dismisses dialogManual. Both steps share a try whose
     * exceptions are ignored, so a null message or dialog stops the step without notice. Other
     * replies follow the same alert rules as requestSpaceList.
     */
    private void requestPayment(String orderId, int orderAmount, String originTransactionCode) {

        linProgress.setVisibility(View.VISIBLE);
        Call<CallbackVerify> callbackVerifyCall = RestAdapter.createAPI().commentQuery(orderId, orderAmount, originTransactionCode, G.getToken(), G.getSerial());

        callbackVerifyCall.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, final Response<CallbackVerify> response) {

                CallbackVerify resp = response.body();

                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));

                if (resp != null && resp.status.equals("1")) {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (resp.message.length() > 0) {
                                    G.ToastCustomGreen(G.context, resp.message);
                                }
                                dialogManual.dismiss();
                            } catch (Exception ex) {
                            }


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
     * Shows the message in an alert on G.thisActivity. Callers run this directly inside the
     * network callback, not through G.HANDLER.
     */
    private static void onFailRequest(String msg) {

        alerts.showAlert(msg, false, G.thisActivity);
    }

    /**
     * Only logs the lifecycle step under G.LOG_TAG with the "_ac" suffix.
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
