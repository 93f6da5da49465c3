package com.rallerex.android.push.api;

/**
 * Marker shared by the SDK's classes; they read no constant from it.
 */
public interface PushConstants {
}
