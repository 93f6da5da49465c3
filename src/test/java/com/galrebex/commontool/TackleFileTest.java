/*
 * Checks that TackleFile, given the app's cache folder and a file name, writes text through
 * overwriteFile into exactly that file.
 */
package com.galrebex.commontool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TackleFileTest {

    @Test
    public void overwriteWritesTheFileInTheFolderSet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TackleFile tf = new TackleFile(context);
        tf.setFilePath(context.getCacheDir().getAbsolutePath());
        tf.setFileName("elements");
        // openFile and then createFile are both called before overwriteFile; the test follows that
        // set-up order.
        tf.openFile();
        tf.createFile();
        assertTrue(tf.overwriteFile("13800000000|C001"));
        // Reads back the file at the folder and name set above, so a write to another place, or
        // with any extra bytes, fails the equality check.
        assertEquals("13800000000|C001", new String(Files.readAllBytes(new File(context.getCacheDir(), "elements").toPath())));
    }
}
