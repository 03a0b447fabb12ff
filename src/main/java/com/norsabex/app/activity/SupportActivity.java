/*
 * Shows one support conversation, identified by the static SUPPORT_ID and titled by SUPPORT_TITLE,
 * both set through supportId. setView wires the views, binds the adapter to the supports list and
 * loads the messages with requestSupportList. Pull-to-refresh reloads the messages, and so does a
 * successful send through submitTicket. Each successful reply replaces the list contents in place
 * and notifies the adapter. The screen registers itself in G.thisActivity, which the network check
 * and the offline dialog rely on. Request errors appear as red toasts, while a missing network
 * during loading opens a dialog with a retry.
 */
package com.norsabex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.adapters.AdapterSupportAnswers;
import com.norsabex.app.model.Message;
import com.norsabex.app.utils.TextViewIcon;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackSupport;
import com.norsabex.app.webService.callbacks.CallbackVerify;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportActivity extends AppCompatActivity {

    /**
     * Static, so the value outlives any single instance and is shared by every SupportActivity;
     * the last supportId call wins. It is 0 until supportId runs or saved state restores it.
     */
    private static int SUPPORT_ID = 0;
    private static String SUPPORT_TITLE = "";
    /**
     * Must be called before the activity is created, since setView reads the title and both
     * requests read the id as soon as onCreate runs.
     */
    public static void supportId(int id,String pageTitle){
        SUPPORT_ID = id;
        SUPPORT_TITLE = pageTitle;
    }
    public static int getSupportId(){
        return SUPPORT_ID;
    }

    public Toolbar toolbar;
    public EditText edtMessage;
    public TextView txtSaveSupport;
    public SwipeRefreshLayout pullToRefresh;
    public RecyclerView rcList;
    public TextView txtMenu;
    public TextView txtAcTitle;
    public TextView txtSettingIcon, txtHomeIcon, txtUploadIcon;
    public TextViewIranSansPersian txtMobile;
    public TextViewIranSansPersian txtName;
    private AdapterSupportAnswers adapter;
    /**
     * The adapter is built on this same list object, so the requests change its contents in place
     * and never replace the reference.
     */
    private List<Message> supports = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen rebuilt after its process ended gets its conversation back from its saved state.
        if (savedInstanceState != null)
            supportId(savedInstanceState.getInt("support_id"), savedInstanceState.getString("support_title"));
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_support);
        // The configuration's layout direction is forced to left-to-right through an English
        // locale. Below, on API 17 and up, a right-to-left decor view is also switched to
        // left-to-right, so the screen lays out left-to-right even under a right-to-left system
        // language.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Log.i(G.LOG_TAG, "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Set here and again in onResume because isNetworkConnected and the offline dialog take
        // their context from G.thisActivity, which must point at the visible screen.
        G.thisActivity = SupportActivity.this;

        setView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        G.thisActivity = SupportActivity.this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The static fields do not survive the end of the process, so the id and title go into the
        // bundle here.
        outState.putInt("support_id", SUPPORT_ID);
        outState.putString("support_title", SUPPORT_TITLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(G.LOG_TAG, "onStop");

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(G.LOG_TAG, "onRestart");
    }
    public void openActivity(View v) {
        v.getTag().toString();
    }


    public void setView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        edtMessage = (EditText) findViewById(R.id.edtMessage);
        txtSaveSupport = (TextView) findViewById(R.id.txtSaveSupport);
        txtSaveSupport.setOnClickListener(view -> {
            String str_message = edtMessage.getText().toString();

            // Only a completely empty field is rejected; a message made only of spaces is still
            // sent.
            if (str_message.length() <= 0)
                G.ToastCustomRed(G.context, "متن وارد نشده است");
            else {
                submitTicket(str_message);
            }

        });
        pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        rcList = (RecyclerView) findViewById(R.id.rcList);
        txtMenu = (TextView) findViewById(R.id.txtMenu);
        txtAcTitle = (TextView) findViewById(R.id.txtAcTitle);
        // The title is read once here, so a later supportId call does not update a screen that is
        // already built.
        txtAcTitle.setText("پیام:"+" "+SUPPORT_TITLE);
        txtSettingIcon = (TextView) findViewById(R.id.txtSettingIcon);
        txtHomeIcon = (TextView) findViewById(R.id.txtHomeIcon);
        txtUploadIcon = (TextView)findViewById(R.id.txtUploadIcon);


        setSupportActionBar(toolbar);




        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The toolbar's own navigation icon is removed; txtMenu below serves as the back control
        // by finishing the activity.
        toolbar.setNavigationIcon(null);
        txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        adapter = new AdapterSupportAnswers(supports, G.context);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        rcList.setLayoutManager(mLayoutManager);
        rcList.setAdapter(adapter);
        // The first load starts right after the adapter is attached, so the list shows empty until
        // the reply arrives.
        requestSupportList();

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSupportList();
            }
        });

    }

    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 3009;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 3009 is handled here; every other code is passed to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION:
                {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showReadExternalStoragePermissionDeniedMessage();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,  grantResults);
        }
    }

    private void showCustomDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, viewGroup, false);

        TextViewIranSansPersian txtContent = (TextViewIranSansPersian)dialogView.findViewById(R.id.txtContent);
        txtContent.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showReadExternalStoragePermissionDeniedMessage() {
    }

    private void requestReadExternalStoragePermission() {
    }

    private void checkReadExternalStoragePermission() {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestReadExternalStoragePermission();
            }
    }

    /**
     * Clears only the text field; the list is refreshed separately by requestSupportList.
     */
    private void resetForm() {
        edtMessage.setText("");
    }

    public void submitTicket(String message) {
        // The pull-to-refresh spinner doubles as the busy indicator while a message is sent, and
        // every outcome below turns it off again.
        pullToRefresh.setRefreshing(true);
        if (isNetworkConnected()) {
            Call<CallbackVerify> conn = RestAdapter.createAPI().submitAnswer(SUPPORT_ID, message,G.getToken(),G.getSerial());
            conn.enqueue(new Callback<CallbackVerify>() {
                @Override
                public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                    CallbackVerify resp = response.body();
                    // The spinner is stopped before the result is examined, so it also stops when
                    // the body is missing.
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));

                    if (resp != null && resp.status.equals("1")) {
                        // On success the server's message is toasted, the input is cleared and the
                        // list is reloaded, which turns the spinner back on until the fresh list
                        // arrives.
                        G.HANDLER.post(() -> {
                            G.ToastCustomGreen(G.context, resp.message);
                            resetForm();
                            requestSupportList();
                        });


                    } else if (resp != null && resp.message != null && resp.message.length() > 0) {
                        onFailRequest2(resp.message);
                    } else {
                        onFailRequest2("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }

                }

                @Override
                public void onFailure(Call<CallbackVerify> call, Throwable t) {
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));
                    if (!call.isCanceled())
                        onFailRequest2("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                    else
                        onFailRequest2("ارتباط با سرور برقرار نشد");
                }
            });

        } else {
            // Sending while offline only shows a toast, whereas loading the list while offline
            // opens a retry dialog.
            onFailRequest2("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید");
            pullToRefresh.setRefreshing(false);
        }
    }
    public void requestSupportList() {
        pullToRefresh.setRefreshing(true);
        if (isNetworkConnected()) {
            Call<CallbackSupport> conn = RestAdapter.createAPI().getSupportAnswer(SUPPORT_ID, G.getToken(), G.getSerial());
            conn.enqueue(new Callback<CallbackSupport>() {
                @Override
                public void onResponse(Call<CallbackSupport> call, Response<CallbackSupport> response) {
                    final CallbackSupport resp = response.body();
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));

                    // Success here is the integer status 1, whereas submitTicket compares a string
                    // status with "1".
                    if (resp != null && resp.status == 1) {

                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                // The old contents are cleared before the new ones are added, so a
                                // reply with a null or empty messages list leaves the screen empty
                                // instead of keeping stale entries. Example: three shown messages
                                // and a reply with none gives zero rows.
                                if (supports != null)
                                    supports.clear();

                                if (resp.messages != null && resp.messages.size() > 0) {
                                    supports.addAll(resp.messages);
                                }

                                // notifyDataSetChanged is needed because the list was changed
                                // directly, without going through the adapter.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else if (resp != null && resp.message != null && resp.message.length() > 0) {
                        onFailRequest2(resp.message);
                    } else {
                        onFailRequest2("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }
                }

                @Override
                public void onFailure(Call<CallbackSupport> call, Throwable t) {
                    // A failed or canceled call also stops the spinner first, then shows one of
                    // two toasts.
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));
                    if (!call.isCanceled())
                        onFailRequest2("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                    else
                        onFailRequest2("ارتباط با سرور برقرار نشد");
                }
            });
        } else {
            // The dialog is built on G.thisActivity, and its retry button calls this method again.
            showAlertInternet("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید", G.thisActivity);
            pullToRefresh.setRefreshing(false);
        }
    }
    /**
     * Static, so the callbacks can use it without the instance; it shows a red toast through
     * G.context.
     */
    private static void onFailRequest2(String message) {
        G.ToastCustomRed(G.context, message);
    }
    private static void onFailRequest(String message) {
        alerts.showAlert(message, false, G.thisActivity);
    }


    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                G.thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        try {
            // Any exception from the connectivity lookup, including one from a null service, is
            // treated as no network.
            isConnected = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        } catch (Exception exception) {
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Same layout and sizing as the splash screen's retry dialog, but the first button only
     * dismisses it, and the second reloads the messages instead of restarting the app's startup
     * check.
     */
    public void showAlertInternet(String message, final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The copied attributes are widened to the full screen width, given content height and
        // centred.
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
        txtBtnCancel.setText("بازگشت");

        TextViewIranSansPersian txtBtnSuccess = (TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnSuccess);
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
}
