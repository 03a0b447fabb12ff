/*
 * Collects a support request from a form (a category picked from a spinner plus title, name,
 * email, mobile and message fields), checks the required fields and posts it to the server through
 * the Retrofit API. setView, run from onCreateView, binds the views and wires the send button to
 * the validating requestSendSupport(). That method forwards trimmed values to the six-argument
 * overload only when title, name and message are non-empty. The overload shows the progress view,
 * checks connectivity and enqueues the call. On a status of "1" it shows the server message and
 * clears the form; other outcomes go to onFailRequest, which shows an alert on G.thisActivity.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.utils.TextViewIcon;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackVerify;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewSupport extends Fragment {
    private View layout;
    private EditText edtTitle;
    private EditText edtName;
    private EditText edtEmail;
    private EditText edtMobile;
    private EditText edtMessage;
    private TextView txtSaveSupport;
    private LinearLayout linProgress;
    private LinearLayout linProgressBox;
    private Spinner option;
    /**
     * Spinner entries in display order; the selected entry's text, not its index, is what gets
     * sent as the option argument.
     */
    String[] spiners = {"مدیریت", "گزارش تخلف", "تخلف"};
    public static Call<CallbackVerify> callCallbackSendSupport;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_new_support, container, false);
        // Must run after inflation, because it looks up every view inside layout and fills the
        // fields that all later methods use.
        setView();


        return layout;
    }

    private void setView() {
        option = (Spinner) layout.findViewById(R.id.option);
        edtTitle = (EditText) layout.findViewById(R.id.edtTitle);
        edtName = (EditText) layout.findViewById(R.id.edtName);
        edtEmail = (EditText) layout.findViewById(R.id.edtEmail);
        edtMobile = (EditText) layout.findViewById(R.id.edtMobile);
        edtMessage = (EditText) layout.findViewById(R.id.edtMessage);
        txtSaveSupport = (TextView) layout.findViewById(R.id.txtSaveSupport);
        linProgress = (LinearLayout) layout.findViewById(R.id.linProgress);
        linProgressBox = (LinearLayout) layout.findViewById(R.id.linProgressBox);

        // Clicks go through the validating overload first, so a form with an empty required field
        // never reaches the network.
        txtSaveSupport.setOnClickListener(view -> requestSendSupport());

        // The adapter is built with G.thisActivity as its context and fills the spinner from
        // spiners using the platform's dropdown item layout.
        ArrayAdapter<String> adpt = new ArrayAdapter<String>(G.thisActivity, android.R.layout.simple_spinner_dropdown_item,spiners );
        option.setAdapter(adpt);

    }

    private void requestSendSupport() {
        // With three entries the spinner starts on the first one, so a selected item is present
        // here.
        String option_ = option.getSelectedItem().toString().trim();
        String title = edtTitle.getText().toString().trim();
        String name = edtName.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        String mobile = edtMobile.getText().toString().trim();
        String message = edtMessage.getText().toString().trim();

        // Checks run in the order title, name, message, and only the first failure is toasted;
        // email and mobile are not validated. Because of trim, a field holding only spaces counts
        // as empty: "   " becomes "" with length 0.
        if (title.length() <= 0) {
            G.ToastCustomRed(G.context, "عنوان تیکت وارد نشده است");
        } else if (name.length() <= 0) {
            G.ToastCustomRed(G.context, "نام وارد نشده است");
        } else if (message.length() <= 0) {
            G.ToastCustomRed(G.context, "توضیحات وارد نشده است");
        } else {
            requestSendSupport(option_ ,title, name,email,mobile,message);
        }
    }

    /**
     * Clears the five text fields but leaves the spinner on its current selection; it is called
     * only after a successful send.
     */
    private void resetForm() {
        edtTitle.setText("");
        edtName.setText("");
        edtEmail.setText("");
        edtMobile.setText("");
        edtMessage.setText("");
    }

    /**
     * Sends the values in the order option, title, name, email, mobile, message, followed by
     * G.getToken() and G.getSerial(). This order must match the sendSupport API declaration.
     */
    private void requestSendSupport(String option_ , final String title, final String name, final String email, final String mobile, final String message) {
        // The progress view is shown before the connectivity check, so each branch below hides it
        // again: the callbacks post GONE to G.HANDLER, and the offline branch hides it directly.
        linProgress.setVisibility(View.VISIBLE);
        if (isNetworkConnected()) {
            Call<CallbackVerify> callbackCall = RestAdapter.createAPI().sendSupport(option_ ,title, name, email, mobile, message, G.getToken(), G.getSerial());
            callbackCall.enqueue(new Callback<CallbackVerify>() {
                @Override
                public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                    // Retrofit's body() is null for an unsuccessful HTTP response, which falls
                    // through to the generic error branch.
                    final CallbackVerify resp = response.body();
                    G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));
                    // Only a status of exactly "1" counts as success. Otherwise a non-empty server
                    // message is shown if there is one, and failing that a fixed generic message.
                    if (resp != null && resp.status.equals("1")) {
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                G.ToastCustomGreen(G.context, resp.message);
                                // Runs on the handler together with the toast; the form is reset
                                // only on success, so after a failure the user's input stays for a
                                // retry.
                                resetForm();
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
                    // A call that was cancelled and one that failed get different fixed messages,
                    // but both reach onFailRequest.
                    if (!call.isCanceled()) {
                        onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                    } else {
                        onFailRequest("ارتباط با سرور برقرار نشد");
                    }
                }
            });
        } else {
            // Offline path: no request is made, and the alert and the hiding of the progress view
            // both happen on the calling thread.
            onFailRequest("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید");
            linProgress.setVisibility(View.GONE);
        }
    }





    /**
     * Returns true only when an active network exists and reports itself connected. Any exception
     * from the lookup is caught and leaves the result false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) G.thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        try
        {
            if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
                isConnected = true;
        }
        catch (Exception ex){}
        return isConnected;
    }

    /**
     * Builds a full-width, centred dialog from R.layout.alert_dialog that shows the message. The
     * back button only dismisses it. The retry button dismisses it and reruns the validating
     * requestSendSupport(), which re-reads the form fields.
     */
    public void showAlertInternet(String message, Activity act) {

        final Dialog d = new Dialog(act);
        // Touches outside the dialog do not dismiss it.
        d.setCanceledOnTouchOutside(false);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.alert_dialog);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, so only width, height and gravity change.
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
                requestSendSupport();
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
        super.onStop();
        Log.i(G.LOG_TAG + "_ac", "stop_home");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(G.LOG_TAG + "_ac", "resume_home");

    }
}
