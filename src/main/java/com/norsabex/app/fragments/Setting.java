/*
 * Shows the account profile and five notification flags fetched from the server, and sends the
 * edited name, email and flags back. Building the view looks up the widgets, wires the save button
 * and pull-to-refresh, and then starts the first fetch. The lookups come first because the fetch
 * callbacks write into those widgets. A fetch fills text fields, check boxes and a two-part usage
 * bar; a save reads the same boxes back as 0 or 1. Each kind of request is held in a static field,
 * so starting a new one cancels the one still pending.
 */
package com.norsabex.app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackSetting;
import com.norsabex.app.webService.callbacks.CallbackVerify;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for editing the account profile and its flags; every network result is applied through
 * runnables posted to G.HANDLER.
 */
public class Setting extends Fragment {

    private View layout;
    private LinearLayout linProgress, linProgressBox;
    private SwipeRefreshLayout pullToRefresh;
    private TextView txtSaveSetting, txtSpaceUsageShow, txtSpaceUsageHide, txtSpaceUse;
    private EditText edtUserName, edtName, edtMobile, edtEmail, edtHesabType, edtLastLogin, edtSpaceUsage;
    private AppCompatCheckBox checkedIndex, checkedCommenting, checkedEmailSub, checkedAlertNewsLatter, checkedNewComment;

    /**
     * Static, so it is shared by every Setting instance: a fetch started by any instance cancels
     * whichever fetch is still pending.
     */
    public static Call<CallbackSetting> callCallbackSetting;
    /**
     * Static like the fetch call, so a new save cancels an unfinished save from any instance.
     */
    public static Call<CallbackVerify> callCallbackSaveSetting;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public Setting() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passes false for attachToRoot because the container adds the returned view itself.
        layout = inflater.inflate(R.layout.fragment_setting, container, false);

        setView();

