package com.rallerex.push.tool;

import android.content.Context;

import com.rallerex.android.push.util.Utility;

public class StringUtils {

    /**
     * The application meta-data value of the key, or null when absent.
     */
    public static String readAppMetaData(Context context, String key) {
        return Utility.getMetaDataString(context, key);
    }
}
