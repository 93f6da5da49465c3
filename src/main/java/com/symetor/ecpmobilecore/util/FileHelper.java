/*
 * Static file-system helpers that copy, delete, measure, list, read, write, rename, zip and unzip
 * files and directories, and map content Uris to file paths. The recursive methods (copyFiles,
 * deleteFile, sizeOf, getFiles, zipEntry) walk directory trees depth-first through listFiles.
 * Stream-to-stream copying in copyFile, zipEntry and unzipFiles goes through copyStream. Most
 * methods report failure as false or null and print the IOException instead of throwing it.
 * Streams are closed in finally blocks through IOUtil.closeStream, and several writers create
 * missing parent directories through makeParentDirs first.
 */
package com.symetor.ecpmobilecore.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.symetor.ecpmobilecore.io.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件操作工具类
 */
public class FileHelper {

    /**
     * Size of the chunk copyStream reads and writes at a time.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * 拷贝单个文件，目标目录不存在时创建
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        // A directory or a missing path returns false; copyFiles handles directories.
        if (!src.isFile()) {
            return false;
        }
        File dest = new File(destPath);
        makeParentDirs(dest);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing destination file is overwritten.
            out = new FileOutputStream(dest);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.closeStream(in);
            IOUtil.closeStream(out);
        }
    }

    /**
     * 拷贝文件或整个目录
     */
    public static boolean copyFiles(String srcPath, String destPath) {
        File src = new File(srcPath);
        // A file is copied directly. A directory is recreated at destPath and each child is copied
        // into it recursively; for example, copying src to dst turns src/a/b.txt into dst/a/b.txt.
        if (src.isFile()) {
            return copyFile(srcPath, destPath);
        }
        if (!src.isDirectory()) {
            return false;
        }
        File dest = new File(destPath);
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                // The first child that fails stops the copy and returns false; whatever was
                // already copied stays in place.
                if (!copyFiles(child.getAbsolutePath(), new File(dest, child.getName()).getAbsolutePath())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True if the directory already exists or was created. A plain file at the path gives
        // false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 删除文件或目录（含子文件）
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first because File.delete fails on a non-empty directory. Their
        // results are not checked, so the return value says only whether the top file or directory
        // itself was removed.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 文件大小，目录为其下所有文件大小之和
     */
    public static long getFileSize(String path) {
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        // A missing path is neither a file nor a directory that can be listed, so it counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * 收集目录下的文件和子目录（递归）
     */
    public static List<File> getFiles(String path, ArrayList<File> list) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                // Files and directories are both added, each directory before its contents. The
                // caller's list is filled in place and also returned.
                list.add(child);
                if (child.isDirectory()) {
                    getFiles(child.getAbsolutePath(), list);
                }
            }
        }
        return list;
    }

    /**
     * Uri 转本地文件路径
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris are decoded by authority. Their ids have a type or volume before the
        // colon, for example "primary:DCIM/a.jpg" or "image:42".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external
                // storage directory plus /DCIM/a.jpg. Other volumes give null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + File.separator + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // Download document ids are parsed as numbers; an id that is not numeric gives
                    // null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                Uri contentUri = null;
                // The type before the colon picks the MediaStore table, and the part after it is
                // matched against that table's _ID.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null) {
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
            }
            // Document Uris of other authorities, or ones that match no branch above, give null.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Any other content Uri is queried directly for its DATA column.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row's DATA value is returned. A null cursor, an empty result or
                // any exception ends in null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 读取整个文件，失败返回 null
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The array is sized from file.length() before reading. The loop repeats because one
            // read may return fewer bytes than asked, and it stops at end of stream.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.closeStream(in);
        }
    }

    /**
     * 字节写入 dir 目录下的 name 文件
     */
    public static boolean bytes2File(String dir, String name, byte[] data) {
        File folder = new File(dir);
        // The directory is created if it is missing; an existing file with that name is
        // overwritten.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.closeStream(out);
        }
    }

    /**
     * 重命名/移动文件；newPath 不含路径分隔符时在原目录下改名
     */
    public static boolean renameFile(String srcPath, String newPath) {
        if (srcPath == null || newPath == null) {
            return false;
        }
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        // Example: renameFile("/d/a.txt", "b.txt") gives /d/b.txt, while "/e/b.txt" moves the file
        // into /e.
        File dest = newPath.contains(File.separator) ? new File(newPath) : new File(src.getParentFile(), newPath);
        makeParentDirs(dest);
        if (src.renameTo(dest)) {
            return true;
        }
        // renameTo fails across file systems: copy, then delete the source
        if (copyFiles(src.getAbsolutePath(), dest.getAbsolutePath())) {
            deleteFile(src);
            return true;
        }
        return false;
    }

    /**
     * 压缩文件或目录（目录压缩其下内容）到 zipPath
     */
    public static boolean zipFiles(String srcPath, String zipPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        File zip = new File(zipPath);
        makeParentDirs(zip);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            // For a directory only its contents are added, so entry names start at the child
            // names. For example, dir/x/y.txt becomes the entries "x/" and "x/y.txt".
            if (src.isDirectory()) {
                File[] children = src.listFiles();
                if (children != null) {
                    for (File child : children) {
                        zipEntry(out, child, child.getName());
                    }
                }
            } else {
                zipEntry(out, src, src.getName());
            }
            // finish writes the zip's central directory, which the archive needs in order to be
            // read.
            out.finish();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.closeStream(out);
        }
    }

    private static void zipEntry(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // A directory gets its own entry ending in "/", so empty directories are kept; its
            // children are then added under that prefix.
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipEntry(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            copyStream(in, out);
        } finally {
            IOUtil.closeStream(in);
        }
        out.closeEntry();
    }

    /**
     * 解压 zipPath 到 outDir
     */
    public static boolean unzipFiles(String zipPath, String outDir) {
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return false;
        }
        ZipInputStream in = null;
        try {
            File root = new File(outDir);
            root.mkdirs();
            // Every target must start with the canonical root plus a separator. The trailing
            // separator stops a sibling such as outDir2 from passing as inside outDir.
            String rootPath = root.getCanonicalPath() + File.separator;
            in = new ZipInputStream(new FileInputStream(zip));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // An entry is unpacked only inside outDir.
                if (!(target.getCanonicalPath() + File.separator).startsWith(rootPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    // A directory entry only creates the directory.
                    target.mkdirs();
                    continue;
                }
                makeParentDirs(target);
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream signals end of stream at the end of each entry, so copyStream
                    // copies just the current entry and the zip stream stays open for the next
                    // one.
                    copyStream(in, out);
                } finally {
                    IOUtil.closeStream(out);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.closeStream(in);
        }
    }

    private static void makeParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        // Copies until read returns -1; neither stream is closed or flushed here.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
