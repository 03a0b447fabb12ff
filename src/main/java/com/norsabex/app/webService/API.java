package com.norsabex.app.webService;

import com.norsabex.app.webService.callbacks.*;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.*;

/**
 * The web service's calls. Plain calls are form posts; token is the session (CallbackLogin.user)
 * and serial identifies the device.
 */
public interface API {

    /** Logs in with a user name or mobile and a password. */
    @FormUrlEncoded @POST("login")
    Call<CallbackLogin> sendLogin(@Field("user") String user, @Field("password") String password, @Field("serial") String serial);

    /** Starts a registration: checks the captcha and sends an SMS code to the mobile. */
    @FormUrlEncoded @POST("registerNumber")
    Call<CallbackRegisterNumber> registerNumber(@Field("mobile") String mobile, @Field("captcha") String captcha, @Field("serial") String serial);

    /** Checks the SMS code sent to the mobile. */
    @FormUrlEncoded @POST("registerVerify")
    Call<CallbackVerify> registerVerify(@Field("mobile") String mobile, @Field("code") String code, @Field("serial") String serial);

    /** Creates the account; CallbackRegister.user is the new session. */
    @FormUrlEncoded @POST("registerComplete")
    Call<CallbackRegister> registerComplete(@Field("mobile") String mobile, @Field("code") String code, @Field("name") String name, @Field("username") String username, @Field("email") String email, @Field("password1") String password1, @Field("password2") String password2, @Field("serial") String serial);

    /** Sends a recovery code by SMS or e-mail (type) to data; answers rkey. */
    @FormUrlEncoded @POST("forget")
    Call<CallbackForget> forget(@Field("type") String type, @Field("data") String data, @Field("serial") String serial);

    /** Sets a new password with the recovery code and rkey. */
    @FormUrlEncoded @POST("forgetSave")
    Call<CallbackForget> forgetSave(@Field("type") String type, @Field("data") String data, @Field("password") String password, @Field("code") String code, @Field("reset_key") String resetKey, @Field("serial") String serial);

    /** Session check, push id and the latest app version. */
    @FormUrlEncoded @POST("status")
    Call<CallbackStatus> getStatus(@Field("token") String token, @Field("serial") String serial, @Field("noti_key") String notiKey, @Field("version") String version);

    /** Dashboard figures and the root folders. */
    @FormUrlEncoded @POST("dashboard")
    Call<CallbackDashbord> getDashbord(@Field("token") String token, @Field("serial") String serial);

    /** A folder's title and sub-folders. */
    @FormUrlEncoded @POST("folder")
    Call<CallbackFolder> getFolder(@Field("id") int id, @Field("parent") int parent, @Field("token") String token, @Field("serial") String serial);

    /** Creates a folder under parent. */
    @FormUrlEncoded @POST("newFolder")
    Call<CallbackVerify> newFolder(@Field("name") String name, @Field("parent") int parent, @Field("token") String token, @Field("serial") String serial);

    /** Deletes a folder. */
    @FormUrlEncoded @POST("removeFolder")
    Call<CallbackVerify> removeFolder(@Field("id") int id, @Field("token") String token, @Field("serial") String serial);

    /** Uploads a file (part "file") into a folder. */
    @Multipart @POST("uploadFile")
    Call<CallbackUpload> uploadFile(@Part MultipartBody.Part file, @Part("folder") int folder, @Part("token") String token, @Part("serial") String serial);

    /** Saves an uploaded file's details. */
    @FormUrlEncoded @POST("saveFile")
    Call<CallbackVerify> saveEditFile(@Field("token") String token, @Field("serial") String serial, @Field("id") String id, @Field("alias") String alias, @Field("title") String title, @Field("description") String description, @Field("tag") String tag, @Field("water_mark") boolean waterMark, @Field("social") boolean social, @Field("is_public") boolean isPublic, @Field("password_st") boolean passwordSt, @Field("password_value") String passwordValue);

    /** A page of the user's files in a folder. */
    @FormUrlEncoded @POST("files")
    Call<CallbackFiles> getFiles(@Field("token") String token, @Field("serial") String serial, @Field("page") int page, @Field("parent") int parent);

    /** A page of the user's shared files. */
    @FormUrlEncoded @POST("filesShare")
    Call<CallbackFiles> getFilesShare(@Field("token") String token, @Field("serial") String serial, @Field("page") int page, @Field("id") int id);

