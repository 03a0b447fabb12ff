package com.norsabex.app.utils;

/**
 * Formats a PersianDate by a pattern: Y is the four-digit year, m the two-digit month, d the
 * two-digit day; other characters are copied. Digits are Latin whatever the locale.
 */
public class PersianDateFormat {

    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate date) {
        StringBuilder out = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == 'Y') out.append(date.year);
            else if (c == 'm') out.append(date.month < 10 ? "0" : "").append(date.month);
            else if (c == 'd') out.append(date.day < 10 ? "0" : "").append(date.day);
            else out.append(c);
        }
        return out.toString();
    }
}
