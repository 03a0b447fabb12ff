/*
 * Runs a two-step password recovery. First the user picks a method (username, mobile or email)
 * with radioGroup1 and submits its value. requestForget sends that value with the device serial,
 * and on success keeps the server's rkey in resetKey and shows the second panel. In the second
 * step the code and the new password (typed twice) are checked, then requestForgetSave sends the
 * method, the first-step value, the password, the code and resetKey, and on success moves to
 * LoginActivity. forgetType and forgetData carry over between the steps, so the recover action
 * must run before set_password.
 */
package com.norsabex.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackForget;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetActivity extends AppCompatActivity {

    /**
     * linForget1 and linForget2 are the panels of the two steps, toggled by openBox; linProgress
     * is shown while a request runs and hidden again in every response and failure callback.
     */
    public LinearLayout linForget1, linForget2, linProgress;

    public EditText edtCode, edtPassword, edtRePassword, edtUser, edtMobile, edtEmail;
    public RadioGroup radioGroup1;

    /**
     * forgetType starts as "username", the same value the radio0 branch sets, and changes only in
     * the radio listener; forgetData is cleared and refilled on each recover action and then
     * reused unchanged by set_password.
     */
    public String forgetType = "username", forgetData = "";
    public static String mobileNumber;
    // key returned by the server after the first step, sent back when saving the new password
    public static String resetKey = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        // keep the layout left-to-right even on RTL devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        // Registers four typefaces from the app assets in the shared G.fontList under fixed keys,
        // each time this screen is created.
        G.fontList.put("shabnam_latin", Typeface.createFromAsset(getAssets(), "font/shabnam.ttf"));
        G.fontList.put("shabnam_persian", Typeface.createFromAsset(getAssets(), "font/shabnam-fd.ttf"));
        G.fontList.put("sans", Typeface.createFromAsset(getAssets(), "font/sans.ttf"));
        G.fontList.put("icon", Typeface.createFromAsset(getAssets(), "font/icon.ttf"));

        setView();
        // A user who is already signed in skips recovery: gotoPanel opens HomeActivity and
        // finishes this screen.
        if (G.isLogin()) {
            gotoPanel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so coming back here after signing in elsewhere also
        // redirects.
        if (G.isLogin()) {
            gotoPanel();
        }
    }

    public void gotoPanel() {
        startActivity(new Intent(this, HomeActivity.class));
        // finish removes this screen from the back stack, so Back from HomeActivity does not
        // return here.
        finish();
    }

    public void setView() {
        linForget1 = (LinearLayout) findViewById(R.id.linForget1);
        linForget2 = (LinearLayout) findViewById(R.id.linForget2);
        linProgress = (LinearLayout) findViewById(R.id.linProgress);

        edtCode = (EditText) findViewById(R.id.edtCode);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtRePassword = (EditText) findViewById(R.id.edtRePassword);
        edtUser = (EditText) findViewById(R.id.edtUser);
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        edtEmail = (EditText) findViewById(R.id.edtEmail);

        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);

        // switch the recovery method and show the matching input field
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Example: checking radio1 sets forgetType to "mobile" and leaves only edtMobile
                // visible, so the recover action reads only that field; an id outside the three
                // cases changes nothing.
                switch (checkedId) {
                    case R.id.radio0:
                        {
                            forgetType = "username";
                            edtUser.setVisibility(View.VISIBLE);
                            edtMobile.setVisibility(View.GONE);
                            edtEmail.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.radio1:
                        {
                            forgetType = "mobile";
                            edtUser.setVisibility(View.GONE);
                            edtMobile.setVisibility(View.VISIBLE);
                            edtEmail.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.radio2:
                        {
                            forgetType = "email";
                            edtUser.setVisibility(View.GONE);
                            edtMobile.setVisibility(View.GONE);
                            edtEmail.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows exactly one of the two step panels; a name other than "level1" or "level2" leaves both
     * as they are.
     */
    private void openBox(String name) {
        if (name.equals("level1")) {
            linForget1.setVisibility(View.VISIBLE);
            linForget2.setVisibility(View.GONE);
        } else if (name.equals("level2")) {
            linForget2.setVisibility(View.VISIBLE);
            linForget1.setVisibility(View.GONE);
        }
    }

    /**
     * First step: sends the method, the value and G.getSerial() asynchronously; success and
     * failure both end by hiding the progress panel.
     */
    private void requestForget(String ftype, final String fData) {
        linProgress.setVisibility(View.VISIBLE);
        Call<CallbackForget> callbackCall = RestAdapter.createAPI().forget(ftype, fData, G.getSerial());
        callbackCall.enqueue(new Callback<CallbackForget>() {
            @Override
            public void onResponse(Call<CallbackForget> call, Response<CallbackForget> response) {
                // Retrofit gives a null body for an unsuccessful HTTP response, which falls
                // through to the fixed message in the else branch.
                final CallbackForget resp = response.body();
                runOnUiThread(() -> linProgress.setVisibility(View.GONE));
                // Only status "1" counts as success; any other status shows the server's message
                // if it has one, otherwise a fixed message.
                if (resp != null && resp.status.equals("1")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resp.message != null && resp.message.length() > 0) {
                                G.ToastCustomGreen(G.context, resp.message);
                            }

                            // Kept for requestForgetSave, which sends it back with the new
                            // password.
                            resetKey = resp.rkey;
                            // The second panel opens after a 200 ms delay posted on G.HANDLER.
                            G.HANDLER.postDelayed(() -> openBox("level2"), 200L);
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
            public void onFailure(Call<CallbackForget> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linProgress.setVisibility(View.GONE);
                    }
                });

                // A failed call that was not canceled and a canceled call get different fixed
                // messages.
                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    /**
     * Second step: sends forgetType and forgetData from the first step together with the new
     * password, the entered code, resetKey and the serial; errors are reported the same way as in
     * requestForget.
     */
    private void requestForgetSave(String ftype, final String fData, String fPassword, String code) {
        linProgress.setVisibility(View.VISIBLE);
        Call<CallbackForget> callbackCall = RestAdapter.createAPI().forgetSave(ftype, fData, fPassword, code, resetKey, G.getSerial());
        callbackCall.enqueue(new Callback<CallbackForget>() {
            @Override
            public void onResponse(Call<CallbackForget> call, Response<CallbackForget> response) {
                final CallbackForget resp = response.body();
                runOnUiThread(() -> linProgress.setVisibility(View.GONE));
                if (resp != null && resp.status.equals("1")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resp.message != null && resp.message.length() > 0) {
                                G.ToastCustomGreen(G.context, resp.message);
                            }

                            // After 200 ms gotoLogin opens LoginActivity and finishes this screen.
                            G.HANDLER.postDelayed(() -> gotoLogin(), 200L);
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
            public void onFailure(Call<CallbackForget> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linProgress.setVisibility(View.GONE);
                    }
                });

                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    public void gotoLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * All request errors are shown as an alert dialog here, while input errors use a red toast
     * instead.
     */
    private void onFailRequest(String msg) {
        alerts.showAlert(msg, false, this);
    }

    /**
     * Routes a click by the view's tag, compared ignoring case; a tag that matches none of the
     * three branches does nothing.
     */
    public void openActivity(View v) {
        String tag = v.getTag().toString();


        if (tag.equalsIgnoreCase("set_password")) {
            String eCode = edtCode.getText().toString();
            String ePassword = edtPassword.getText().toString();
            String eRePassword = edtRePassword.getText().toString();
            String eError = "";

            // The checks stop at the first problem, in this order: code, then password, then
            // match. Example: code "123", password "abc" and repeat "abd" fail only the match
            // check. The password is not trimmed, so spaces count.
            if (eCode.length() <= 0) eError = "کد تایید وارد نشده است";
            else if (ePassword.length() <= 0) eError = "رمز عبور وارد نشده است";
            else if (!ePassword.equals(eRePassword)) eError = "رمز عبور با تکرار آن مطابقت ندارد";

            if (eError.length() > 0) {
                G.ToastCustomRed(G.context, eError);
            } else {
                // Sends the forgetData saved by the last recover action, not what the input field
                // holds now.
                requestForgetSave(forgetType, forgetData, ePassword, eCode);
            }
        } else if (tag.equalsIgnoreCase("login")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (tag.equalsIgnoreCase("recover")) {
            String eError = "";
            forgetData = "";

            // Only the field for the current method is read, and it is trimmed; for example "  abc
            // " in edtUser becomes "abc", and an empty result gives that method's own error
            // message.
            if (forgetType.equals("username")) {
                String eData = edtUser.getText().toString().trim();
                forgetData = eData;
                if (eData.length() <= 0) eError = "نام کاربری وارد نشده است";
            } else if (forgetType.equals("mobile")) {
                String eData = edtMobile.getText().toString().trim();
                forgetData = eData;
                if (eData.length() <= 0) eError = "شماره موبایل وارد نشده است";
            } else if (forgetType.equals("email")) {
                String eData = edtEmail.getText().toString().trim();
                forgetData = eData;
                if (eData.length() <= 0) eError = "آدرس ایمیل وارد نشده است";
            }

            if (eError.length() > 0) {
                G.ToastCustomRed(G.context, eError);
            } else {
                // Goes to the server only when the chosen field is non-empty.
                requestForget(forgetType, forgetData);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen instead of the default back
        // behavior.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
