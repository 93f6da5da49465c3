/*
 * Gives the install a stable identifier. In each process, the first call reads it from a file in
 * the files directory, or makes and writes one if the file is missing, then caches it in a static
 * field. read and write also serve UserConnectUtil for its small text files. The constructor sets
 * appContext, so one must be built before anything reads that field.
 */
package com.rallerex.push.tool;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The device token of this install: 32 hex characters made once and kept in the app's files
 * directory, so the main process and the :push process read the same value.
 */
public class DeviceUUID {
    private static final String TAG = "DeviceUUID";
    private static final String FILE_NAME = "rallerex_device_uuid";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Shared by all instances in the process; volatile so the unlocked fast path sees a value that
     * is fully set.
     */
    private static volatile String cached;
    static volatile Context appContext;

    private final Context context;

    public DeviceUUID(Context context) {
        // Uses the application context when there is one, so the static appContext does not hold
        // on to a short-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext = this.context;
    }

    public String getMyUUID() {
        String uuid = cached;
        if (uuid != null) {
            return uuid;
        }
        // The check is repeated under the lock so that only one thread per process makes and
        // writes a value.
        synchronized (DeviceUUID.class) {
            if (cached == null) {
                File file = new File(context.getFilesDir(), FILE_NAME);
                uuid = read(file);
                if (uuid == null) {
                    // Removing the dashes from a random UUID leaves 32 hex characters.
                    uuid = UUID.randomUUID().toString().replace("-", "");
                    write(file, uuid);
                    // Another process may have written first; its value wins.
                    String stored = read(file);
                    if (stored != null) {
                        uuid = stored;
                    }
                }
                cached = uuid;
            }
            return cached;
        }
    }

    static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop is needed because read may return
            // fewer bytes, and it stops early at end of stream.
            byte[] buf = new byte[(int) file.length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            String text = new String(buf, 0, n, UTF_8).trim();
            // A file that is empty or holds only whitespace counts as missing, which makes
            // getMyUUID generate a new value.
            return text.isEmpty() ? null : text;
        } catch (IOException e) {
            Log.e(TAG, ">> read() " + file, e);
            return null;
        }
    }

    /**
     * Writes to a temporary file and renames it, so a reader never sees half a value.
     */
    static boolean write(File file, String text) {
        // Putting the pid in the temporary name keeps two processes that write at once from
        // sharing one temporary file.
        File tmp = new File(file.getPath() + "." + android.os.Process.myPid() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(text.getBytes(UTF_8));
            // sync puts the bytes on disk before the rename, so the final name never points to an
            // unwritten file.
            out.getFD().sync();
        } catch (IOException e) {
            Log.e(TAG, ">> write() " + file, e);
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }
}
