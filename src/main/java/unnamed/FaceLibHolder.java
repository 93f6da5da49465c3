/*
 * Caches one FacelibInterface from FaceLibImpl and records the latest context, which
 * AppUtil.getAppContext prefers over reflection.
 */
package unnamed;

import android.content.Context;

import com.brivono.facelib.impl.FacelibInterface;

public class FaceLibHolder {

    static FacelibInterface facelib = null;
    public static Context appContext;

    public static FacelibInterface getFaceLib(Context context) {
        appContext = context;
        if(facelib == null) {
            facelib = FaceLibImpl.getInstance(context);
        }
        return facelib;
    }
}
