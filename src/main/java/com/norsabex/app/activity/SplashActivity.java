/*
 * Checks the network and the stored session, then hands over to LoginActivity. onCreate stores the
 * push service id in G.USER_NOTI_KEY and calls reloadActivity. When a network is up,
 * reloadActivity either waits 2 seconds and asks the server for status, if the stored token is
 * longer than five characters, or waits 3 seconds and opens LoginActivity. A successful status
 * reply may change G.PRICE_DELAY or call G.setLogout before LoginActivity opens. Every failure,
 * including no network, ends in a dialog whose retry runs reloadActivity again, so the check can
 * repeat any number of times.
 */
package com.norsabex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.pushpole.sdk.PushPole;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.utils.TextViewIcon;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The id is kept in G so that requestStatus can send it as the third argument of
        // getStatus.
        G.USER_NOTI_KEY = PushPole.getId(G.context);

        reloadActivity();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The waits posted by reloadActivity end with this screen.
        G.HANDLER.removeCallbacksAndMessages(this);
    }

    /**
     * Shows the progress bar and picks one of three paths. Both delayed runnables are posted with
     * this activity as their token, which is what lets onDestroy drop them if the screen closes
     * during the wait. Example: a stored token "ab12" has length 4, so the 3-second path to
     * LoginActivity is taken and no status request is made.
     */
    public void reloadActivity() {
        progressBar.setVisibility(View.VISIBLE);

        if (isNetworkConnected()) {
            if (G.getToken().length() > 5) {
                G.HANDLER.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        requestStatus();
                    }
                }, this, SystemClock.uptimeMillis() + 2000);
            } else {
                G.HANDLER.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        // close this activity
                        finish();
                    }
                }, this, SystemClock.uptimeMillis() + 3000);
            }
        } else {
            // No request is started when offline; the dialog's retry calls back into this method.
            showAlertInternet("اتصال به اینترنت برقرار نیست لطفا اتصال را بررسی نمایید", SplashActivity.this);
        }
    }

    private void requestStatus() {

        Call<CallbackStatus> conn = RestAdapter.createAPI().getStatus(G.getToken(), G.getSerial(), G.USER_NOTI_KEY, "");
        // enqueue runs the call in the background and reports back through one of the two
        // callbacks below.
        conn.enqueue(new Callback<CallbackStatus>() {
            @Override
            public void onResponse(Call<CallbackStatus> call, Response<CallbackStatus> response) {
                final CallbackStatus resp = response.body();
                // Only a body whose status equals "1" counts as success. A missing body or any
                // other status falls to the error branches below, which use the server's own
                // message when it is non-empty.
                if (resp != null && resp.status.equals("1")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A loop of zero or below keeps whatever G.PRICE_DELAY already holds;
                            // for example loop 15 sets it to 15, loop 0 leaves it unchanged.
                            if (resp.loop > 0)
                                G.PRICE_DELAY = resp.loop;

                            // With user == 0 and a stored token, the session is cleared and a
                            // non-empty server message is shown in the dialog, whose retry then
                            // opens LoginActivity.
                            if (resp.user == 0 && G.getToken().length() > 0) {
                                G.setLogout();
                                if (resp.message != null && resp.message.length() > 0) {
                                    onFailRequest(resp.message);
                                    return;
                                }
                            }


                            // Otherwise a successful status call opens LoginActivity and closes
                            // this screen.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            // close this activity
                            finish();

                        }
                    });
                } else if (resp != null && resp.message != null && resp.message.length() > 0) {
                    onFailRequest(resp.message);
                } else {
                    onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");

                }
            }

            @Override
            public void onFailure(Call<CallbackStatus> call, Throwable t) {
                // A canceled call and a failed call get different messages, but both open the same
                // retry dialog.
                if (!call.isCanceled())
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                else
                    onFailRequest("ارتباط با سرور برقرار نشد");
            }
        });
    }

    /**
     * Every failure of the status call lands here, so all of them offer a retry through
     * reloadActivity.
     */
    public void onFailRequest(String message) {
        showAlertInternet(message, SplashActivity.this);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The network counts as present only when an active network exists and reports itself
        // connected; a network that is still connecting counts as absent.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * The progress bar is hidden because no request is running while the dialog is up. Touching
     * outside does not dismiss it; the first button closes the app, the second retries through
     * reloadActivity.
     */
    public void showAlertInternet(String message, final Activity activity) {

        progressBar.setVisibility(View.INVISIBLE);

        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        // The dialog's current window attributes are copied first so that only width, height and
        // gravity change; the dialog then spans the screen width and is as tall as its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        LinearLayout liDialoger = (LinearLayout) dialog.findViewById(R.id.liDialoger);

        TextViewIranSansPersian txtContent = (TextViewIranSansPersian) dialog.findViewById(R.id.txtContent);
        txtContent.setText(message);

        TextViewIcon txtIcon = (TextViewIcon) dialog.findViewById(R.id.txtIcon);
        txtIcon.setText("\uea07");


        TextViewIranSansPersian txtBtnCancel = (TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("بستن برنامه");

        TextViewIranSansPersian txtBtnSuccess = (TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("بررسی مجدد");

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // finishAffinity finishes this activity together with the activities below it in
                // the same task that share its affinity.
                activity.finishAffinity();
            }
        });
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Retry starts over from the network check and the token test, so the path taken
                // can differ from the first attempt.
                reloadActivity();
            }
        });

        dialog.show();
    }

    public void setViwe() {

    }

}
