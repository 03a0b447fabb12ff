/*
 * Lets the user pick a file, upload it as a multipart request into the active folder, then edit
 * and save that file's details (name, title, description, tags, and watermark, share, public and
 * password flags). A click on the select area opens a system chooser. onActivityResult resolves
 * the chosen Uri to a File, switches from the first panel to the second, and enqueues the upload.
 * A successful response is kept in CALLBACKUPLOAD, whose file_id the save button later passes to
 * saveEditUploadFile. The same screen shows a horizontal folder list backed by the static
 * folderList and folderAdapter, which changeFolder refills through requestGetFolder. Many views
 * and fields are static so that static helpers can reach the most recently created view, which
 * means setView must have run before any of them are called.
 */
package com.norsabex.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.plumillonforge.android.chipview.OnChipClickListener;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.adapters.AdapterFolderList;
import com.norsabex.app.adapters.MainChipViewAdapter;
import com.norsabex.app.model.Folder;
import com.norsabex.app.model.SliderItem;
import com.norsabex.app.model.myTag;
import com.norsabex.app.utils.FileUtils;
import com.norsabex.app.utils.ProgressRequestBody;
import com.norsabex.app.utils.SingleLineTextView;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.API;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackDashbord;
import com.norsabex.app.webService.callbacks.CallbackFolder;
import com.norsabex.app.webService.callbacks.CallbackUpload;
import com.norsabex.app.webService.callbacks.CallbackVerify;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment itself implements the upload progress callbacks, but each request body built here
 * gets its own anonymous callback, so the fragment's overrides only log or do nothing.
 */
public class Upload extends Fragment implements OnPreparedListener, OnCompletionListener, ProgressRequestBody.UploadCallbacks{
    /**
     * Static percentage label, written as "%" plus a number. It is static so that static code and
     * the network callbacks can reach it without a fragment reference.
     */
    public static TextView txtProg;
    /**
     * The folder listing request in flight. requestGetFolder cancels it before starting a new one,
     * so the view is only updated from the latest listing.
     */
    public static Call<CallbackFolder> callCallbackFolder = null;
    public static Call<CallbackVerify> callCallbackNewFolder = null;
    /**
     * Adapter over folderList, created in setView. changeFolder and showFolders dereference it, so
     * they need setView to have run first.
     */
    public static AdapterFolderList folderAdapter = null;
    /**
     * Shows progress as a size label of the uploaded amount, then the connecting word, then the
     * total size.
     */
    public static TextView txtResultSize ;


    /**
     * This view and txtProgressNo are the filled and empty parts of a progress bar, sized by
     * weight in showProgressView.
     */
    private static TextView txtProgressShow ;
    private static TextView txtProgressNo ;
    private static TextView txtFolderTitle;
    private View layout;
    private TextView txtFolderCount;
    private RecyclerView recFolder;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * Shared list behind folderAdapter. It is cleared and refilled in place, never replaced, so
     * the adapter keeps pointing at the same list.
     */
    private static List<Folder> folderList = new ArrayList<>();

