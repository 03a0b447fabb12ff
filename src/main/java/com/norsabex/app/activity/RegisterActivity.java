/*
 * Runs a three-step phone sign-up: mobile number plus captcha, then a verification code, then
 * profile details, with one of three LinearLayout panels visible at a time. Button clicks go
 * through openActivity, which reads the clicked view's tag, validates input and starts one of
 * three Retrofit calls. Each callback hides the progress panel and then either advances the panel
 * through openBox or shows an alert. The number and code entered in earlier steps are kept in
 * fields and reused by later requests, so the steps must run in order. A user already logged in is
 * sent to HomeActivity on create or resume.
 */
package com.norsabex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.utils.RoundImageView;
import com.norsabex.app.utils.TextViewShabnamPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackRegister;
import com.norsabex.app.webService.callbacks.CallbackRegisterNumber;
import com.norsabex.app.webService.callbacks.CallbackVerify;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    /**
     * The first three panels are the step views that openBox toggles between.
     */
    private LinearLayout linRegister1, linRegister2, linRegister3, linRegister4;
    public TextView txtFeature;

    public LinearLayout linProgress;
    public RoundImageView imgCaptcha;
    public EditText edtCapcha, edtMobile;
    public EditText edtActiveCode;
    public static String mobileNumber;
    /**
     * These carry the step-one number and the step-two code into the later requests. Both start
     * empty and are cleared again by the change_mobile action.
     */
    private String mobile = "", mobileActiveCode = "";
    public TextViewShabnamPersian txtTitle;

    private EditText edtName, edtUserName, edtEmail, edtPass, edtPassRep;
    private RadioGroup radioGroup;
    public TextView txtActiveTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Builds a layout direction from an English locale and writes it into the resource
        // configuration, so this screen lays out left-to-right even when the device locale is
        // right-to-left.
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale("en");
        config.setLayoutDirection(locale);
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());

        // Layout direction exists from API 17, so the decor view is switched back to LTR only on
        // those versions and only when it resolved as RTL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        // Shared helpers reach the current screen through G.thisActivity; the success alert in
        // requestRegisterComplete is one example. It is set again in onResume because another
        // activity may have replaced it.
        G.thisActivity = this;

        setView();

        // gotoPanel finishes this activity, so a logged-in user never stays on the registration
        // screen and Back won't return to it.
        if(G.isLogin()){
            gotoPanel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.thisActivity = this;

        // Checked again on every resume, so a session created while this screen was in the
        // background still redirects.
        if(G.isLogin()){
            gotoPanel();
        }
    }

    /**
     * Both navigation helpers start the target and then finish this activity, which removes it
     * from the back stack.
     */
    public void gotoPanel(){
        startActivity(new Intent(this,HomeActivity.class));
        finish();
    }
    public void gotoLogin(){
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }

    /**
     * Binds every view the handlers and callbacks use and loads the first captcha. It must run
     * before any click or response arrives, because openBox and the requests dereference these
     * fields.
     */
    public void setView(){
        edtActiveCode = findViewById(R.id.edtActiveCode);

        txtFeature = (TextView)findViewById(R.id.txtFeature);
        // The feature text is stored as HTML in resources and rendered through Html.fromHtml.
        String html = getResources().getString(R.string.register_feuture);
        txtFeature.setText(Html.fromHtml(html));

        imgCaptcha = (RoundImageView)findViewById(R.id.imgCaptcha);
        loadCaptcha();
        // The View overload of loadCaptcha adapts the click listener, so tapping the image fetches
        // a fresh captcha.
        imgCaptcha.setOnClickListener(this::loadCaptcha);
        linProgress = (LinearLayout)findViewById(R.id.linProgress);
        edtMobile = (EditText)findViewById(R.id.edtMobile);
        edtCapcha = (EditText)findViewById(R.id.edtCapcha);
        linRegister1 = (LinearLayout)findViewById(R.id.linRegister1);
        linRegister2 = (LinearLayout)findViewById(R.id.linRegister2);
        linRegister3 = (LinearLayout)findViewById(R.id.linRegister3);
        txtTitle = (TextViewShabnamPersian)findViewById(R.id.txtTitle);
        edtName = (EditText)findViewById(R.id.edtName);
        edtUserName = (EditText)findViewById(R.id.edtUserName);
        edtEmail = (EditText)findViewById(R.id.edtEmail);
        edtPass = (EditText)findViewById(R.id.edtPass);
        edtPassRep = (EditText)findViewById(R.id.edtPassRep);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    private void loadCaptcha(View view) {
        loadCaptcha();
    }
    /**
     * The rand query parameter carries the current time from G.getSecondeTime. Each load therefore
     * requests a distinct URL, so a reload is not served the previously cached image.
     */
    public void loadCaptcha(){
        Picasso mPicasso = Picasso.with(G.context);
        mPicasso.load(G.CAPTCHA_URL + "?rand="+(G.getSecondeTime())).into( imgCaptcha);
    }

    private void onFailRequest(String message){
        alerts.showAlert(message,false,this);
    }

    /**
     * Shows exactly one of the three step panels and sets the matching step title. The name
     * "level4", and any other name, changes nothing.
     */
    private void openBox(String panel){
        if(panel.equals("level1")){
            linRegister1.setVisibility(View.VISIBLE);
            linRegister2.setVisibility(View.GONE);
            linRegister3.setVisibility(View.GONE);
            txtTitle.setText("ایجاد حساب کاربری جدید");
        }else if(panel.equals("level2")){
            linRegister2.setVisibility(View.VISIBLE);
            linRegister1.setVisibility(View.GONE);
            linRegister3.setVisibility(View.GONE);
            txtTitle.setText("تایید ثبت نام");
        }else if(panel.equals("level3")){
            txtTitle.setText("ثبت نهایی مشخصات");
            linRegister1.setVisibility(View.GONE);
            linRegister2.setVisibility(View.GONE);
            linRegister3.setVisibility(View.VISIBLE);
        }else if(panel.equals("level4")){


        }
    }

    /**
     * This is the shared onClick handler. The view's tag must be non-null because toString is
     * called on it, and it is compared case-insensitively to pick the action.
     */
    public void openActivity(View view) {
        String type = view.getTag().toString();

        if(type.equalsIgnoreCase("register")){

        }
        else if(type.equalsIgnoreCase("active_code")){
            // The verify request sends the mobile value stored by new_register, so this step
            // relies on step one having succeeded in this activity instance.
            mobileActiveCode = edtActiveCode.getText().toString();

            if(mobileActiveCode.length()>0){
                requestRegisterVerify( mobile , mobileActiveCode );
            }else {
                G.ToastCustomRed(RegisterActivity.this,"کد تایید وارد نشده است");
            }
        }
        else if(type.equalsIgnoreCase("change_mobile")) {
            // Clearing the stored values and all three inputs makes the next new_register start
            // from an empty state before returning to step one.
            mobileActiveCode = "";
            mobile = "";
            edtActiveCode.setText("");
            edtMobile.setText("");
            edtCapcha.setText("");

            openBox("level1");
        }
        else if(type.equalsIgnoreCase("resend_code")){
            // Resend reuses the stored number with whatever captcha text is currently typed,
            // without validating it. Passing true keeps the user on step two.
            String textCapcha = edtCapcha.getText().toString().trim();
                requestRegisterNumber( mobile , textCapcha , true );
        }
        else if(type.equalsIgnoreCase("forget")){
            startActivity( new Intent(this,ForgetActivity.class));
            finish();
        }
        else if(type.equalsIgnoreCase("new_register")){
            // Only the first failing rule is reported. For example, "0912345678" (10 characters
            // after trim) passes the empty check, fails the length check and shows the
            // invalid-number message. Only the length is checked, not whether the characters are
            // digits.
            String error = "";
            mobile = edtMobile.getText().toString().trim();
            String textCapcha = edtCapcha.getText().toString().trim();

            if(mobile.length()<=0){
                error = "شماره موبایل وارد نشده است";
            }
            else if(mobile.length()!=11){
                error = "شماره موبایل وارد شده معتبر نمی باشد";
            }
            else if(textCapcha.length()<=0){
                error = "کد امنیتی وارد نشده است";
            }

            if(error.length()>0){
                G.ToastCustomRed(RegisterActivity.this,error);
            }else {
                requestRegisterNumber( mobile , textCapcha , false );
            }
        }
        else if(type.equalsIgnoreCase("register_complete")){
            // The rules run in a fixed order and the first failure wins, so a bad email hides any
            // later password problem.
            String error = "";
            String name = edtName.getText().toString().trim();
            String userName = edtUserName.getText().toString().trim();
            String email = edtEmail.getText().toString().trim();
            String password = edtPass.getText().toString().trim();
            String rePassword = edtPassRep.getText().toString().trim();

            if(name.length()<=0){
                error = "نام و نام خانوادگی وارد نشده است";
            }else if(userName.length()<=0){
                error = "نام کاربری وارد نشده است";
            }else if(email.length()<=0){
                error = "آدرس ایمیل وارد نشده است";
            }else if(!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")){
                error = "آدرس ایمیل وارد شده معتبر نمی باشد";
            }else if(password.length()<=0){
                error = "رمز عبور وارد نشده است";
            }else if(!(rePassword.length()>0 && rePassword.equals(password))){
                error = "رمز عبور با تکرار آن تطابق ندارد";
            }else if(radioGroup.getCheckedRadioButtonId()==-1){
                error = "تیک توافق نامه باید زده شود";
            }

            if(error.length()>0){
                G.ToastCustomRed(RegisterActivity.this,error);
            }else {
                // Sends the number and code kept from the earlier steps together with the form
                // values, so completion depends on the earlier requests having set them.
                requestRegisterComplete( mobile , mobileActiveCode , name , userName , email , password , rePassword );
            }

        }
    }

    /**
     * On success the first request advances to step two, while a resend only shows the server
     * message. Every request here also sends G.getSerial.
     */
    private void requestRegisterNumber(String mobileNumber , String textCapcha, final boolean resend){
        linProgress.setVisibility(View.VISIBLE);
        Call<CallbackRegisterNumber> callBack = RestAdapter.createAPI().registerNumber(mobileNumber , textCapcha , G.getSerial());
        callBack.enqueue(new Callback<CallbackRegisterNumber>() {
            @Override
            public void onResponse(Call<CallbackRegisterNumber> call, Response<CallbackRegisterNumber> response) {
                final CallbackRegisterNumber resp = response.body();
                // Progress is hidden before the body is inspected, so both the success and the
                // failure branch leave it cleared.
                runOnUiThread(() -> linProgress.setVisibility(View.GONE));

                // A null body and any status other than "1" both take the failure branch. That
                // branch prefers a non-empty server message and otherwise shows a generic text.
                if (resp != null && resp.status.equals("1")) {
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resp.message.length() > 0) {
                                    G.ToastCustomGreen(RegisterActivity.this, resp.message);
                                }

                                if (!resend) {
                                    openBox("level2");
                                }
                            }
                        });

                }
                else {
                    if (resp != null && resp.message!=null && resp.message.length()>0) {
                        onFailRequest(resp.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackRegisterNumber> call, Throwable t) {
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linProgress.setVisibility(View.GONE);
                    }
                });
                // Calls the client cancelled get a different message from network or conversion
                // failures.
                if(!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                }else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    /**
     * The code is checked only for being non-empty before sending. The server decides validity,
     * and on status "1" the form moves to step three.
     */
    private void requestRegisterVerify(String mobileNumber , String mobileCode){
        linProgress.setVisibility(View.VISIBLE);
        Call<CallbackVerify> callBack = RestAdapter.createAPI().registerVerify(mobileNumber , mobileCode , G.getSerial());
        callBack.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                final CallbackVerify resp = response.body();
                runOnUiThread(() -> linProgress.setVisibility(View.GONE));
                if ( resp != null && resp.status.equals("1")) {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resp.message.length() > 0) {
                                    G.ToastCustomGreen(G.context, resp.message);
                                }

                                openBox("level3");
                            }
                        });
                }
                else {
                    if (resp != null && resp.message!=null && resp.message.length()>0) {
                        onFailRequest(resp.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linProgress.setVisibility(View.GONE);
                    }
                });
                if(!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                }else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    /**
     * On success an alert is shown, and navigation is posted 3000 ms later so the alert stays
     * visible before this activity finishes.
     */
    private void requestRegisterComplete(String mobileNumber, String code, String name, String userName, String email, String password1, String password2){
        linProgress.setVisibility(View.VISIBLE);
        Call<CallbackRegister> callBack = RestAdapter.createAPI().registerComplete(mobileNumber , code , name , userName , email , password1 , password2 , G.getSerial());
        callBack.enqueue(new Callback<CallbackRegister>() {
            @Override
            public void onResponse(Call<CallbackRegister> call, Response<CallbackRegister> response) {
                final CallbackRegister resp = response.body();
                runOnUiThread(() -> linProgress.setVisibility(View.GONE));
                if (resp != null && resp.status.equals("1")) {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resp.message.length() > 0) {
                                    alerts.showAlert(resp.message,true,G.thisActivity);
                                }

                                // A non-empty user value from the server logs the user in through
                                // G.setLogin and leads to HomeActivity. An empty one sends the
                                // user to LoginActivity to sign in manually.
                                if(resp.user.length()>0){
                                    G.setLogin(mobileNumber,resp.user,name,"");
                                    G.HANDLER.postDelayed(RegisterActivity.this::gotoPanel,3000);
                                }else {
                                    G.HANDLER.postDelayed(RegisterActivity.this::gotoLogin,3000);
                                }

                            }
                        });

                }
                else {
                    if (resp != null && resp.message!=null && resp.message.length()>0) {
                        onFailRequest(resp.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackRegister> call, Throwable t) {
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linProgress.setVisibility(View.GONE);
                    }
                });
                if(!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                }else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }

    public void requestLogin(View view) {

    }

    /**
     * Back goes to MainActivity and finishes this screen instead of popping to whatever started
     * it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    /**
     * The red and green variants differ only in their background drawable. Both build the toast
     * from G.context rather than the context argument.
     */
    public void ToastCustomRed(Context context, String message){
        Toast toast = Toast.makeText(G.context , message,Toast.LENGTH_LONG);
        View toastView = toast.getView();
        toastView.setBackgroundResource(R.drawable.custom_toast_red);
        TextView tv = (TextView) toastView.findViewById(android.R.id.message);
        tv.setTypeface(G.fontList.get("shabnam_persian"));
        // White 12sp centred text in the Persian font stands out on both custom backgrounds.
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        toast.show();
    }

    public void ToastCustomGreen(Context context, String message){
        Toast toast = Toast.makeText(G.context , message,Toast.LENGTH_LONG);
        View toastView = toast.getView();
        toastView.setBackgroundResource(R.drawable.custom_toast);
        TextView tv = (TextView) toastView.findViewById(android.R.id.message);
        tv.setTypeface(G.fontList.get("shabnam_persian"));
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        toast.show();
    }
}
