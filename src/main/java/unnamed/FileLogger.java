/*
 * Appends timestamped log lines to a file on external storage and mirrors them to logcat, all
 * gated by the static enabled flag. The constructor recreates the file and writes a header with
 * app version, device model and Android release; log formats a line with a level letter and tag,
 * writeLine prefixes the timestamp and flushes, and close releases the writer and stream. I/O
 * errors are swallowed rather than passed to callers.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileLogger {

    public static boolean enabled = false;

    private BufferedWriter logWriter;
    private FileOutputStream logStream;
    private String filterTag;

    public FileLogger(String fileName) {
        // The file lives in a tdrLog folder at the external storage root.
        this(new File(Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "tdrLog" + File.separatorChar + fileName));
    }

    public FileLogger(File file) {

        // When disabled at construction, logWriter stays null and every later write is a no-op
        // even if enabled is switched on afterwards.
        if (!enabled)
            return;
        
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // An existing file is deleted first, so each logger starts a fresh file despite the
            // append-mode stream.
            if (file.exists()) {
                file.delete();
            }

            logStream = new FileOutputStream(file, true);
            logWriter = new BufferedWriter(new OutputStreamWriter(logStream));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            String version = getAppVersion(AppUtil.getAppContext());
            
            StringBuilder sb =new StringBuilder();
			// The millisecond suffix is not zero-padded, e.g. 5 ms is appended as ".5".
			String date =new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).format(new java.util.Date());
			long ss = System.currentTimeMillis();
			sb.append(date).append(".").append(ss%1000);

			Log.i("TDRVERSION", version);
			logWriter.append("[" + sb.toString() + "]" + "[I]" + "[VERSION]" + version + "\n");
			logWriter.append("[" + sb.toString() + "]" + "[I]" + "[MODEL]" + Build.MODEL + "\n");
			logWriter.append("[" + sb.toString() + "]" + "[I]" + "[ANDROID]" + Build.VERSION.RELEASE + "\n");
			
			
			logWriter.flush();

        } catch (Exception e) {
        }
    }

    public void writeLine(String line) {
        
        if (!enabled)
            return;
        
        try {
            if (logWriter == null)
                return;

            StringBuilder sb =new StringBuilder();
			String date =new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).format(new java.util.Date());
			long ss = System.currentTimeMillis();
			sb.append(date).append(".").append(ss%1000);
			logWriter.append("[" + sb.toString() + "]" + line + "\n");
            
            logWriter.flush();

        } catch (Exception e) {
        }
    }

    public void log(int priority, String tag, String msg) {

        if (filterTag != null && !filterTag.equals(tag))
            return;

        // Logcat output happens only while enabled; writeLine repeats its own enabled check.
        if (enabled)
            Log.println(priority, tag, msg);

        // E.g. priority Log.WARN, tag "Cam" and msg "x" write "[W][Cam] x" after the timestamp.
        writeLine(String.format("[%s][%s] %s", levelToString(priority), tag, msg));
    }

    public void close() {

        if (!enabled)
            return;
        
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (Exception e) {
            }
        }

        if (logStream != null) {
            try {
                logStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Unknown priorities fall back to "I".
     */
    static String levelToString(int level) {

        String levelStr;

        switch (level) {
            case Log.ASSERT:
                levelStr = "A"; break;
            case Log.WARN:
                levelStr = "W"; break;
            case Log.ERROR:
                levelStr = "E"; break;
            case Log.INFO:
                levelStr = "I"; break;
            case Log.DEBUG:
                levelStr = "D"; break;
            case Log.VERBOSE:
                levelStr = "V"; break;
            default:
                levelStr = "I"; break;
        }

        return levelStr;
    }
    
	/**
	 * Returns an empty string when the package info lookup fails.
	 */
	public static String getAppVersion(Context contex) {
		String versionName = "";
		try {
			versionName = contex.getPackageManager().getPackageInfo(contex.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
