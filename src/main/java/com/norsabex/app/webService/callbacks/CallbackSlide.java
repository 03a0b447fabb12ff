/*
 * Serializable holder of a String message and status and a Slide list left null until assigned.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.Slide;

import java.io.Serializable;
import java.util.List;

public class CallbackSlide implements Serializable {
    public String message = "";
    public String status = "";

    public List<Slide> result;

}
