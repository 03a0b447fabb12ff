package com.norsabex.app.model;

import java.io.Serializable;

/** A news item; the app reads none of its fields. */
public class NewsItem implements Serializable {
}
