/*
 * Loads the signed-in user's comments from the server into a pull-to-refresh RecyclerView, and
 * offers dialogs to delete, activate, edit and reply to a comment. The views, adapter and backing
 * list live in static fields so that the static entry points can reach them, which means
 * onCreateView must have run before any of those methods is called. Each of the four comment
 * actions goes through requestCommentQuery, and a success there reloads the list through
 * requestCommentList. Network callbacks post their UI changes through G.HANDLER, and errors end in
 * onFailRequest's alert. The single static dialogManual is shared by the delete, edit and reply
 * dialogs, and a successful query dismisses whichever dialog it last pointed to.
 */
package com.norsabex.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.adapters.AdapterCommentList;
import com.norsabex.app.model.Comment;
import com.norsabex.app.utils.TextViewIcon;
import com.norsabex.app.utils.TextViewIranSansPersian;
import com.norsabex.app.utils.alerts;
import com.norsabex.app.webService.RestAdapter;
import com.norsabex.app.webService.callbacks.CallbackComment;
import com.norsabex.app.webService.callbacks.CallbackSupport;
import com.norsabex.app.webService.callbacks.CallbackVerify;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Comments extends Fragment {

    /**
     * Inflated root of this fragment; setView looks up every child view in it.
     */
    private View layout;

    /**
     * Static so the static request and dialog methods can update these widgets; each new
     * onCreateView overwrites them with the newest view's widgets.
     */
    private static SwipeRefreshLayout pullToRefresh;
    private static LinearLayout linProgress;
    private LinearLayout linProgressBox;
    private RecyclerView rcList;
    private static AdapterCommentList adapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place with clear and
     * addAll. Assigning a new list would leave the adapter showing the old one.
     */
    private static List<Comment> comments = new ArrayList<>();

    /**
     * Tracks only the most recent dialog: showRemoveConfirm, editComment and addComment each
     * overwrite it, and a successful requestCommentQuery dismisses it.
     */
    public static Dialog dialogManual;

    public Comments() {
        // Required empty public constructor
    }

    public static Call<CallbackSupport> callCallbackSendSupport;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_comments, container, false);

        // setView runs before the view is returned so that the static fields already point at this
        // view's widgets when the first request is made.
        setView();
        return layout;
    }

    private void setView() {
        // Drops entries left in the static list by an earlier instance, so the new adapter starts
        // empty until the request returns.
        if (comments != null) {
            comments.clear();
        }


        pullToRefresh = layout.findViewById(R.id.pullToRefresh);
        linProgress = layout.findViewById(R.id.linProgress);
        linProgressBox = layout.findViewById(R.id.linProgressBox);
        rcList = layout.findViewById(R.id.rcList);
        adapter = new AdapterCommentList(comments, G.context);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(G.context, RecyclerView.VERTICAL, false);
        rcList.setLayoutManager(layoutManager);
        rcList.setAdapter(adapter);


        // The first load happens on every view creation; the swipe gesture below reuses the same
        // method.
        requestCommentList();

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                requestCommentList();
            }
        });

    }

    /**
     * Starts the refresh spinner, then either enqueues getComments with the stored token and
     * serial or, when offline, shows the retry dialog and stops the spinner. It dereferences
     * pullToRefresh at once, so it needs setView to have run first.
     */
    public static void requestCommentList() {
        pullToRefresh.setRefreshing(true);
        if (isNetworkConnected()) {
            Call<CallbackComment> callCallbackCommentList = RestAdapter.createAPI().getComments(G.getToken(), G.getSerial());
            callCallbackCommentList.enqueue(new Callback<CallbackComment>() {
                @Override
                public void onResponse(Call<CallbackComment> call, Response<CallbackComment> response) {
                    CallbackComment resp = response.body();
                    // The spinner is stopped on every response, successful or not, before the body
                    // is examined.
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));


                    // A status of 1 means success. Retrofit gives a null body for non-2xx
                    // responses, so those fall through to the fixed fallback message.
                    if (resp != null && resp.status == 1) {
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {


                                // Clearing and refilling the list on G.HANDLER keeps the list
                                // change and notifyDataSetChanged on the same thread. A null or
                                // empty comments array leaves the list empty, so no stale items
                                // remain.
                                if (comments != null) {
                                    comments.clear();
                                }
                                if (resp.comments != null && resp.comments.size() > 0) {
                                    comments.addAll(resp.comments);
                                }
                                adapter.notifyDataSetChanged();


                            }
                        });
                    } else if (resp != null && resp.message != null && resp.message.length() > 0) {
                        onFailRequest(resp.message);
                    } else {
                        onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                    }

                }

                @Override
                public void onFailure(Call<CallbackComment> call, Throwable t) {
                    // Hides linProgress as well as the spinner, even though requestCommentList
                    // never shows linProgress itself.
                    G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));
                    G.HANDLER.post(() -> pullToRefresh.setRefreshing(false));


                    // Retrofit also reports a cancelled call through onFailure; isCanceled
                    // separates that case from a connection error so each gets its own fixed
                    // message.
                    if (!call.isCanceled()) {
                        onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                    } else {
                        onFailRequest("ارتباط با سرور برقرار نشد");
                    }
                }
            });
        } else {
            // The dialog's retry button calls requestCommentList again, so the user can keep
            // retrying until a connection exists or they back out.
            showAlertInternet("اتصال به اینترنت برقرار نمی باشد لطفا مجددا سعی نمایید", G.thisActivity);
            pullToRefresh.setRefreshing(false);
        }

    }

    /**
     * Any exception thrown while querying the manager, such as a SecurityException when the
     * network-state permission is missing, is swallowed and reported as not connected.
     */
    private static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                G.thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        try {
            isConnected = (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());
        } catch (Exception e) {
        }

        return isConnected;
    }

    /**
     * Builds a full-width, centered, untitled dialog from alert_dialog that tapping outside does
     * not close. The cancel button only dismisses it, and the other button dismisses it and calls
     * requestCommentList again.
     */
    public static void showAlertInternet(String text, Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current window attributes first keeps the other settings and changes only
        // size and gravity.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        LinearLayout liDialoger = dialog.findViewById(R.id.liDialoger);
        TextViewIranSansPersian txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(text);
        TextViewIcon txtIcon = dialog.findViewById(R.id.txtIcon);
        txtIcon.setText("\uea07");
        TextViewIranSansPersian txtBtnCancel = dialog.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("بازگشت");
        TextViewIranSansPersian txtBtnSuccess = dialog.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("بررسی مجدد");
        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestCommentList();
            }
        });
        dialog.show();
    }


    public static void removeConfirm(int id) {
    }

    /**
     * Uses the same layout and sizing as showAlertInternet but stores the dialog in dialogManual.
     * Confirming closes it and sends a "remove" query with an empty message for the given id.
     */
    public static void showRemoveConfirm(int id, Activity activity) {
        dialogManual = new Dialog(activity);
        dialogManual.setCanceledOnTouchOutside(false);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogManual.setContentView(R.layout.alert_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogManual.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogManual.getWindow().setAttributes(lp);

        LinearLayout liDialoger = dialogManual.findViewById(R.id.liDialoger);
        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("آیا مایل به حذف نظر مورد نظر می باشید؟\n" +
                "در نظر داشته باشید امکان بازیابی وجود ندارد.");
        TextViewIcon txtIcon = dialogManual.findViewById(R.id.txtIcon);
        txtIcon.setText("\uea07");
        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        txtBtnCancel.setText("لغو");
        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);
        txtBtnSuccess.setText("حذف پیام");
        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManual.dismiss();
            }
        });
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManual.dismiss();
                // The dialog is already dismissed here, so the dismiss that requestCommentQuery
                // does on success acts on a closed dialog.
                requestCommentQuery("remove", id, "");


            }
        });
        dialogManual.show();
    }

    /**
     * Sends the "active" query directly with no dialog; on success dialogManual, if an earlier
     * dialog is still referenced, is dismissed again.
     */
    public static void activeComment(int id) {
        requestCommentQuery("active", id, "");
    }

    /**
     * Shows the linProgress overlay and sends the query type, comment id, message text, token and
     * serial through commentQuery. A success shows the server message as a green toast when
     * present, dismisses dialogManual and reloads the list. Unlike requestCommentList, it does not
     * check connectivity first, so an offline call ends in onFailure.
     */
    private static void requestCommentQuery(String qType, int cId, String message) {
        linProgress.setVisibility(View.VISIBLE);

        Call<CallbackVerify> callCallbackCommentQuery = RestAdapter.createAPI().commentQuery(qType, cId, message, G.getToken(), G.getSerial());
        callCallbackCommentQuery.enqueue(new Callback<CallbackVerify>() {
            @Override
            public void onResponse(Call<CallbackVerify> call, Response<CallbackVerify> response) {
                CallbackVerify resp = response.body();

                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));


                // CallbackVerify carries its status as a string, so success is tested with
                // equals("1") rather than the integer comparison used for the comment list.
                if (resp != null && resp.status.equals("1")) {
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            // dialogManual may be null or already closed, for example after
                            // "active". The catch lets the list reload still run in that case.
                            try {
                                if (resp.message != null && resp.message.length() > 0) {
                                    G.ToastCustomGreen(G.context, resp.message);
                                }
                                dialogManual.dismiss();
                            } catch (Exception ignore) {
                            }


                            // The reload sits outside the try, so it runs even if the toast or the
                            // dismiss threw.
                            requestCommentList();

                        }
                    });
                } else if (resp != null && resp.message != null && resp.message.length() > 0) {
                    onFailRequest(resp.message);
                } else {
                    onFailRequest("اختلالی در دریافت اطلاعات از سرور به وجود آمد لطفا مجددا سعی نمائید");
                }

            }

            @Override
            public void onFailure(Call<CallbackVerify> call, Throwable t) {
                // Only the overlay is hidden; dialogManual stays open on failure, so an edit or
                // reply dialog keeps the typed text for another attempt.
                G.HANDLER.post(() -> linProgress.setVisibility(View.GONE));
                if (!call.isCanceled()) {
                    onFailRequest("اختلالی در ارتباط با سرور به وجود آمد لطفا مجددا سعی نمائید");
                } else {
                    onFailRequest("ارتباط با سرور برقرار نشد");
                }
            }
        });
    }


    /**
     * All error paths of both requests end here; the message is shown through alerts.showAlert on
     * the activity held in G.thisActivity.
     */
    private static void onFailRequest(String message) {
        alerts.showAlert(message, false, G.thisActivity);

    }

    /**
     * Toast-based alternative to onFailRequest, using the red toast style from G.
     */
    private static void onFailRequest2(String message) {
        G.ToastCustomRed(G.context, message);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Lifecycle logging only, under G.LOG_TAG with an "_ac" suffix.
        Log.i(G.LOG_TAG + "_ac", "stop_home");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(G.LOG_TAG + "_ac", "resume_home");

    }


    /**
     * Opens dialog_comment hosted on G.thisActivity, with the editor prefilled from the comment's
     * HTML. The only ways out are the cancel button or a successful "edit_comment" query, which
     * dismisses dialogManual. Empty text is rejected with a red toast and no request is sent.
     */
    public static void editComment(String message, int cId) {
        dialogManual = new Dialog(G.thisActivity);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogManual.setContentView(R.layout.dialog_comment);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogManual.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogManual.getWindow().setAttributes(lp);
        // Turns off both back-button and outside-tap dismissal.
        dialogManual.setCancelable(false);


        LinearLayout liDialoger = dialogManual.findViewById(R.id.liDialoger);
        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("متن مورد نظر را وارد نمایید");
        TextView txtIcon = dialogManual.findViewById(R.id.txtIcon);
        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);
        EditText edtMessage = dialogManual.findViewById(R.id.edtMessage);
        // Html.fromHtml turns markup into styled text, for example "a<br>b" becomes "a" and "b" on
        // two lines. getText().toString() later returns plain text, so any markup is not sent
        // back.
        edtMessage.setText(Html.fromHtml(message));


        LinearLayout linBody = dialogManual.findViewById(R.id.linBody);
        LinearLayout linProgMini = dialogManual.findViewById(R.id.linProgMini);


        // Fires after the first layout pass, then removes itself so later layouts don't run it
        // again.
        linBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //at this point the layout is complete and the
                //dimensions of linBody are known.
                linBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                int width = linBody.getMeasuredWidth();
                int height = linBody.getMeasuredHeight();

                //the progress overlay takes the height of the body
                ViewGroup.LayoutParams layoutParams = linProgMini.getLayoutParams();
                // The progress overlay takes the body's measured height, for example a 420 px body
                // gives a 420 px overlay, so it can cover the body exactly.
                layoutParams.height = height;

            }
        });

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManual.dismiss();
            }
        });
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = edtMessage.getText().toString();
                // Only the length is checked, so whitespace-only text such as "   " is still sent.
                if (text.length() > 0) {
                    requestCommentQuery("edit_comment", cId, text);
                } else {
                    G.ToastCustomRed(G.thisActivity, "متن نظر وارد نشده است");
                }

            }
        });
        dialogManual.show();
    }

    /**
     * Builds the same dialog as editComment, but the editor starts empty and a confirmed text is
     * sent as "replay_comment" with cId as the comment being answered.
     */
    public static void addComment(int cId) {
        dialogManual = new Dialog(G.thisActivity);
        dialogManual.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogManual.setContentView(R.layout.dialog_comment);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogManual.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogManual.getWindow().setAttributes(lp);
        dialogManual.setCancelable(false);


        LinearLayout liDialoger = dialogManual.findViewById(R.id.liDialoger);
        TextViewIranSansPersian txtContent = dialogManual.findViewById(R.id.txtContent);
        txtContent.setText("متن مورد نظر را وارد نمایید");
        TextView txtIcon = dialogManual.findViewById(R.id.txtIcon);
        // This dialog fills txtIcon with a text heading, while editComment leaves it as set by the
        // layout.
        txtIcon.setText("پاسخ به نظر");
        TextViewIranSansPersian txtBtnCancel = dialogManual.findViewById(R.id.txtBtnCancel);
        TextViewIranSansPersian txtBtnSuccess = dialogManual.findViewById(R.id.txtBtnSuccess);
        EditText edtMessage = dialogManual.findViewById(R.id.edtMessage);
        edtMessage.setText("");


        LinearLayout linBody = dialogManual.findViewById(R.id.linBody);
        LinearLayout linProgMini = dialogManual.findViewById(R.id.linProgMini);


        linBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //at this point the layout is complete and the
                //dimensions of linBody are known.
                linBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                int width = linBody.getMeasuredWidth();
                int height = linBody.getMeasuredHeight();

                //the progress overlay takes the height of the body
                ViewGroup.LayoutParams layoutParams = linProgMini.getLayoutParams();
                layoutParams.height = height;

            }
        });

        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManual.dismiss();
            }
        });
        txtBtnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = edtMessage.getText().toString();
                if (text.length() > 0) {
                    // The query type string is passed to commentQuery unchanged.
                    requestCommentQuery("replay_comment", cId, text);
                } else {
                    G.ToastCustomRed(G.thisActivity, "متن نظر وارد نشده است");
                }

            }
        });
        dialogManual.show();
    }
}
