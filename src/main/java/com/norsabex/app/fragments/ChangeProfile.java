/*
 * Loads a user's profile settings (website, biography, avatar and three on/off flags) from the
 * server into this screen, saves edits back, and uploads a new avatar image. onCreateView inflates
 * the layout and setView binds the views, then starts the first settings fetch. Pull-to-refresh
 * repeats that fetch, the save button sends the current field values, and the image button opens a
 * picker whose result onActivityResult uploads as multipart data. The fetch and save calls are
 * kept in static fields shared by every instance, so starting one cancels the previous call of the
 * same kind. Response handlers post their view updates through G.HANDLER.
 */
package com.norsabex.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.utils.FileUtils;
import com.norsabex.app.utils.ProgressRequestBodyImage;
import com.norsabex.app.utils.RoundImageView;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.API;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackProfile;
import com.norsabex.app.webService.callbacks.CallbackVerify;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeProfile extends Fragment {

    /**
     * Opens the system image picker; the chosen file is uploaded as the new avatar.
     */
    private TextView btnImage;
    /**
     * Sends the current website, biography and flag values to the server.
     */
    private TextView txtSaveSetting;

    private EditText edtWebsite;
    private EditText edtBiography;

    /**
     * The three flags are shown ticked only for the string "1" from the server and are sent back
     * as 1 or 0.
     */
    private AppCompatCheckBox checkedShowProfile;
    private AppCompatCheckBox checkedFavorits;
    private AppCompatCheckBox checkedTabadol;

    /**
     * Filled by Picasso, either from the settings response or from the URL the upload returns.
     */
    private RoundImageView imgAvatar;

    /**
     * Visible only while a save request is running; every outcome of that request hides it again.
     */
    private LinearLayout linProgress;
    private LinearLayout linProgressBox;

    /**
     * Its spinner is started before the first fetch, and each fetch response or failure stops it.
     */
    private SwipeRefreshLayout pullToRefresh;

    /**
     * The avatar upload call; a new pick replaces it without cancelling the old one.
     */
    private Call<CallbackVerify> request;

    /**
     * Static, so one slot is shared by all instances: requestGetSetting cancels whatever call is
     * stored here before storing its new one.
     */
    public static Call<CallbackProfile> callCallbackSetting;

    /**
     * Same single shared slot for save calls, which requestSaveSetting cancels and replaces.
     */
    public static Call<CallbackVerify> callCallbackSaveSetting;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public ChangeProfile() {
    }

    /**
     * Root view from onCreateView; setView looks up every child view through it, so it must be set
     * first.
     */
    private View layout;

    /**
     * Collects the form state and maps each checkbox to 1 if ticked, else 0. With only the second
     * box ticked, the call gets (0, 1, 0).
     */
    private void saveSetting() {
        String website = edtWebsite.getText().toString();
        String biography = edtBiography.getText().toString();

        int permissionShowProfile = checkedShowProfile.isChecked() ? 1 : 0;
        int permissionFavorits = checkedFavorits.isChecked() ? 1 : 0;
        int permissionTabadol = checkedTabadol.isChecked() ? 1 : 0;

        requestSaveSetting(website, biography, permissionShowProfile, permissionFavorits, permissionTabadol);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        layout = inflater.inflate(R.layout.fragment_change_profile, container, false);

        setView();

        return layout;
    }


    /**
     * Binds every view and listener, then starts the first settings fetch right away.
     */
    private void setView() {

        txtSaveSetting = (TextView) layout.findViewById(R.id.txtSaveSetting);
        txtSaveSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSetting();
            }
        });

        edtWebsite = (EditText)layout.findViewById(R.id.edtWebsite);
        edtBiography = (EditText)layout.findViewById(R.id.edtBiography);

        checkedShowProfile = layout.findViewById(R.id.checkedShowProfile);
        checkedFavorits = layout.findViewById(R.id.checkedFavorits);
        checkedTabadol = layout.findViewById(R.id.checkedTabadol);

        imgAvatar = (RoundImageView)layout.findViewById(R.id.imgAvatar);
        btnImage = (TextView)layout.findViewById(R.id.btnImage);

        pullToRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.pullToRefresh);
        linProgress = (LinearLayout) layout.findViewById(R.id.linProgress);

        linProgressBox = (LinearLayout)layout.findViewById(R.id.linProgressBox);



        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetSetting();
            }
        });

        // The spinner is turned on by hand because setRefreshing does not call the refresh
        // listener.
        pullToRefresh.setRefreshing(true);
        requestGetSetting();


        // Pick an image for the avatar; the result arrives in onActivityResult with request code
        // AVATAR_SELECT_CODE
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // KitKat and later use ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE, which offers
                // only documents that can be opened as a stream. Older versions fall back to
                // ACTION_GET_CONTENT. Both paths use the same chooser title and request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "انتخاب تصویر"), HomeActivity.AVATAR_SELECT_CODE);
                }else {

                    Intent intent2 = new Intent();
                    intent2.setType("image/*");
                    intent2.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent2, "انتخاب تصویر"), HomeActivity.AVATAR_SELECT_CODE);
                }
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code AVATAR_SELECT_CODE with a non-null result intent is handled; the result
        // code itself is not checked.
        if (requestCode == HomeActivity.AVATAR_SELECT_CODE && data != null) {
            Uri uri = data.getData();

            // The picked URI is turned into a File through FileUtils.getRealPath, and the file's
            // path also supplies the MIME type for the request body.
            File file = new File(FileUtils.getRealPath(G.thisActivity, uri));

            // Upload progress is ignored, and error and finish events are only logged.
            fileBody = new ProgressRequestBodyImage(file,  getMimeType(file.getPath())
                    , new ProgressRequestBodyImage.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {

                }

                @Override
                public void onError() {
                    Log.i("98share_log_error","errrrrrrrrrrrrrrr");
                }

                @Override
                public void onFinish() {
                    Log.i("98share_log_finish","finishhhhhhh");

                }
            });

            // Sent as form field "file" under the file's own name, together with the token and
            // serial from G.
            filePart = MultipartBody.Part.createFormData("file"
                    , file.getName(), fileBody);
            API api = RestAdapter.createAPI();

            // Any exception thrown while building or enqueueing the call is logged by its message,
            // and no upload happens.
            try {
                request = api.uploadPrfole(filePart,G.getToken(),G.getSerial());
                request.enqueue(new Callback<CallbackVerify>() {
                    @Override
                    public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                        CallbackVerify callBackUploadProfile = response.body();

                        if (callBackUploadProfile != null) {

                            // Upload status is compared as the string "1". A success also needs a
                            // non-empty other, which is used as the image URL. If other is empty,
                            // or the status differs, the server message is shown in red. A null
                            // body shows nothing.
                            if (callBackUploadProfile.status.equals("1")) {

                                if (callBackUploadProfile.other.length() > 0) {


                                    CALLBACKUPLOAD = callBackUploadProfile;
                                    G.HANDLER.post(() -> Picasso.with(G.context).load(callBackUploadProfile.other).into(imgAvatar));

                                } else {
                                    G.HANDLER.post(() -> G.ToastCustomRed(G.context, callBackUploadProfile.message));
                                }

                            } else {
                                G.HANDLER.post(() -> G.ToastCustomRed(G.context, callBackUploadProfile.message));
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<CallbackVerify> call, Throwable t) {

                        // Network or parse failures are logged and reported with a fixed red
                        // message.
                        Log.i("98share_log",""+t);
                        Log.i("98share_log","fail");
                        G.HANDLER.post(() -> G.ToastCustomRed(G.context, "اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید"));

                    }
                });
            } catch (Exception e) {
                Log.i("98share_log","exxxxxx");
                Log.i("98share_log",e.getMessage());
            }

        }
    }

    /**
     * Hold the most recent upload's body and form part; each new pick overwrites them.
     */
    private ProgressRequestBodyImage fileBody;
    private MultipartBody.Part filePart;
    private CallbackVerify CALLBACKUPLOAD;

    /**
     * Takes the extension from the path, then looks up its MIME type, e.g. "/x/a.png" gives "png"
     * and then "image/png". An extension that MimeTypeMap does not know gives null.
     */
    public static String getMimeType(String url) {
        String type = MimeTypeMap.getFileExtensionFromUrl(url);
        if (type != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(type);
        }
        return type;
    }

    /**
     * Cancels any earlier fetch, then requests the settings with the token and serial. Any
     * response stops the refresh spinner. The fields are filled only when the body is non-null and
     * its numeric status is 1; any other result is only logged.
     */
    private void requestGetSetting() {

        if (callCallbackSetting != null) {
            callCallbackSetting.cancel();
        }
        Log.i(G.LOG_TAG, "start_log");

        callCallbackSetting = RestAdapter.createAPI().getProfileSetting(G.getToken(), G.getSerial());
        callCallbackSetting.enqueue(new Callback<CallbackProfile>() {
            @Override
            public void onResponse(Call<CallbackProfile> call, Response<CallbackProfile> response) {

                final CallbackProfile resp = response.body();
                G.HANDLER.post(()->pullToRefresh.setRefreshing(false));
                if (resp != null && resp.status == 1) {

                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // A missing avatar or flag leaves its view as it is or clears its box.
                            // An exception from any other step skips the rest of the assignments
                            // and is swallowed. resetSetting still runs afterwards.
                            try {
                                edtWebsite.setText(resp.website);
                                edtBiography.setText(resp.information);
                                Log.i("ibiography","11 "+resp.information);

                                if(resp.avatar != null && resp.avatar.length()>0){
                                    Picasso.with(G.context).load(resp.avatar).into(imgAvatar);
                                }

                                // Only the exact string "1" ticks a box; any other value, or none,
                                // clears it.
                                if ("1".equals(resp.ShowProfile)) {
                                    checkedShowProfile.setChecked(true);
                                } else {
                                    checkedShowProfile.setChecked(false);
                                }

                                if ("1".equals(resp.Favorits)) {
                                    checkedFavorits.setChecked(true);
                                } else {
                                    checkedFavorits.setChecked(false);
                                }

                                if ("1".equals(resp.Tabadol)) {
                                    checkedTabadol.setChecked(true);
                                } else {
                                    checkedTabadol.setChecked(false);
                                }
                            } catch (Exception e) {

                            }

                            resetSetting();
                        }

                    });

                } else {
                    Log.i("iii", "error");
                }

            }

            // Retrofit also reports cancelled calls here, so a fetch replaced through the cancel
            // above takes the second branch. Either branch stops the spinner and shows a red
            // toast.
            @Override
            public void onFailure(Call<CallbackProfile> call, Throwable t) {
                G.HANDLER.post(()->
                        pullToRefresh.setRefreshing(false));

                if (!call.isCanceled()) {
                    onFailRequest2("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest2("ارتباط با سرور برقرار نشد");
                }

            }
        });

    }

    /**
     * Shows linProgress, cancels any save still in flight, then sends the token, serial and the
     * five form values.
     */
    private void requestSaveSetting(String website, String biography, int permissionShowProfile, int permissionFavorits, int permissionTabadol) {

        linProgress.setVisibility(View.VISIBLE);
        if (callCallbackSaveSetting != null) {
            callCallbackSaveSetting.cancel();
        }
        Log.i(G.LOG_TAG, "start_log");

        callCallbackSaveSetting = RestAdapter.createAPI().saveProfileSetting(G.getToken(), G.getSerial(), website, biography, permissionShowProfile, permissionFavorits, permissionTabadol);
        callCallbackSaveSetting.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {

                final CallbackVerify resp = response.body();
                // Success needs a non-null body with status string "1" and shows the server
                // message in green. Otherwise the server message is shown in red, or a fixed text
                // when there is no body or message.
                if (resp != null && resp.status.equals("1")) {

                    G.HANDLER.post(() -> {
                        G.ToastCustomGreen(G.context, resp.message);
                        linProgress.setVisibility(View.GONE);
                    });

                } else {

                    G.HANDLER.post(() -> {
                        linProgress.setVisibility(View.GONE);

                        if (resp != null && resp.message != null) {
                            G.ToastCustomRed(G.context, resp.message);
                        } else {
                            G.ToastCustomRed(G.context, "مشکلی در ثبت بروزرسانی به وجود آمد لطفا مجددا سعی نمایید");
                        }
                    });

                    Log.i("iii", "error");
                }

            }

            // A cancelled save, such as one replaced by a newer save, reaches this branch as well,
            // hides linProgress and shows one of the two messages.
            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {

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
     * Static and uses G.context, so it reads no fragment state and works even after the view is
     * gone.
     */
    private static void onFailRequest2(String text) {

        G.ToastCustomRed(G.context, text);
    }

    private static void onFailRequest(String text) {

        alerts.showAlert(text, false, G.thisActivity);
    }

    /**
     * Only logs the lifecycle change under G.LOG_TAG with "_ac" added.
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

    private void resetSetting() {
    }

}
