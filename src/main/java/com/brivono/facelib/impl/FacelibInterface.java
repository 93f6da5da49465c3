package com.brivono.facelib.impl;

import android.content.Context;

/**
 * Face liveness module: set up, then run one check whose result comes back through a callback.
 */
public interface FacelibInterface {

    void setDebug(boolean debug);

    void initLiveness(int polyLength, int level);

    void startLivenessAsync(Context context, String actions, FaceCallback<faceInfo[]> callback);

    /**
     * errCode 0 means the check passed and result holds the captured faces.
     */
    interface FaceCallback<T> {
        void onResult(int errCode, T result);
    }

    /**
     * One captured face: the frame as JPEG bytes.
     */
    class faceInfo {
        public byte[] img;
    }
}