        return layout;
    }


    private void setView() {

        txtSaveSetting = layout.findViewById(R.id.txtSaveSetting);

        txtSaveSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSetting();
            }
        });

        edtUserName = layout.findViewById(R.id.edtUserName);
        edtName = layout.findViewById(R.id.edtName);
        edtMobile = layout.findViewById(R.id.edtMobile);
        edtEmail = layout.findViewById(R.id.edtEmail);
        edtHesabType = layout.findViewById(R.id.edtHesabType);
        edtLastLogin = layout.findViewById(R.id.edtLastLogin);
        edtSpaceUsage = layout.findViewById(R.id.edtSpaceUsage);

        // These boxes are written by the fetch response and read back by saveSetting, so both
        // sides must agree on the same five flags.
        checkedIndex = layout.findViewById(R.id.checkedIndex);
        checkedCommenting = layout.findViewById(R.id.checkedCommenting);
        checkedEmailSub = layout.findViewById(R.id.checkedEmailSub);
        checkedAlertNewsLatter = layout.findViewById(R.id.checkedAlertNewsLatter);
        checkedNewComment = layout.findViewById(R.id.checkedNewComment);

        txtSpaceUsageShow = layout.findViewById(R.id.txtSpaceUsageShow);
        txtSpaceUsageHide = layout.findViewById(R.id.txtSpaceUsageHide);
        txtSpaceUse = layout.findViewById(R.id.txtSpaceUse);

        pullToRefresh = layout.findViewById(R.id.pullToRefresh);

        // Shown only while a save request is running.
        linProgress = layout.findViewById(R.id.linProgress);
        linProgressBox = layout.findViewById(R.id.linProgressBox);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetSetting();
            }
        });
        // setRefreshing does not fire the refresh listener, so the spinner is turned on by hand
        // and the first fetch is started directly on the next line.
        pullToRefresh.setRefreshing(true);

        requestGetSetting();

    }


    /**
     * Fetches the profile and flags and fills the form. It is called once at startup and again on
     * every pull-to-refresh.
     */
    private void requestGetSetting() {


        // Drops a previous fetch still in flight so that only the newest response fills the form;
        // the dropped call then reaches onFailure as cancelled.
        if (null != callCallbackSetting) {
            callCallbackSetting.cancel();
        }

        Log.i(G.LOG_TAG, "start_log");

        // The request carries only G.getToken() and G.getSerial(); the server decides which
        // account to return.
        callCallbackSetting = RestAdapter.createAPI().getSetting(G.getToken(), G.getSerial());
        callCallbackSetting.enqueue(new Callback<CallbackSetting>() {
            @Override
            public void onResponse(Call<CallbackSetting> call, Response<CallbackSetting> response) {
                final CallbackSetting resp = response.body();


                // The spinner stops for every response, including an HTTP error or an empty body,
                // before the status is checked.
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));


                // A null body or any status other than 1 leaves the form untouched and only writes
                // a log line.
                if (resp != null && resp.status == 1) {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            // The plain text fields come first, so they are already set if an
                            // unparsable percentage throws later. Any step after the failing one
                            // keeps its old value.
                            try {
                                edtLastLogin.setText(resp.LastLogin);
                                txtSpaceUse.setText(resp.SpaceUsage);
                                edtUserName.setText(resp.UserName);
                                edtName.setText(resp.Name);
                                edtMobile.setText(resp.Mobile);
                                edtEmail.setText(resp.Email);
                                edtHesabType.setText(resp.HesabType);

                                // Only the exact string "1" checks a box. Any other value, such as
                                // "0", "true" or none, unchecks it.
                                if ("1".equals(resp.Index)) {
                                    checkedIndex.setChecked(true);
                                }else {
                                    checkedIndex.setChecked(false);
                                }

                                if ("1".equals(resp.Commenting)) {
                                    checkedCommenting.setChecked(true);
                                }else {
                                    checkedCommenting.setChecked(false);
                                }

                                if ("1".equals(resp.AlertNewsLatter)) {
                                    checkedAlertNewsLatter.setChecked(true);
                                }else {
                                    checkedAlertNewsLatter.setChecked(false);
                                }

                                if ("1".equals(resp.EmailSub)) {
                                    checkedEmailSub.setChecked(true);
                                }else {
                                    checkedEmailSub.setChecked(false);
                                }

                                if ("1".equals(resp.NewComment)) {
                                    checkedNewComment.setChecked(true);
                                }else {
                                    checkedNewComment.setChecked(false);
                                }

                                // Usage percentage becomes the weight split of the usage bar
                                float SpaceUsagePer = Float.parseFloat(resp.SpaceUsagePer);
                                // Turns the percent into a fraction. For example, "35" gives 0.35,
                                // so the used part gets weight 0.35 and the free part 0.65. A null
                                // or non-numeric value throws here and lands in the catch.
                                float usedWeight = (float) (SpaceUsagePer * 0.01);

                                // Width 0 with a weight lets the two parts split the row width in
                                // the ratio of their weights, so 0.35 to 0.65 fills about a third
                                // of the bar.
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                        0, LinearLayout.LayoutParams.MATCH_PARENT, usedWeight);
                                txtSpaceUsageShow.setLayoutParams(param);

                                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1 - usedWeight);
                                txtSpaceUsageHide.setLayoutParams(param2);

                                // Runs on both the success and the exception path, because the
                                // catch calls it too. Its body is empty.
                                resetSetting();

                            } catch (Exception ee) {
                                resetSetting();
                            }
                        }
                    });

                } else {
                    Log.i("iii", "error");
                }
            }

            @Override
            public void onFailure(Call<CallbackSetting> call, Throwable t) {
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));

                // A call cancelled by a newer fetch still ends here. Both branches show a red
                // toast and differ only in the text.
                if (!call.isCanceled()) {

                    onFailRequest2("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");

                } else {
                    onFailRequest2("ارتباط با سرور برقرار نشد");
                }
            }
        });

    }

    /**
     * Has an empty body, so calling it changes nothing.
     */
    private void resetSetting() {
    }


    /**
     * Reads the form and sends it. Only the name is checked before sending.
     */
    private void saveSetting() {
        String name = edtName.getText().toString();
        String email = edtEmail.getText().toString();

        int index = 0;
        int commenting = 0;
        int emailSub = 0;
        int alertNewsLatter = 0;
        int newComment = 0;

        // Each box maps to 1 when checked and 0 otherwise, matching the "1" test used when the
        // form is filled.
        if (checkedIndex.isChecked()) {
            index = 1;
        }
        if (checkedCommenting.isChecked()) {
            commenting = 1;
        }
        if (checkedEmailSub.isChecked()) {
            emailSub = 1;
        }
        if (checkedAlertNewsLatter.isChecked()) {
            alertNewsLatter = 1;
        }
        if (checkedNewComment.isChecked()) {
            newComment = 1;
        }


        // Any non-empty name passes, including one made only of spaces. The email is sent as is,
        // even when it is empty.
        if (name.length() > 0) {

            requestSaveSetting(name, email, index, commenting, emailSub, alertNewsLatter, newComment);

        } else {
            // A red toast is shown and no request is made.
            G.ToastCustomRed(G.context, "نام وارد نشده است" );
        }

    }


    /**
     * Sends the profile and flags. linProgress stays visible until one of the callbacks hides it.
     */
    private void requestSaveSetting(String name, String email, int index, int commenting, int emailSub, int alertNewsLatter, int newComment) {

        // Every callback path below hides this view again, whether the save succeeds, is rejected
        // or fails.
        linProgress.setVisibility(View.VISIBLE);


        // Cancelling an unfinished save sends it to onFailure, where it is reported as cancelled.
        if (null != callCallbackSaveSetting) {
            callCallbackSaveSetting.cancel();
        }

        Log.i(G.LOG_TAG, "start_log");

        callCallbackSaveSetting = RestAdapter.createAPI().saveSetting(G.getToken(), G.getSerial(), name, email, index, commenting, emailSub, alertNewsLatter, newComment);
        callCallbackSaveSetting.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                final CallbackVerify resp = response.body();

                // Here the status is compared as the string "1", unlike the integer test in the
                // fetch. Success also needs a non-null body.
                if (resp != null && resp.status.equals("1")) {


                    G.HANDLER.post(() -> {
                        G.ToastCustomGreen(G.context, resp.message );
                        linProgress.setVisibility(View.GONE);
                    });


                } else {
                    // Prefers the server's own message and falls back to a fixed text when there
                    // is no body or no message.
                    G.HANDLER.post(() -> {
                        linProgress.setVisibility(View.GONE);
                        if (resp != null && resp.message != null) {
                            G.ToastCustomRed(G.context, resp.message );
                        } else {
                            G.ToastCustomRed(G.context, "مشکلی در ثبت بروزرسانی به وجود آمد لطفا مجددا سعی نمایید");
                        }
                    });
                    Log.i("iii", "error");
                }
            }


            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {

                G.HANDLER.post(() -> {
                    linProgress.setVisibility(View.GONE);
                });

                // Both branches show a red toast. They differ only in the message, depending on
                // whether a newer save cancelled this one.
                if (!call.isCanceled()) {

                    onFailRequest2("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");

                } else {
                    onFailRequest2("ارتباط با سرور برقرار نشد");
                }
            }
        });

    }



    /**
     * Shows a red toast rather than a dialog.
     */
    private static void onFailRequest2(String message) {
        G.ToastCustomRed(G.context, message);
    }


    /**
     * Shows the message with alerts.showAlert on G.thisActivity instead of a toast.
     */
    private static void onFailRequest(String message) {
        alerts.showAlert(message, false, G.thisActivity);
    }


    /**
     * Only logs. The tag and message are the same ones ShareSetting uses, so the log cannot tell
     * the two screens apart.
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
