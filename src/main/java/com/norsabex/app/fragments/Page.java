/*
 * Shows one server-supplied page, made of a title and HTML content, whose name is set beforehand
 * in static fields through setData. setView, run from onCreateView, binds the views, wires
 * pull-to-refresh to requestPage and makes the first request at once, so setData must be called
 * before the view is created. requestPage checks connectivity and enqueues getPage with the stored
 * name plus G's token and serial. On status "1" it fills the title and content; server or
 * transport failures go to onFailRequest, while being offline opens a retry dialog that calls
 * requestPage again.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.utils.TextViewIcon;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackPage;
import com.norsabex.app.webService.callbacks.CallbackSetting;
import com.norsabex.app.webService.callbacks.CallbackVerify;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Page extends Fragment {
    public static Call<CallbackVerify> callCallbackSaveSetting;
    public static Call<CallbackSetting> callCallbackSetting;
    private View layout;
    private JustifiedTextView txtContentNew;
    private TextView txtTitle;
    /**
     * Static, so the value set by setData is shared by every Page instance and stays until the
     * next setData call.
     */
    private static String pageName;
    /**
     * Stored by setData, but the title displayed in txtTitle comes from the server response, not
     * from this field.
     */
    private static String pageTitle;
    private LinearLayout linProgress;
    private LinearLayout linProgressBox;
    private SwipeRefreshLayout pullToRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_page, container, false);
        setView();
        return layout;
    }

    private void setView() {
        pullToRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.pullToRefresh);
        txtContentNew = (JustifiedTextView) layout.findViewById(R.id.txtContentNew);
        txtTitle = (TextView) layout.findViewById(R.id.txtTitle);
        linProgress = (LinearLayout) layout.findViewById(R.id.linProgress);
        linProgressBox = (LinearLayout) layout.findViewById(R.id.linProgressBox);

        // A swipe reruns the same request; requestPage turns the refresh indicator on itself.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPage();
            }
        });
        // Loads as soon as the view is created, so pageName must already be set.
        requestPage();
    }

    /**
     * Call this before showing the fragment, for example setData(name, title) and then attach it,
     * so the first requestPage uses that name.
     */
    public static void setData(String pageName, String pageTitle) {
        Page.pageName = pageName;
        Page.pageTitle = pageTitle;
    }

    public void requestPage() {
        // The indicator is turned on first, and each branch below turns it off: onResponse and
        // onFailure directly, the offline branch inside showAlertInternet and again after it.
        pullToRefresh.setRefreshing(true);
        if (isNetworkConnected()) {
            Call<CallbackPage> callbackCall =  RestAdapter.createAPI().getPage(pageName, G.getToken(), G.getSerial());
            callbackCall.enqueue(new Callback<CallbackPage>() {
                @Override
                public void onResponse(Call<CallbackPage> call, Response<CallbackPage> response) {
                    // body() is null for an unsuccessful HTTP response, which leads to the generic
                    // error message.
                    final CallbackPage resp = response.body();

                    pullToRefresh.setRefreshing(false);

                    if (resp != null && resp.status.equals("1")) {
                        // Text updates are posted to G.HANDLER so they run on the handler's
                        // thread.
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                txtTitle.setText(resp.result.title);
                                // Html.fromHtml turns the markup into styled text, and
                                // concatenating it with "" turns that into a plain String, so
                                // styling is dropped. For example, "<b>Hi</b>" is shown as "Hi".
                                txtContentNew.setText(Html.fromHtml(resp.result.content) + "");
                            }
                        });
                    } else if (resp != null && resp.message != null && resp.message.length() > 0) {
                        onFailRequest(resp.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }

                @Override
                public void onFailure(Call<CallbackPage> call, Throwable t) {
                    pullToRefresh.setRefreshing(false);
                    // A cancelled call and a failed call get different fixed messages; both reach
                    // onFailRequest.
                    if (!call.isCanceled())
                        onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                    else
                        onFailRequest("ارتباط با سرور برقرار نشد");
                }
            });
        } else {
            // When offline, a retry dialog is shown instead of the plain alert used for server
            // errors.
            showAlertInternet("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید", G.thisActivity);
            pullToRefresh.setRefreshing(false);

        }
    }

    /**
     * True only when an active network exists and is connected; unlike the version in NewSupport,
     * exceptions from the lookup are not caught here.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) G.thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public void showAlertInternet(String message, Activity act) {
        // Stops the refresh indicator before the dialog opens, so it is not left spinning while
        // the user decides.
        pullToRefresh.setRefreshing(false);

        final Dialog d = new Dialog(act);
        d.setCanceledOnTouchOutside(false);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.alert_dialog);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(d.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        d.getWindow().setAttributes(params);

        LinearLayout liDialoger = (LinearLayout) d.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = (TextViewIranSansPersian) d.findViewById(R.id.txtContent);
        txtContent.setText(message);
        TextViewIcon txtIcon = (TextViewIcon) d.findViewById(R.id.txtIcon);
        txtIcon.setText("\uEA07");
        TextViewIranSansPersian txtBtnCancel = (TextViewIranSansPersian) d.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("بازگشت");
        TextViewIranSansPersian txtBtnSuccess = (TextViewIranSansPersian) d.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("بررسی مجدد");
        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // Retry dismisses the dialog first, then reruns the request, which turns the
                // indicator back on.
                requestPage();
            }
        });


        d.show();
    }


    private static void onFailRequest2(String error){
        G.ToastCustomRed(G.context ,error);
    }
    /**
     * Static, so it cannot reach the fragment's views. It shows the error through alerts.showAlert
     * on G.thisActivity, passing false as the second argument.
     */
    private static void onFailRequest(String error) {
        alerts.showAlert(error, false, G.thisActivity);
    }

    @Override
    public void onStop() {
        // Only logs the lifecycle change; the tag and text are the same ones NewSupport uses.
        super.onStop();
        Log.i(G.LOG_TAG + "_ac", "stop_home");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(G.LOG_TAG + "_ac", "resume_home");

    }
}