    private Timer t;
    private Call<CallbackDashbord> callCallbackDashbord;
    private LinearLayout linProgMini;
    private LinearLayout linSelectFile ;
    private LinearLayout linLevel1 ;
    private LinearLayout linUploadProg ;
    private LinearLayout linUploadComp ;
    private LinearLayout linLevel2 ;
    private EditText edtDownloadLink ;
    private LinearLayout linShortDl ;
    private EditText edtDownloadShort ;
    private EditText edtFileName ;
    private TextView txtBtnShort ;
    private TextView txtBtnEdit ;
    private EditText edtTitle ;
    private EditText edtDesc ;
    private AppCompatCheckBox checkedWatermark ;
    private AppCompatCheckBox checkedShare ;
    private AppCompatCheckBox checkedPublic ;
    private AppCompatCheckBox checkedPassword ;
    private LinearLayout linBtn ;
    private EditText edtPassword ;
    private EditText edtTag ;
    /**
     * Snapshot of the chips, re-read from chipview before every use rather than kept in sync.
     */
    List<Chip> chipList = new ArrayList<>();
    private static ChipView chipview ;
    private TextView txtSave ;
    public LinearLayout linProgress;
    /**
     * Set to 1 once an upload reports at least 99 percent. It is reset to 0 for each picked file.
     */
    private static int PART_TRY;
    /**
     * Set to 1 when progress drops back below 99 after PART_TRY was set, which marks a second pass
     * over the body. It is reset to 0 for each picked file.
     */
    private static int PART_TRY_START;
    /**
     * Byte length of the selected file. The upload response handler reads it to show the full
     * size.
     */
    private static long FILE_SIZE;
    /**
     * The last upload response that had status "1" and a non-empty file_id. The save button reads
     * its file_id. onDestroy nulls it so a new fragment instance does not reuse it.
     */
    private static  CallbackUpload CALLBACKUPLOAD;
    /**
     * The upload call, kept so that onDestroy can cancel it.
     */
    private Call<CallbackUpload> request;
    /**
     * The pending save call. Each new save cancels it before sending, so only one save is in
     * flight.
     */
    public  Call<CallbackVerify> callCallbackSaveEditFile = null;
    /**
     * Request code passed with the storage permission request in checkPermission.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 3010;
    private ProgressRequestBody fileBody;
    private MultipartBody.Part filePart;

    private SingleLineTextView txtTimeSys;
    private TextViewIranSansPersian txtTimeUpdate;
    private TextView txtSpaceFree;
    private TextView txtMaxSize;
    private TextView txtSpaceUsage;
    private List<Folder> folderObject =new ArrayList<>();
    private String folderCurrent = "";


    /**
     * The launcher must be registered before the fragment is created, hence the field initializer.
     * It handles the result only when the result code is RESULT_OK.
     */
    ActivityResultLauncher<Intent> launchSomeActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.i("98share_log_result", "" + result.getResultCode());
            Log.i("98share_log_result", "-1");
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                Uri uri = data.getData();

                linLevel1.setVisibility(View.GONE);
                linLevel2.setVisibility(View.VISIBLE);

                // The length is read from the path that FileUtils resolves for the Uri.
                // File.length() returns 0 when no file exists at that path.
                File mFileSelected = new File(FileUtils.getRealPath(G.thisActivity, uri));

                long fileSize = mFileSelected.length();
                FILE_SIZE = fileSize ;

                // With fileSize 5,000,000 the right side is "4 MB" (5000 KB divided by 1024,
                // truncated) and the left side is "0 KB".
                String resultSize = Upload.getSizeLabel(0) + " از " + Upload.getSizeLabel(fileSize);
                txtResultSize.setText(Upload.showLabelSizeUpload(resultSize));
                PART_TRY = 1 ;
                PART_TRY_START = 1;

