package com.symetor.ecpmobilecore.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File makeTree() throws Exception {
        File src = tmp.newFolder("src");
        assertTrue(FileHelper.bytes2File(src.getPath(), "a.txt", "hello".getBytes("UTF-8")));
        assertTrue(FileHelper.bytes2File(src.getPath() + "/sub", "b.bin", new byte[]{1, 2, 3}));
        return src;
    }

    private static void assertTree(File dir) throws Exception {
        assertArrayEquals("hello".getBytes("UTF-8"), FileHelper.readFile(new File(dir, "a.txt").getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, FileHelper.readFile(new File(dir, "sub/b.bin").getPath()));
    }

    // CMDzipFile / CMDunzipFile / CMDupdateZipResource: a directory survives zip and unzip
    @Test
    public void zipThenUnzipRestoresTree() throws Exception {
        File src = makeTree();
        String zip = tmp.getRoot() + "/out/pack.zip";
        assertTrue(FileHelper.zipFiles(src.getPath(), zip));
        File out = new File(tmp.getRoot(), "unzipped");
        assertTrue(FileHelper.unzipFiles(zip, out.getPath()));
        assertTree(out);
    }

    // CMDcopyFile (directories), CMDmoveFile / CMDrenameFile, CMDdeleteFile, CMDgetFileSize
    @Test
    public void copyRenameSizeAndDelete() throws Exception {
        File src = makeTree();
        File copy = new File(tmp.getRoot(), "copy");
        assertTrue(FileHelper.copyFiles(src.getPath(), copy.getPath()));
        assertTree(copy);
        assertEquals(8, FileHelper.getFileSize(copy.getPath()));

        assertTrue(FileHelper.renameFile(copy + "/a.txt", "c.txt"));
        assertTrue(FileHelper.isExist(copy + "/c.txt"));
        assertTrue(FileHelper.renameFile(copy + "/c.txt", tmp.getRoot() + "/moved/c.txt"));
        assertTrue(FileHelper.isExist(tmp.getRoot() + "/moved/c.txt"));

        assertTrue(FileHelper.deleteFile(copy));
        assertFalse(copy.exists());
        assertFalse(FileHelper.copyFile(copy + "/gone.txt", tmp.getRoot() + "/x.txt"));
    }
}
