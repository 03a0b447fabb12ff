package com.norsabex.app.model;

import java.io.Serializable;

/** A slide; the app reads none of its fields. */
public class Slide implements Serializable {
}