    /** An action (type) on a file: remove, password, share and so on. */
    @FormUrlEncoded @POST("fileQuery")
    Call<CallbackVerify> fileQuery(@Field("type") String type, @Field("id") int id, @Field("value") String value, @Field("token") String token, @Field("serial") String serial);

    /** Comments on the user's files. */
    @FormUrlEncoded @POST("comments")
    Call<CallbackComment> getComments(@Field("token") String token, @Field("serial") String serial);

    /** An action (type) on a comment: remove, active, edit_comment, replay_comment; also Space's payment. */
    @FormUrlEncoded @POST("commentQuery")
    Call<CallbackVerify> commentQuery(@Field("type") String type, @Field("id") int id, @Field("value") String value, @Field("token") String token, @Field("serial") String serial);

    /** The user's support tickets. */
    @FormUrlEncoded @POST("supports")
    Call<CallbackSupport> getSupports(@Field("token") String token, @Field("serial") String serial);

    /** A ticket's messages and answers. */
    @FormUrlEncoded @POST("supportAnswers")
    Call<CallbackSupport> getSupportAnswer(@Field("id") int id, @Field("token") String token, @Field("serial") String serial);

    /** Adds the user's message to a ticket. */
    @FormUrlEncoded @POST("submitAnswer")
    Call<CallbackVerify> submitAnswer(@Field("id") int id, @Field("message") String message, @Field("token") String token, @Field("serial") String serial);

    /** Opens a new ticket. */
    @FormUrlEncoded @POST("newSupport")
    Call<CallbackVerify> sendSupport(@Field("option") String option, @Field("title") String title, @Field("name") String name, @Field("email") String email, @Field("mobile") String mobile, @Field("message") String message, @Field("token") String token, @Field("serial") String serial);

    /** Deletes a ticket. */
    @FormUrlEncoded @POST("removeSupport")
    Call<CallbackVerify> removeSupport(@Field("id") int id, @Field("token") String token, @Field("serial") String serial);

    /** Account settings. */
    @FormUrlEncoded @POST("setting")
    Call<CallbackSetting> getSetting(@Field("token") String token, @Field("serial") String serial);

    /** Saves account settings (flags are 0/1). */
    @FormUrlEncoded @POST("saveSetting")
    Call<CallbackVerify> saveSetting(@Field("token") String token, @Field("serial") String serial, @Field("name") String name, @Field("email") String email, @Field("index") int index, @Field("commenting") int commenting, @Field("email_sub") int emailSub, @Field("alert_news_latter") int alertNewsLatter, @Field("new_comment") int newComment);

    /** Changes the password. */
    @FormUrlEncoded @POST("savePassword")
    Call<CallbackVerify> savePassword(@Field("token") String token, @Field("serial") String serial, @Field("password") String password, @Field("new_password") String newPassword, @Field("re_password") String rePassword);

    /** Profile settings. */
    @FormUrlEncoded @POST("profile")
    Call<CallbackProfile> getProfileSetting(@Field("token") String token, @Field("serial") String serial);

    /** Saves profile settings (flags are 0/1). */
    @FormUrlEncoded @POST("saveProfile")
    Call<CallbackVerify> saveProfileSetting(@Field("token") String token, @Field("serial") String serial, @Field("website") String website, @Field("biography") String biography, @Field("show_profile") int showProfile, @Field("favorits") int favorits, @Field("tabadol") int tabadol);

    /** Uploads the avatar (part "file"); other is its URL. */
    @Multipart @POST("uploadProfile")
    Call<CallbackVerify> uploadPrfole(@Part MultipartBody.Part file, @Part("token") String token, @Part("serial") String serial);

    /** Share settings. */
    @FormUrlEncoded @POST("shareSetting")
    Call<CallbackShareSetting> getShareSetting(@Field("token") String token, @Field("serial") String serial);

    /** Saves share settings (flags are 0/1). */
    @FormUrlEncoded @POST("saveShareSetting")
    Call<CallbackVerify> saveShareSetting(@Field("token") String token, @Field("serial") String serial, @Field("share_app") int app, @Field("share_video") int video, @Field("share_music") int music, @Field("share_image") int image, @Field("share_book") int book, @Field("share_other") int other);

    /** A text page by name (about, ruls...). */
    @FormUrlEncoded @POST("page")
    Call<CallbackPage> getPage(@Field("name") String name, @Field("token") String token, @Field("serial") String serial);

    /** Storage packages for sale. */
    @FormUrlEncoded @POST("pakages")
    Call<CallbackSpace> getPakages(@Field("token") String token, @Field("serial") String serial);
}