                ProgressRequestBody fileBody = new ProgressRequestBody(mFileSelected, getMimeType(mFileSelected.getPath()), new ProgressRequestBody.UploadCallbacks() {
                    @Override
                    public void onProgressUpdate(int percentage) {
                        // Each update is posted through G.HANDLER instead of touching views from
                        // the callback directly.
                        G.HANDLER.post(() -> {
                                    txtProg.setText("%"+percentage);
                                    // Example: percentage 40 of 5,000,000 bytes gives 2,000,000,
                                    // which getSizeLabel shows as 1 MB, so the text reads 1 MB of
                                    // 4 MB. The multiplication is done on long, so large files do
                                    // not overflow int.
                                    String resultSize = Upload.getSizeLabel((percentage*fileSize)/100) + " از " + Upload.getSizeLabel(fileSize);
                                    txtResultSize.setText(Upload.showLabelSizeUpload(resultSize));
                        }
                        );
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgressView(percentage);
                            }
                        });
                    }
                    @Override
                    public void onError() {
                        G.ToastCustomRed(G.context, "p : errrrrrrrrrrrrrrr");
                        Log.i("98share_log_error", "errrrrrrrrrrrrrrr");
                    }

                    @Override
                    public void onFinish() {
                        G.ToastCustomRed(G.context, "p : finishhhhhhh");
                        Log.i("98share_log_finish", "finishhhhhhh");
                    }
                });

                // The multipart field is named "file" and carries the file's own name as the
                // filename.
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", mFileSelected.getName(), fileBody);

                API apiService = RestAdapter.createAPI();

            }
        }
    });

    /**
     * Updates the global active folder id, parent and title, shows the title, then fetches that
     * folder's contents. The adapter is notified at once, before the asynchronous response
     * arrives, and showFolders notifies it again when the list is refilled.
     */
    public static void changeFolder(int id_folder, String title, int parent) {
        G.ACTIVE_FOLDER = id_folder;
        G.ACTIVE_FOLDER_PARENT = parent;
        G.ACTIVE_FOLDER_TITLE = title;
        txtFolderTitle.setText(G.ACTIVE_FOLDER_TITLE);
        requestGetFolder(id_folder, parent);
        folderAdapter.notifyDataSetChanged();
    }

    public static  void startUpload(String fileName){
        Log.i("98share_log",""+fileName);
    }

    private void setFolderTitle() {
        txtFolderTitle.setText(G.ACTIVE_FOLDER_TITLE);
    }

    /**
     * resetFolderList runs before setView so that the new adapter starts over an empty shared
     * list. When an active folder title exists, a green toast tells the user which folder receives
     * the upload, with the word passed to replace removed from the title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        layout = inflater.inflate(R.layout.fragment_upload, container, false);
        if(G.ACTIVE_FOLDER_TITLE.length()>0){
            G.ToastCustomGreen(G.thisActivity,"شما درحال آپلود فایل در پوشه "+G.ACTIVE_FOLDER_TITLE.replace("پوشه","")+" هستید");
        }
        resetFolderList();
        setView();
        reloadedData(true, true);
        Log.i(G.LOG_TAG + "_ac", "oncreate_home");
        return layout;
    }

    /**
     * Binds all views and sets the starting state: the action buttons, short link box and file
     * name editor are hidden, the progress panel is shown, and the completion panel is hidden. The
     * static views assigned here are what the static helpers later use.
     */
    private void setView() {
        linProgress  = layout.findViewById(R.id.linProgress);
        edtPassword  = layout.findViewById(R.id.edtPassword);
        txtSave   = layout.findViewById(R.id.txtSave);
        linBtn  = layout.findViewById(R.id.linBtn);
        linBtn.setVisibility(View.GONE);
        linUploadProg  = layout.findViewById(R.id.linUploadProg);
        linUploadProg.setVisibility(View.VISIBLE);
        linUploadComp  = layout.findViewById(R.id.linUploadComp);
        linUploadComp.setVisibility(View.GONE);
        edtDownloadLink  = layout.findViewById(R.id.edtDownloadLink);
        linShortDl  = layout.findViewById(R.id.linShortDl);
        linShortDl.setVisibility(View.GONE);
        edtDownloadShort  = layout.findViewById(R.id.edtDownloadShort);
        edtFileName  = layout.findViewById(R.id.edtFileName);
        edtFileName.setVisibility(View.GONE);
        edtTitle  = layout.findViewById(R.id.edtTitle);
        // The copy handler reads the clicked view's tag, which is set to the upload's URL or short
        // URL on success. An empty tag copies nothing and shows no toast.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String linkCopy = v.getTag().toString();
                if (linkCopy.length() > 0) {
                    G.copyToClipboard(linkCopy);
                    G.ToastCustomGreen(G.context, "آدرس مورد نظر کپی شد");
                }
            }
        };
        edtDownloadLink.setOnClickListener(onClick);
        edtDownloadShort.setOnClickListener(onClick);

        txtFolderTitle = layout.findViewById(R.id.txtFolderTitle);
        txtFolderCount = layout.findViewById(R.id.txtFolderCount);
        recFolder = layout.findViewById(R.id.recFolder);
        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        linProgMini = (LinearLayout) layout.findViewById(R.id.linProgMini);
        folderAdapter =new AdapterFolderList(folderList,G.thisActivity);
        // Folders scroll horizontally in a single row.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        recFolder.setLayoutManager(layoutManager);
        recFolder.setAdapter(folderAdapter);

        if(G.ACTIVE_FOLDER_TITLE.length()>0){
            txtFolderTitle.setText(G.ACTIVE_FOLDER_TITLE);
        }
        linSelectFile =(LinearLayout) layout.findViewById(R.id.linSelectFile);
        linSelectFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                            chooseFile.setType("*/*");
                            // The same request code is checked in onActivityResult.
                            startActivityForResult(Intent.createChooser(chooseFile, "انتخاب فایل"), HomeActivity.FILE_SELECT_CODE);

                        }
                    });
        linLevel1    = (LinearLayout)   layout.findViewById(R.id.linLevel1);
        linLevel2    = (LinearLayout)   layout.findViewById(R.id.linLevel2);
        txtResultSize    = (TextView)   layout.findViewById(R.id.txtResultSize);
        txtProg    = (TextView)   layout.findViewById(R.id.txtProg);
        txtProgressShow   = (TextView)   layout.findViewById(R.id.txtProgressShow);
        txtProgressNo   = (TextView)   layout.findViewById(R.id.txtProgressNo);
        edtDesc   = (EditText) layout.findViewById(R.id.edtDesc);
        edtTag   = (EditText) layout.findViewById(R.id.edtTag);
        checkedWatermark   = (AppCompatCheckBox) layout.findViewById(R.id.checkedWatermark);
        checkedShare   = (AppCompatCheckBox) layout.findViewById(R.id.checkedShare );
        checkedPublic   = (AppCompatCheckBox) layout.findViewById(R.id.checkedPublic);
        checkedPassword   = (AppCompatCheckBox) layout.findViewById(R.id.checkedPassword);

        chipview = (ChipView) layout.findViewById(R.id.chipview);
        MainChipViewAdapter adapter = new MainChipViewAdapter(G.thisActivity);

        chipview.setAdapter(adapter);

        // Only an Enter key-down is handled. Both branches return true, so the Enter is consumed.
        // Every other key returns false and is typed normally.
        edtTag.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean hasTag = false;

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String tag = edtTag.getText().toString().trim();
                    // A tag must be at least 3 characters after trimming. Example: "ab" is
                    // rejected with a toast and stays in the field.
                    if (tag.length() > 2) {

                        chipList = chipview.getChipList();
                        if (chipList.size() > 0) {
                            for (int i = 0; i < chipList.size(); i++){
                                // Duplicates are compared ignoring case, so "Java" is rejected
                                // when "java" is already a chip.
                                if(chipList.get(i).getText().equalsIgnoreCase(tag)){
                                    hasTag = true;
                                }
                            }
                        }
                        if (hasTag) {
                            G.ToastCustomRed(G.context, "کلمه کلیدی مورد نظر را قبلا ثبت کردید");
                        }else{
                            chipview.add(new myTag(tag));
                        }
                        // The field is cleared after any tag of valid length, whether it was added
                        // or refused as a duplicate.
                        edtTag.setText("");

                    }
                    else{
                        G.ToastCustomRed(G.context, "کلمه کلیدی حداقل باید 3 کاراکتر باشد");
                    }

                    return true;
                }
                return false;
            }
        });
        // Removal happens only when the user confirms the dialog. show() does not block, so the
        // logging loop below runs first and still lists the clicked chip.
        chipview.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(final Chip chip) {


                confirmTagRemove(chip.getText(), chip);

                chipList = chipview.getChipList();
                for (int i = 0; i < chipList.size(); i++) {
                    Log.i("98share_log_item",""+chipList.get(i).getText());
                }
            }
        });

        txtBtnShort = layout.findViewById(R.id.txtBtnShort);
        txtBtnEdit = layout.findViewById(R.id.txtBtnEdit);

        txtBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any visibility other than GONE, including INVISIBLE, counts as open, so the
                // click hides the editor.
                boolean isOpened = edtFileName.getVisibility() != View.GONE;
                if (isOpened) {
                    edtFileName.setVisibility(View.GONE);
                } else {
                    edtFileName.setVisibility(View.VISIBLE);
                }
            }


        });
        txtBtnShort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOpened = linShortDl.getVisibility() != View.GONE;
                if (isOpened) {
                     linShortDl.setVisibility(View.GONE);
                } else {
                    linShortDl.setVisibility(View.VISIBLE);
                }
            }
        });


        checkedPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking clears the password text, so a hidden old value is not kept in the
                // field.
                if (isChecked) {
                    edtPassword.setVisibility(View.VISIBLE);
                }
                else
                {
                    edtPassword.setText("");
                    edtPassword.setVisibility(View.GONE);
                }
            }
        });

        // Collects every field and tag, then validates in order: file name, title, and the
        // password only when the password box is checked. The first failure shows a red toast and
        // nothing is sent.
        txtSave .setOnClickListener(view -> {

            String name = edtFileName.getText().toString().trim();
            String title = edtTitle.getText().toString().trim();
            String desc = edtDesc.getText().toString().trim();
            boolean watermark = checkedWatermark.isChecked();
            boolean share = checkedShare.isChecked();
            boolean isPublic = checkedPublic.isChecked();
            boolean isPassword = checkedPassword.isChecked();
            String password = edtPassword.getText().toString().trim();


            StringBuilder sb = new StringBuilder();
            if (chipview.count()>0){
                chipList = chipview.getChipList();
                // Each non-empty chip is followed by ", ", including the last one. Example: chips
                // "abc" and "xyz" give "abc, xyz, ".
                for (int i = 0; i < chipList.size(); i++) {
                   String txt    = chipList.get(i).getText();
                   if(txt.length()>0){
                       sb.append(txt);
                       sb.append(", ");
                   }
                }
            }
            Log.i("98share_test", "" + sb);
            if(name.length()<=0){
                G.ToastCustomRed(G.context, "نام فایل وارد نشده است");
            }
            else if(title.length()<=0){
                G.ToastCustomRed(G.context, "عنوان فایل وارد نشده است");
            }
            else if(isPassword && password.length()<=0){
                G.ToastCustomRed(G.context, "رمز فایل وارد نشده است");
            }
            else {
                 // CALLBACKUPLOAD is set only by a successful upload response, which is also the
                 // only place that makes linBtn visible.
                 saveEditUploadFile(CALLBACKUPLOAD.file_id,name,title,desc,""+sb,watermark,share,isPublic,isPassword,password);


            }

        });

    }

    @Override
    public void onDestroy() {
        // Cancelling the upload makes its onFailure see isCanceled() and return without touching
        // the views.
        if (request!=null){
            request.cancel();
        }
        // CALLBACKUPLOAD and chipview are static, so they are cleared here to keep this upload's
        // state out of the next instance.
        CALLBACKUPLOAD =null;
        if (chipList!=null){
            chipList.clear();
        }
        if (chipview!=null){
            chipview.refresh();
        }
        fileBody = null;
        filePart = null;

        super.onDestroy();
    }

    /**
     * Reuses the folder dialog layout, hiding its name input and changing the texts. The dialog
     * cannot be cancelled, so only its two buttons close it. Confirming removes the chip from the
     * static chipview.
     */
    private static void confirmTagRemove(String title, Chip chip) {

        final Dialog dialog = new Dialog(G.thisActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_folder);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);

        LinearLayout liDialoger = (LinearLayout) dialog.findViewById(R.id.liDialoger);
        TextViewIranSansPersian txtContent = (TextViewIranSansPersian) dialog.findViewById(R.id.txtContent);
        txtContent.setText("آیا مایل به حذف برچسب مورد نظر می باشید؟");

        TextView txtIcon = (TextView) dialog.findViewById(R.id.txtIcon);
        txtIcon.setText("حذف برچسب");

        TextViewIranSansPersian txtBtnCancel = (TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnCancel);
        TextViewIranSansPersian txtBtnSuccess = (TextViewIranSansPersian) dialog.findViewById(R.id.txtBtnSuccess);
        EditText edtFolderName = dialog.findViewById(R.id.edtFolderName);
        edtFolderName.setVisibility(View.GONE);
        LinearLayout linBody = (LinearLayout)dialog.findViewById(R.id.linBody);
        LinearLayout linProgMini = (LinearLayout)dialog.findViewById(R.id.linProgMini);

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtBtnSuccess.setText("حذف شود");
        txtBtnSuccess.setOnClickListener(view -> {
            chipview.remove(chip);
            dialog.dismiss();
        });

        dialog.show();
    }
    private void addNewItem(String imgUrl, String linkTitle, String linkUrl) {
        SliderItem sliderItem = new SliderItem();
        sliderItem.setDescription(linkTitle);
        sliderItem.setLinkUrl(linkUrl);
        sliderItem.setImageUrl(imgUrl);
    }
    /**
     * Takes the extension from the path and maps it to a MIME type, for example "/x/a.pdf" to
     * "application/pdf". An unknown extension returns null, and that null is passed on unchanged
     * to ProgressRequestBody.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
    @Override
    public void onCompletion() {
        playVideos();
    }

    @Override
    public void onProgressUpdate(int percentage) {
        Log.i("98share_app_up", ""+percentage);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onPrepared() {

    }

    private void playVideos() {
    }

    public void removeLastItem(View anchor) {

    }

    private void removeAllSlide(){
    }

    private static void removeTag(String tag){
    }

    /**
     * int overload with the same logic as the long one. It is what getSizeLabel(0) resolves to.
     */
    public static String getSizeLabel(int size){
        long labelSize = size/1000;
        if(labelSize>=1024){
            return (labelSize/1024) + " MB";
        }
        return labelSize + " KB";
    }
    /**
     * Divides by 1000 for kilobytes, then by 1024 for megabytes, using integer division
     * throughout. Example: 1,500,000 gives 1500 KB, which is at least 1024, so the result is "1
     * MB". 999,999 gives "999 KB". It never returns a GB label.
     */
    public static String getSizeLabel(long size){
        long labelSize = size/1000;
        if(labelSize>=1024){
            return (labelSize/1024) + " MB";
        }
        return labelSize + " KB";
    }
    /**
     * Replaces the unit tokens with their Persian words. replaceAll takes a regex, but these plain
     * letters match literally. GB is handled even though getSizeLabel never produces it.
     */
    public static String showLabelSizeUpload(String msg) {
        return  msg
                .replaceAll("KB", "کیلوبایت")
                .replaceAll("MB", "مگابایت")
                .replaceAll("GB", "گیگابایت")
                ;

    }


    /**
     * Splits the bar by weight. Example: number 30 gives weight 0.3 to the filled part and 0.7 to
     * the rest. With a width of 0, the weights decide each width when the parent lays out
     * horizontally.
     */
    public static void showProgressView(int number){

        float percent = (float) (0.01 * number);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, percent);
        txtProgressShow.setLayoutParams(param);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1 - percent);
        txtProgressNo.setLayoutParams(param2);
    }


    /**
     * Runs on every onResume. It asks for both read and write storage permissions together
     * whenever either one is not granted.
     */
    private void checkPermission(){


        if (ActivityCompat.checkSelfPermission(G.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(G.context,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.e("DB", "PERMISSION GRANTED");
        } else {
             requestPermissions(G.thisActivity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
        }
    }
    private void requestPermissions(Activity context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }


    private static void resetFolderList(){
        if(folderList !=null){
            folderList.clear();
        }

    }
    /**
     * The arguments are not used. It clears the list exactly like the no-argument overload.
     */
    private static void resetFolderList(boolean isHome, int parent){
        if(folderList !=null){
            folderList.clear();
        }

    }

    private void reloadedData(Boolean showProgress,Boolean isHome){
    }
    /**
     * Cancels any earlier listing request, then asks for folder_id under parent with the user's
     * token and serial. Only a body with status 1 updates the view. The title is replaced only
     * when non-empty, and an empty or missing list leaves the current items in place. Failures are
     * ignored.
     */
    private static void requestGetFolder(int folder_id, int parent) {

        if (callCallbackFolder != null) callCallbackFolder.cancel();
        callCallbackFolder = RestAdapter.createAPI().getFolder(folder_id,parent,G.getToken(),G.getSerial());
        callCallbackFolder.enqueue(new Callback<CallbackFolder>() {
            @Override
            public void onResponse(Call<CallbackFolder> call, Response<CallbackFolder> response) {
                CallbackFolder resp = response.body();
                if (resp != null && resp.status == 1) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            if (resp.title.length() > 0) {
                                txtFolderTitle.setText(resp.title);
                            }
                            if (resp.list != null && resp.list.size() > 0) {
                                showFolders(resp.list, folder_id, parent);
                            }
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call<CallbackFolder> call, Throwable t) {
            }
        });
    }
    /**
     * Shows the text in an alert on G.thisActivity.
     */
    private static void onFailRequest(String text) {
        alerts.showAlert(text, false, G.thisActivity);
    }
    /**
     * Chooses a reset branch from the ids, for example active_folder -1 with parent 5 takes the
     * middle branch. Every branch clears the shared list before the new items are appended.
     * Nothing changes when the list is null or empty.
     */
    private static void showFolders(List<Folder> list ,int active_folder, int parent) {

        if (list != null && list.size() > 0) {
            try {
                if(active_folder>0){
                    resetFolderList(false,active_folder);
                }else if(active_folder==-1 && parent>0){
                    resetFolderList(false,parent);
                }
                else{
                    resetFolderList(true,0);
                }
                folderList.addAll(list);
                folderAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(G.LOG_TAG + "_ac", "stop_home");
    }

    @Override
    public void onResume() {
        // The permission check runs before super.onResume(), so it repeats every time the fragment
        // comes back to the foreground.
        checkPermission();
        super.onResume();
        Log.i(G.LOG_TAG + "_ac", "resume_home");


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker started with FILE_SELECT_CODE is handled. Every request code still reaches
        // super below.
        if(requestCode == HomeActivity.FILE_SELECT_CODE){
            // A chooser closed without a selection returns no Uri, so the first panel stays
            // visible.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();

                linLevel1.setVisibility(View.GONE);
                linLevel2.setVisibility(View.VISIBLE);

                File mFileSelected = new File(FileUtils.getRealPath(G.thisActivity, uri));
                long fileSize = mFileSelected.length();
                FILE_SIZE = fileSize ;

                String resultSize = Upload.getSizeLabel(0) + " از " + Upload.getSizeLabel(fileSize);
                txtResultSize.setText(Upload.showLabelSizeUpload(resultSize));

                // Both flags restart at 0 here for every picked file. The launcher path sets them
                // to 1 instead.
                PART_TRY = 0 ;
                PART_TRY_START = 0;
                Log.i("98share_log",""+mFileSelected.toString());
                Log.i("98share_log_total",""+fileSize);
                Log.i("98share_log",""+getMimeType(mFileSelected.getPath()));


                // This callback only updates the PART_TRY flags and changes no views. The bar
                // jumps to 100 only when the server responds.
                fileBody = new ProgressRequestBody(mFileSelected,getMimeType(mFileSelected.getPath()),new ProgressRequestBody.UploadCallbacks() {

                    @Override
                    public void onProgressUpdate(int percentage) {
                        // Trace: updates of 50 and then 99 set PART_TRY to 1. A later update of 10
                        // then sets PART_TRY_START to 1. After that nothing changes until the next
                        // file is picked.
                        if(percentage>=99){
                            PART_TRY = 1;
                        }
                        if(PART_TRY_START==0){
                            if(PART_TRY==1 && percentage < 99){
                                PART_TRY_START = 1;
                            }
                        }

                    }


                    @Override
                    public void onError() {
                        Log.i("98share_log_error", "errrrrrrrrrrrrrrr");
                    }

                    @Override
                    public void onFinish() {
                        Log.i("98share_log_finish", "finishhhhhhh");
                    }
                });
                filePart = MultipartBody.Part.createFormData("file", mFileSelected.getName(), fileBody);
                API apiService = RestAdapter.createAPI();
                try {
                    // The target folder is G.ACTIVE_FOLDER as it is at the moment the request is
                    // created.
                    request = apiService.uploadFile(filePart, G.ACTIVE_FOLDER, G.getToken(), G.getSerial());
                    request.enqueue(new Callback<CallbackUpload>() {
                        @Override
                        public void onResponse(Call<CallbackUpload> call, Response<CallbackUpload> response) {

                            CallbackUpload resp = response.body();
                            // The label and bar show 100 percent on any response, including an
                            // error status or an empty body. The size label reads as the full size
                            // of the full size, for example "4 MB" on both sides.
                            txtProg.setText("%100");
                            String resultSize = Upload.getSizeLabel(FILE_SIZE) + " از " + Upload.getSizeLabel(FILE_SIZE);
                            txtResultSize.setText(Upload.showLabelSizeUpload(resultSize));
                            Upload.showProgressView(100);
                            if (resp != null) {

                                // The status is compared as the string "1". Success also needs a
                                // non-empty file_id. CALLBACKUPLOAD is set before the views are
                                // posted, so the save button sees it as soon as it appears.
                                if (resp.status.equals("1")) {
                                    if (resp.file_id.length() > 0) {
                                        CALLBACKUPLOAD = resp;
                                        G.HANDLER.post(() -> {
                                            linUploadProg.setVisibility(View.GONE);
                                            linUploadComp.setVisibility(View.VISIBLE);
                                            // The URLs are stored both as text and as the tag that
                                            // the copy handler reads.
                                            edtDownloadLink.setText(CALLBACKUPLOAD.url);
                                            edtDownloadLink.setTag(CALLBACKUPLOAD.url);
                                            edtDownloadShort.setText(CALLBACKUPLOAD.url_short);
                                            edtDownloadShort.setTag(CALLBACKUPLOAD.url_short);
                                            // The file name editor is filled with the server's
                                            // name for the file, which the save button then
                                            // requires to be non-empty.
                                            edtFileName.setText(CALLBACKUPLOAD.file_name);
                                            linBtn.setVisibility(View.VISIBLE);
                                        });
                                    } else {
                                        G.HANDLER.post(() -> {
                                            G.ToastCustomRed(G.context, resp.message);
                                        });
                                    }
                                } else {
                                    G.HANDLER.post(() -> {
                                        G.ToastCustomRed(G.context, resp.message);
                                    });
                                }

                            }
                        }

                        // A failed upload is reported and the file can be picked again. A call
                        // cancelled by onDestroy shows nothing.
                        @Override
                        public void onFailure(Call<CallbackUpload> call, Throwable t) {
                            Log.i("98share_log", "" + t);
                            Log.i("98share_log", "fail");
                            if (call.isCanceled()) return;
                            G.HANDLER.post(() -> {
                                G.ToastCustomRed(G.context, "اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                                linLevel2.setVisibility(View.GONE);
                                linLevel1.setVisibility(View.VISIBLE);
                            });
                        }
                    });
                }catch (Exception e){
                    Log.i("98share_log", "exxxxxx");
                    Log.i("98share_log", e.getMessage());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows the progress view, cancels any earlier save, and sends every field with the token and
     * serial. On status "1" it shows a green toast, hides the progress view, and 500 ms later
     * switches the host activity to the "files" tab. Any other body hides the progress view and
     * shows the server's message, or a generic message when there is none.
     */
    private void saveEditUploadFile(String id_file,String alias,String title,String description,String tag,boolean water_mark,boolean social ,boolean is_public,boolean password_st,String password_value) {
        linProgress.setVisibility(View.VISIBLE);
        if (callCallbackSaveEditFile != null) callCallbackSaveEditFile.cancel();
        Log.i(G.LOG_TAG,"start_log");
        callCallbackSaveEditFile = RestAdapter.createAPI().saveEditFile(G.getToken(),G.getSerial(),id_file,alias,title,description,tag,water_mark,social,is_public,password_st,password_value);
        callCallbackSaveEditFile.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {

                CallbackVerify resp = response.body();
                if (resp != null && resp.status.equals("1")) {
                       G.HANDLER.post(() -> {
                           G.ToastCustomGreen(G.context, resp.message);
                           linProgress.setVisibility(View.GONE);
                           G.HANDLER.postDelayed(() ->{
                                 HomeActivity.clickMenuTab("files",Upload.this.getActivity());
                           },500);

                    });
                } else {
                       G.HANDLER.post(() -> {
                           linProgress.setVisibility(View.GONE);
                           if(resp!=null && resp.message!=null) {
                               G.ToastCustomRed(G.context, resp.message);
                           }
                           else{
                               G.ToastCustomRed(G.context, "مشکلی در ثبت به وجود آمد لطفا مجددا سعی نمایید");
                           }
                       });

                    Log.i("iii", "error");
                }
            }

            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {
                G.HANDLER.post(() ->{
                    linProgress.setVisibility(View.GONE);
                });

                // A new save cancels the previous call, so that cancelled call also lands here and
                // shows the first alert text. Other failures show the second text.
                if (call.isCanceled()) {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                } else {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                }
            }
        });
    }
}
