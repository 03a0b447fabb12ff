package com.norsabex.app.model;

import java.io.Serializable;

/** The login answer's result; the app reads none of its fields. */
public class Login implements Serializable {
}
