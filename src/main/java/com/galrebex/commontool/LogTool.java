/*
 * Writes info-level Android log lines under a configurable tag, but only while the static onOff
 * switch is true; it defaults to false, so nothing is logged until a caller turns it on.
 */
package com.galrebex.commontool;

import android.util.Log;

public class LogTool
{
    public static String logTag = "verify app";
    public static boolean onOff = false;

    public static void setLogTag( String t )
    {
        logTag = t;
    }

    public static void ilog( String description, String text )
    {
        if( onOrOff() )
            Log.i( logTag, description + ": " + text );
    }

    public static void ilog( String text )
    {
        if( onOrOff() )
            Log.i( logTag, text );
    }

    public static boolean onOrOff()
    {
        return onOff;
    }
}
