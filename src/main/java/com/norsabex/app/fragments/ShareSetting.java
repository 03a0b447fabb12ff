/*
 * Loads six sharing flags from the server into check boxes and sends them back as 0 or 1 when the
 * save button is tapped. Building the view looks up the boxes and progress views, wires the save
 * button and pull-to-refresh, and then starts the first fetch. Fetch and save each keep their
 * pending call in a static field, so starting another request of the same kind cancels the earlier
 * one. The box named checkedShareAll is paired with the share_other field both when loading and
 * when saving.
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
import com.norsabex.app.webService.callbacks.CallbackShareSetting;
import com.norsabex.app.webService.callbacks.CallbackVerify;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareSetting extends Fragment {

    private View layout;
    private LinearLayout linProgress, linProgressBox;
    private SwipeRefreshLayout pullToRefresh;
    private TextView txtSaveSetting, txtSpaceUsageShow, txtSpaceUsageHide, txtSpaceUse;
    private EditText edtUserName, edtName, edtMobile, edtEmail, edtHesabType, edtLastLogin, edtSpaceUsage;
    private AppCompatCheckBox checkedShareApp, checkedShareVideo, checkedShareMusic, checkedShareImage, checkedShareBook, checkedShareAll;

    /**
     * Static, so a fetch from any ShareSetting instance cancels another fetch that is still
     * pending.
     */
    public static Call<CallbackShareSetting> callCallbackSetting;
    /**
     * Static like the fetch call, so a new save cancels an unfinished one.
     */
    public static Call<CallbackVerify> callCallbackSaveSetting;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public ShareSetting() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passes false for attachToRoot because the container attaches the returned view itself.
        layout = inflater.inflate(R.layout.fragment_share_setting, container, false);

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

        // These six boxes are the only form inputs this screen looks up; they are filled by the
        // fetch and read back by saveSetting.
        checkedShareApp = layout.findViewById(R.id.checkedShareApp);
        checkedShareVideo = layout.findViewById(R.id.checkedShareVideo);
        checkedShareMusic = layout.findViewById(R.id.checkedShareMusic);
        checkedShareImage = layout.findViewById(R.id.checkedShareImage);
        checkedShareBook = layout.findViewById(R.id.checkedShareBook);
        checkedShareAll = layout.findViewById(R.id.checkedShareAll);

        pullToRefresh = layout.findViewById(R.id.pullToRefresh);

        linProgress = layout.findViewById(R.id.linProgress);
        linProgressBox = layout.findViewById(R.id.linProgressBox);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetSetting();
            }
        });
        // setRefreshing does not trigger the listener, so the spinner is switched on here and the
        // fetch is started directly below.
        pullToRefresh.setRefreshing(true);

        requestGetSetting();

    }


    /**
     * Fetches the six sharing flags. It is called once at startup and again on each
     * pull-to-refresh.
     */
    private void requestGetSetting() {


        // Cancels an older fetch so that only the latest response sets the boxes.
        if (null != callCallbackSetting) {
            callCallbackSetting.cancel();
        }

        Log.i(G.LOG_TAG, "start_log");

        // Sends only G.getToken() and G.getSerial(); which flags are returned is decided by the
        // server.
        callCallbackSetting = RestAdapter.createAPI().getShareSetting(G.getToken(), G.getSerial());
        callCallbackSetting.enqueue(new Callback<CallbackShareSetting>() {
            @Override
            public void onResponse(Call<CallbackShareSetting> call, Response<CallbackShareSetting> response) {
                final CallbackShareSetting resp = response.body();


                // The spinner stops before the status check, so an error response or an empty body
                // also ends it.
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));


                // When the body is null or the status is not 1, the boxes keep their current state
                // and only a log line is written.
                if (resp != null && resp.status == 1) {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            // A missing flag field unchecks its box.
                            try {
                                // Only the exact string "1" checks a box; "0", "true" or any other
                                // value unchecks it.
                                if ("1".equals(resp.share_app)) {
                                    checkedShareApp.setChecked(true);
                                } else {
                                    checkedShareApp.setChecked(false);
                                }

                                if ("1".equals(resp.share_video)) {
                                    checkedShareVideo.setChecked(true);
                                } else {
                                    checkedShareVideo.setChecked(false);
                                }

                                if ("1".equals(resp.share_music)) {
                                    checkedShareMusic.setChecked(true);
                                } else {
                                    checkedShareMusic.setChecked(false);
                                }

                                if ("1".equals(resp.share_image)) {
                                    checkedShareImage.setChecked(true);
                                } else {
                                    checkedShareImage.setChecked(false);
                                }

                                if ("1".equals(resp.share_book)) {
                                    checkedShareBook.setChecked(true);
                                } else {
                                    checkedShareBook.setChecked(false);
                                }

                                // The share_other value drives the box named checkedShareAll.
                                if ("1".equals(resp.share_other)) {
                                    checkedShareAll.setChecked(true);
                                } else {
                                    checkedShareAll.setChecked(false);
                                }


                            } catch (Exception ee) {

                            }

                            // Sits outside the try block, so it runs whatever the boxes did. Its
                            // body is empty.
                            resetSetting();
                        }
                    });

                } else {
                    Log.i("iii", "error");
                }
            }

            @Override
            public void onFailure(Call<CallbackShareSetting> call, Throwable t) {
                G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));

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
     * Turns each box into 1 when checked and 0 otherwise, then always sends. Nothing is checked
     * before sending.
     */
    private void saveSetting() {
        int share_app = 0;
        int share_video = 0;
        int share_music = 0;
        int share_image = 0;
        int share_book = 0;
        int share_other = 0;

        if (checkedShareApp.isChecked()) {
            share_app = 1;
        }
        if (checkedShareVideo.isChecked()) {
            share_video = 1;
        }
        if (checkedShareMusic.isChecked()) {
            share_music = 1;
        }
        if (checkedShareImage.isChecked()) {
            share_image = 1;
        }
        if (checkedShareBook.isChecked()) {
            share_book = 1;
        }
        // checkedShareAll is sent as share_other, matching how the fetch fills it.
        if (checkedShareAll.isChecked()) {
            share_other = 1;
        }


        requestSaveSetting(share_app, share_video, share_music, share_image, share_book, share_other);

    }


    /**
     * Sends the six flags. linProgress stays visible until a callback hides it.
     */
    private void requestSaveSetting(int share_app, int share_video, int share_music, int share_image, int share_book, int share_other) {

        // Every callback below hides this view again, whatever the outcome.
        linProgress.setVisibility(View.VISIBLE);


        // A cancelled earlier save reaches onFailure and shows the cancelled message there.
        if (null != callCallbackSaveSetting) {
            callCallbackSaveSetting.cancel();
        }

        Log.i(G.LOG_TAG, "start_log");

        callCallbackSaveSetting = RestAdapter.createAPI().saveShareSetting(G.getToken(), G.getSerial(), share_app, share_video, share_music, share_image, share_book, share_other);
        callCallbackSaveSetting.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                final CallbackVerify resp = response.body();


                // The status is tested as the string "1", whereas the fetch uses an integer.
                // Success also requires a non-null body.
                if (resp != null && resp.status.equals("1")) {

                    G.HANDLER.post(() -> {
                        G.ToastCustomGreen(G.context, resp.message );
                        linProgress.setVisibility(View.GONE);
                    });


                } else {
                    // Shows the server's message when there is one, and a fixed text when there is
                    // no body or no message.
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

                // Both outcomes show a red toast. Only the text changes, depending on whether a
                // newer save cancelled this call.
                if (!call.isCanceled()) {

                    onFailRequest2("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");

                } else {
                    onFailRequest2("ارتباط با سرور برقرار نشد");
                }

            }
        });

    }


    /**
     * Reports a failure as a red toast.
     */
    private static void onFailRequest2(String message) {
        G.ToastCustomRed(G.context, message);
    }


    /**
     * Reports through alerts.showAlert on G.thisActivity instead of a toast.
     */
    private static void onFailRequest(String message) {
        alerts.showAlert(message, false, G.thisActivity);
    }


    /**
     * Only logs, with the same tag and messages as Setting's handlers.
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
