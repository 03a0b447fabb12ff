/*
 * Serializable holder of an int status starting at 0, a message and six share_ strings, each
 * starting empty.
 */
package com.norsabex.app.webService.callbacks;

import java.io.Serializable;

public class CallbackShareSetting implements Serializable {
    public String message = "";
    public int status = 0;
    public String share_app = "";
    public String share_video = "";
    public String share_music = "";
    public String share_image = "";
    public String share_book = "";
    public String share_other = "";
}
