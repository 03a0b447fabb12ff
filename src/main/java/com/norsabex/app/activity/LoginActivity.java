/*
 * Signs the user in. openActivity checks that the trimmed username and password are not empty,
 * then requestLoginSend sends them with the device serial and hides the progress panel on every
 * outcome. On status "1" the returned mobile, user and name are stored through G.setLogin, and
 * HomeActivity opens if G.isLogin() then holds. The register and forget tags switch to those
 * screens and Back goes to MainActivity; each switch finishes this screen.
 */
package com.norsabex.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.utils.TextViewShabnamPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackLogin;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    public LinearLayout linProgress;
    public EditText edtUser, edtPassword;
    /**
     * Loading label inside the progress panel, set to the sending text before each request.
     */
    public TextViewShabnamPersian txtLoading;
    public static String mobileNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // keep the layout left-to-right even on RTL devices
        Configuration conf = getResources().getConfiguration();
        conf.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        // Registers four typefaces from the app assets in the shared G.fontList under fixed keys.
        G.fontList.put("shabnam_latin", Typeface.createFromAsset(getAssets(), "font/shabnam.ttf"));
        G.fontList.put("shabnam_persian", Typeface.createFromAsset(getAssets(), "font/shabnam-fd.ttf"));
        G.fontList.put("sans", Typeface.createFromAsset(getAssets(), "font/sans.ttf"));
        G.fontList.put("icon", Typeface.createFromAsset(getAssets(), "font/icon.ttf"));

        setView();
        // A signed-in user goes straight to HomeActivity, both here and on every resume.
        if (G.isLogin()) {
            gotoPanel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (G.isLogin()) {
            gotoPanel();
        }
    }

    public void gotoPanel() {
        startActivity(new Intent(this, HomeActivity.class));
        // finish keeps Back in HomeActivity from returning to the login form.
        finish();
    }

    public void setView() {
        linProgress = (LinearLayout) findViewById(R.id.linProgress);
        txtLoading = (TextViewShabnamPersian) findViewById(R.id.txtLoading);
        edtUser = (EditText) findViewById(R.id.edtUser);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
    }

    private void requestLoginSend(String iUser, String iPassword) {
        linProgress.setVisibility(View.VISIBLE);
        txtLoading.setText(R.string.waiting_send_data);
        Call<CallbackLogin> callbackCall = RestAdapter.createAPI().sendLogin(iUser, iPassword, G.getSerial());
        callbackCall.enqueue(new Callback<CallbackLogin>() {
            @Override
            public void onResponse(Call<CallbackLogin> call, Response<CallbackLogin> response) {
                // A null body, as Retrofit gives for an unsuccessful HTTP response, takes the
                // failure branch with a fixed message.
                final CallbackLogin resp = response.body();
                runOnUiThread(() -> linProgress.setVisibility(View.GONE));

                if (resp != null && resp.status.equals("1")) {
                    // The toast and the sign-in run in separate try blocks, so an exception while
                    // showing the toast still lets the login be stored; exceptions in either block
                    // are ignored.
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // A non-empty server message is shown, otherwise a fixed success
                                // text.
                                if (resp.message.length() > 0) {
                                    G.ToastCustomGreen(G.thisActivity, resp.message);
                                } else {
                                    G.ToastCustomGreen(G.thisActivity, "شما با موفقیت وارد حساب کاربری خود شدید");
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // The fourth value is passed as an empty string; gotoPanel runs
                                // only if G.isLogin() reports a session after storing.
                                G.setLogin(resp.mobile, resp.user, resp.name, "");
                                if (G.isLogin()) {
                                    gotoPanel();
                                }
                            } catch (Exception e) {
                            }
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
            public void onFailure(Call<CallbackLogin> call, Throwable t) {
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

    private void onFailRequest(String msg) {
        alerts.showAlert(msg, false, this);
    }


    public void openActivity(View v) {
        String tag = v.getTag().toString();


        // Tags are compared ignoring case; an unknown tag does nothing.
        if (tag.equalsIgnoreCase("register")) {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        } else if (tag.equalsIgnoreCase("forget")) {
            startActivity(new Intent(this, ForgetActivity.class));
            finish();
        } else if (tag.equalsIgnoreCase("login")) {
            String eUser = edtUser.getText().toString().trim();
            // Both values are trimmed, so a password with leading or trailing spaces is sent
            // without them; the username is checked first, and the first empty field gives its own
            // error.
            String ePassword = edtPassword.getText().toString().trim();
            String eError = "";

            if (eUser.length() <= 0) eError = "نام کاربری وارد نشده است";
            else if (ePassword.length() <= 0) eError = "رمز عبور وارد نشده است";

            if (eError.length() > 0) {
                G.ToastCustomRed(G.context, eError);
            } else {
                requestLoginSend(eUser, ePassword);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
