/*
 * Serializable holder with public fields only: an int status and a message, space and count
 * figures kept as strings, a folder list, an avatar, an int not_count and two more strings.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.Folder;

import java.io.Serializable;
import java.util.List;

public class CallbackDashbord implements Serializable {
    public int status = 0;
    public String message = "";

    /**
     * Each space figure is split into a value string and a separate unit string, so both must be
     * read together.
     */
    public String space_usage = "";
    public String space_usage_unit = "";
    public String space_free = "";
    public String space_free_unit = "";

    public String count_view = "";
    public String count_dl = "";
    public String count_upload = "";
    public String count_sale = "";
    public String count_following = "";
    public String count_comment = "";
    public String count_dislike = "";
    public String count_like = "";
    public String count_comment_noread = "";

    public String folder_count = "";
    /**
     * Has no initializer, so it stays null until set, unlike the string fields that start empty.
     */
    public List<Folder> folder_list;

    public String avatar = "";
    public int not_count = 0;

    public String max_upload = "";
    public String today = "";
}
