package org.dorsarel;

import android.content.Context;

/**
 * Holds the application context for the database layer.
 */
public class LitePalApplication {

    static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }
}
