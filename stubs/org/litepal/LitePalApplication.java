package org.litepal;

import android.content.Context;

/**
 * Stand-in for LitePal's LitePalApplication (LitePal is not served by the registries here): holds the
 * application context for the database layer.
 */
public class LitePalApplication {

    static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }
}
