/*
 * Returns the current local time as a 17-digit stamp of year through milliseconds, or epoch
 * milliseconds as a decimal string.
 */
package com.galrebex.commontool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTool
{
    public static String yyyyMMddHHmmssSSS()
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return f.format(new Date());
    }

    public static String currentMillis()
    {
        return String.valueOf(System.currentTimeMillis());
    }
}
