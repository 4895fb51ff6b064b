/*
 * Helpers that append query parameters to a URI.
 */
package com.galvotor.util;

import android.net.Uri;

import java.util.Map;

public class UriUtils {
    public static Uri appendParameter(Uri uri, String name, Object value) {
        // String.valueOf renders a null value as "null" and a Long such as 7 as "7".
        return uri.buildUpon().appendQueryParameter(name, String.valueOf(value)).build();
    }

    public static Uri appendParameters(Uri uri, Map<String, Object> params) {
        // Parameters are appended in the map's iteration order, and a name already present gains a
        // second value.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            uri = appendParameter(uri, param.getKey(), param.getValue());
        }
        return uri;
    }
}
