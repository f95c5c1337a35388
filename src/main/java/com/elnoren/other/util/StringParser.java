package com.elnoren.other.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses "key=value&key=value" strings (book certificates, binding info).
 */
public class StringParser {

    private final Map<String, String> params = new HashMap<String, String>();

    public void parser(String text) {
        params.clear();
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    /** @return the value of key, or null when absent */
    public String getParameter(String key) {
        return params.get(key);
    }
}
