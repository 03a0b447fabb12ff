/*
 * Serializable holder of seven strings, all starting empty: message, status and five file or url
 * fields.
 */
package com.norsabex.app.webService.callbacks;

import java.io.Serializable;

public class CallbackUpload implements Serializable {
    public String message = "";
    public String status = "";

    public String file_id = "";
    public String url = "";
    public String url_short = "";
    public String file_name = "";
    public String file_type = "";
}
