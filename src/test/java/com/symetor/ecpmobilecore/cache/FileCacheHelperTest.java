package com.symetor.ecpmobilecore.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileCacheHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filesOfOneNameFromTwoFoldersKeepTheirOwnCopies() throws Exception {
        File a = new File(tmp.newFolder("a"), "note.txt");
        File b = new File(tmp.newFolder("b"), "note.txt");
        Files.write(a.toPath(), "first".getBytes("UTF-8"));
        Files.write(b.toPath(), "second".getBytes("UTF-8"));
        FileCacheHelper cache = FileCacheHelper.getInstance();
        cache.put("a", a);
        cache.put("b", b);
        cache.clear("b");
        assertEquals("first", cache.getString("a"));
    }
}
