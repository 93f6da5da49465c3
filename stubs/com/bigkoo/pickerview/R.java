package com.bigkoo.pickerview;

/**
 * Stand-in for the R class of the Android-PickerView library (com.bigkoo.pickerview), which no
 * registry serves. The app only reads R.id.left, the header's left button, and that is the app's
 * own id.
 */
public final class R {
    public static final class id {
        public static final int left = com.symetor.ecpmobile.ynt.R.id.left;
    }
}
