/*
 * Screen for changing the account password. onCreateView inflates the layout, and setView wires
 * the save button to saveSetting, which validates the three password fields before calling
 * requestSaveSetting. Both request methods cancel any call still held in their static field,
 * enqueue a Retrofit call with G.getToken and G.getSerial, and post view changes through
 * G.HANDLER. requestGetSetting fills account fields, five checkboxes and a usage bar from the
 * settings response. Failures from either request end in a red toast from onFailRequest2.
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

public class ChangePassword extends Fragment {

    /**
     * Root view from onCreateView; setView reads every child from it, so it must be assigned
     * first.
     */
    private View layout;
    /**
     * Static, so all instances share it; keeping the pending call lets a new request cancel the
     * previous one.
     */
    public static Call<CallbackVerify> callCallbackSaveSetting;
    public static Call<CallbackSetting> callCallbackSetting;
    private EditText edtEmail, edtHesabType, edtLastLogin, edtPassword, edtNewPassword, edtRePassword, edtSpaceUsage;
    private TextView txtSpaceUsageShow, txtSpaceUsageHide, txtSaveSetting, txtSpaceUse;
    private AppCompatCheckBox checkedIndex, checkedCommenting, checkedAlertNewsLatter, checkedEmailSub, checkedNewComment;
    private LinearLayout linProgress, linProgressBox;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * Checks run in order and only the first failure shows a toast. For example, with a current
     * password given, new "abc" and repeat "abd", the mismatch message appears and no request is
     * sent. Passwords are only checked for being non-empty and matching each other.
     */
    private void saveSetting(){


        String password = edtPassword.getText().toString();
        String newPassword = edtNewPassword.getText().toString();
        String reNewPassword = edtRePassword.getText().toString();

        if(password.length()<=0){
            G.ToastCustomRed(G.context , "پسورد کنونی وارد نشده است");
        }else if(newPassword.length()<=0){
            G.ToastCustomRed(G.context , "پسورد جدید وارد نشده است");
        }else if(!reNewPassword.equals(newPassword)){
            G.ToastCustomRed(G.context , "پسورد جدید با تکرار آن مطابقت ندارد");
        }else{
            // The repeat is sent as well, even though it already equals newPassword.
            requestSaveSetting(password ,newPassword , reNewPassword );
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view; passing
        // container still lets the root's layout params resolve.
        layout = inflater.inflate(R.layout.fragment_password, container, false);

        setView();

        return layout;
    }

    private void resetSetting(){
    }
    private void setView(){

        txtSaveSetting = layout.findViewById(R.id.txtSaveSetting);
        // Every save goes through saveSetting, so validation always precedes the network request.
        txtSaveSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSetting();
            }
        });

        edtPassword = layout.findViewById(R.id.edtPassword);
        edtNewPassword = layout.findViewById(R.id.edtNewPassword);
        edtRePassword = layout.findViewById(R.id.edtRePassword);

        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        linProgress = layout.findViewById(R.id.linProgress);
        linProgressBox = layout.findViewById(R.id.linProgressBox);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

    }
    private void requestGetSetting() {

        // Canceling before replacing means only the newest call can update the views. The canceled
        // call still gets onFailure, with isCanceled true.
        if (callCallbackSetting != null)
            callCallbackSetting.cancel();

        Log.i(G.LOG_TAG, "start_log");

        callCallbackSetting = RestAdapter.createAPI().getSetting(G.getToken(), G.getSerial());
        callCallbackSetting.enqueue(new Callback<CallbackSetting>() {
            @Override
            public void onResponse(Call<CallbackSetting> call, Response<CallbackSetting> response) {

                // Retrofit returns a null body for non-2xx responses, which the null check below
                // routes to the error log.
                final CallbackSetting resp = response.body();

                // The refresh spinner is stopped on every response, successful or not.
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));

                if (resp != null && resp.status == 1) {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            // Any exception while filling the views skips the rest of the block
                            // and lands in the catch that calls resetSetting. One such case is
                            // Float.parseFloat rejecting a null or non-numeric SpaceUsagePer.
                            try {
                                edtLastLogin.setText(resp.LastLogin);
                                txtSpaceUse.setText(resp.SpaceUsage);
                                edtEmail.setText(resp.Email);
                                edtHesabType.setText(resp.HesabType);

                                // Each flag arrives as a string; only exactly "1" checks its box,
                                // and any other value, or none, unchecks it.
                                if ("1".equals(resp.Index))
                                    checkedIndex.setChecked(true);
                                else
                                    checkedIndex.setChecked(false);

                                if ("1".equals(resp.Commenting))
                                    checkedCommenting.setChecked(true);
                                else
                                    checkedCommenting.setChecked(false);

                                if ("1".equals(resp.AlertNewsLatter))
                                    checkedAlertNewsLatter.setChecked(true);
                                else
                                    checkedAlertNewsLatter.setChecked(false);

                                if ("1".equals(resp.EmailSub))
                                    checkedEmailSub.setChecked(true);
                                else
                                    checkedEmailSub.setChecked(false);

                                if ("1".equals(resp.NewComment))
                                    checkedNewComment.setChecked(true);
                                else
                                    checkedNewComment.setChecked(false);

                                // usage percent as a 0..1 layout weight
                                float wUsePer = Float.parseFloat(resp.SpaceUsagePer);
                                float per = (float) (wUsePer * 0.01);

                                try {
                                    // Width 0 with weights lets LinearLayout split the row by
                                    // weight. For example, SpaceUsagePer "37.5" gives per 0.375,
                                    // so the used bar gets weight 0.375 and the remainder gets
                                    // 0.625.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                    params.weight = per;
                                    txtSpaceUsageShow.setLayoutParams(params);

                                    LinearLayout.LayoutParams paramsHide = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                    paramsHide.weight = (1 - per);
                                    txtSpaceUsageHide.setLayoutParams(paramsHide);

                                } catch (Exception e) {

                                }

                                resetSetting();

                            }catch (Exception e){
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

                // A canceled call and a real failure get different messages, but both are shown as
                // red toasts.
                if (!call.isCanceled()) {
                    onFailRequest2("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest2("ارتباط با سرور برقرار نشد");
                }
            }
        });

    }
    private void requestSaveSetting(String password , String newPassowrd, String rePassowrd) {

        // The progress overlay is shown before the call is sent; each response and failure path
        // below hides it again.
        linProgress.setVisibility(View.VISIBLE);

        // Same cancel-then-replace pattern as the settings request; the canceled save still
        // reaches onFailure.
        if (callCallbackSaveSetting != null)
            callCallbackSaveSetting.cancel();

        Log.i(G.LOG_TAG, "start_log");

        callCallbackSaveSetting = RestAdapter.createAPI()
                .savePassword(G.getToken(), G.getSerial(), password,newPassowrd,rePassowrd);
    callCallbackSaveSetting.enqueue(new Callback<CallbackVerify>() {
        @Override
        public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {

            final CallbackVerify resp = response.body();

            // Here status is compared as the string "1", while the settings response compares it
            // as a number.
            if (resp != null && resp.status.equals("1")) {

                G.HANDLER.post(() -> {
                    G.ToastCustomGreen(G.context, resp.message);
                    linProgress.setVisibility(View.GONE);
                });

            } else {

                G.HANDLER.post(() -> {
                    linProgress.setVisibility(View.GONE);
                    // Falls back to a fixed message when there is no body or no server message,
                    // such as after an HTTP error.
                    if(resp!=null && resp.message!=null) {

                        G.ToastCustomRed(G.context, resp.message);

                    }else{
                        G.ToastCustomRed(G.context, "مشکلی در ثبت بروزرسانی به وجود آمد لطفا مجددا سعی نمایید");
                    }

                });

                Log.i("iii", "error");
            }
        }

        @Override
        public void onFailure(Call<CallbackVerify> call, Throwable t) {

            // Hiding the overlay on failure too keeps it from staying over the form.
            G.HANDLER.post(() -> {
                linProgress.setVisibility(View.GONE);
            });

            if (!call.isCanceled()) {

                onFailRequest2("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
            } else {
                onFailRequest2("ارتباط با سرور برقرار نشد");
            }
        }
    });

    }

    /**
     * Static so the anonymous callbacks can report errors; shows the message as a red toast on
     * G.context.
     */
    private static void onFailRequest2(String message) {

        G.ToastCustomRed(G.context, message);
    }

    private static void onFailRequest(String message) {

        // Shows the message in a dialog from alerts on G.thisActivity instead of a toast.
        alerts.showAlert(message, false, G.thisActivity);
    }
    /**
     * Only logs the lifecycle event with the tag G.LOG_TAG plus "_ac"; pending calls are not
     * canceled here.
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
