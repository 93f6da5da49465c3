package com.symetor.ecpmobile.ecp.utils;

import android.webkit.WebResourceResponse;

import com.symetor.ecpmobilecore.util.EncryptUtil;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * <p>高性能访问图片地址</p>
 * <p>
 * 在多个界面存在相同图片地址的情况下，多次网络请求。 html 出现相同图片地址，图片 进行缓存处理，节省服务器访问次数，也降低用户等待过程。
 * </p>
 */

public class CCBUrlCache {
    private static CCBUrlCache instance = new CCBUrlCache();

    private CCBUrlCache() {
    }

    public static CCBUrlCache getInstance() {
        return instance;
    }

    /**
     * Keys are held weakly and bytes softly, so any lookup may miss or find a cleared reference,
     * and the caller then falls back to disk.
     */
    private WeakHashMap<String, SoftReference<byte[]>> cacheData = new WeakHashMap();

    private boolean cache = true;

    public void setCache(boolean saveCache) {
        this.cache = saveCache;
    }

    public WebResourceResponse getStreamByFile(String url) {
        WebResourceResponse response = null;
        byte[] data = null;
        String name = url.replaceFirst("file://", "");
        if (cacheData.containsKey(name)) {
            SoftReference<byte[]> dd = cacheData.get(name);
            // The reference can exist with its bytes already cleared; data then stays null and the
            // file is read again.
            if (dd != null) {
                data = dd.get();
            }
        }
        if (data == null) {
            data = readFile(name);
            // readFile gives null for a missing file or a directory, and that becomes no response.
            if (data == null) {
                return response;
            } else {
                cacheData.put(name, new SoftReference<>(data));
            }
        }

        if (data != null) {
            // The type comes from the URL's ending, with text/html as the fallback. The match is
            // case-sensitive, so "A.PNG" is served as text/html.
            String mimeType = "text/html";
            if(url.endsWith(".html")){
                mimeType = "text/html";
            }else if(url.endsWith(".css")){
                mimeType = "text/css";
            }else if(url.endsWith(".js")){
                mimeType = "application/javascript";
            }else if(url.endsWith(".png")){
                mimeType = "image/png";
            }else if(url.endsWith(".jpg")){
                mimeType = "image/jpeg";
            }else if(url.endsWith(".jpeg")){
                mimeType = "image/jpeg";
            }else if(url.endsWith(".ico")){
                mimeType = "image/x-icon";
            }else if(url.endsWith(".gif")){
                mimeType = "image/gif";
            }else if(url.endsWith(".doc")){
                mimeType = "application/msword";
            }else if(url.endsWith(".bmp")){
                mimeType = "image/bmp";
            }else if(url.endsWith(".svg")){
                mimeType = "image/svg+xml";
            }else if(url.endsWith(".txt")){
                mimeType = "text/plain";
            }else if(url.endsWith(".woff")){
                mimeType = "application/font-woff";
            }else if(url.endsWith(".ttf")){
                mimeType = "application/font-sfnt";
            }else if(url.endsWith(".eot")){
                mimeType = "application/vnd.ms-font-object";
            }else if(url.endsWith(".zip")){
                mimeType = "application/zip";
            }
            response = new WebResourceResponse(mimeType, "utf-8", new ByteArrayInputStream(data));
        }
        return response;
    }

    public WebResourceResponse getStreamByUrlText(String url) {
        WebResourceResponse response = null;
        if (cache) {
            byte[] data = null;
            // The file name is the MD5 of the full URL, so one image URL used on several pages
            // maps to one file, while a different query string gives a different file.
            String name = EnvironmentHelper.getAppPicDir() + "/" + EncryptUtil.encryptMD5(url);
            if (cacheData.containsKey(name)) {
                SoftReference<byte[]> dd = cacheData.get(name);
                if (dd != null) {
                    data = dd.get();
                }
            }
            if (data == null) {
                data = readFile(name);
                if (data == null) {
                    // On a miss in both memory and disk the URL is downloaded. getPicData itself
                    // puts the bytes into memory and onto disk, so no put is needed here.
                    data = getPicData(url, name);
                } else {
                    cacheData.put(name, new SoftReference<>(data));
                }

            }

            if (data != null) {
                // This mapping differs from getStreamByFile: .js and unknown endings are served as
                // text/html, and .png as image/jpeg.
                String mimeType = "text/html;charset=UTF-8";
                if(url.endsWith(".html")){
                    mimeType = "text/html;charset=UTF-8";
                }else if(url.endsWith(".css")){
                    mimeType = "text/css;charset=UTF-8";
                }else if(url.endsWith(".js")){
                    mimeType = "text/html;charset=UTF-8";
                }else if(url.endsWith(".png")){
                    mimeType = "image/jpeg";
                }else if(url.endsWith(".jpg")){
                    mimeType = "image/jpeg";
                }
                response = new WebResourceResponse(mimeType, "utf-8", new ByteArrayInputStream(data));
            }
        }
        return response;
    }

    /**
     * Same lookup as getStreamByUrlText, but every hit is served as image/jpeg whatever the URL
     * ends with.
     */
    public WebResourceResponse getStreambyUrlwithPic(String url) {
        WebResourceResponse response = null;
        if (cache) {
            byte[] data = null;
            String name = EnvironmentHelper.getAppPicDir() + "/" + EncryptUtil.encryptMD5(url);
            if (cacheData.containsKey(name)) {
                SoftReference<byte[]> dd = cacheData.get(name);
                if (dd != null) {
                    data = dd.get();
                }
            }
            if (data == null) {
                data = readFile(name);
                if (data == null) {
                    data = getPicData(url, name);
                } else {
                    cacheData.put(name, new SoftReference<>(data));
                }

            }

            if (data != null) {
                response = new WebResourceResponse("image/jpeg", "utf-8", new ByteArrayInputStream(data));
            }
        }
        return response;
    }


    private byte[] readFile(String path) {
        // Returns null for a missing path, a directory or a read error. bs is only set after the
        // loop, so a failure partway through drops the partial bytes.
        byte[] bs = null;
        File f = new File(path);
        if (f.exists() && !f.isDirectory()) {

            // Touching the modified time on every read marks the file as recently used, and
            // checkFile's age test relies on this to keep files still in use.
            f.setLastModified(System.currentTimeMillis());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            FileInputStream is = null;
            try {
                is = new FileInputStream(f);
                int len;
                while ((len = is.read(buff)) > 0) {
                    bos.write(buff, 0, len);
                }
                bs = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bs;
    }

    /**
     * 根据缓存 文件过期情况，异步清理过期文件
     */
    public void checkFile(final boolean needClear) {
        // Runs on a new thread so the caller does not wait for the directory listing and deletes.
        new Thread() {
            private List<String> delteFiles = new ArrayList<String>();

            @Override
            public void run() {
                File picFiles = EnvironmentHelper.getAppPicDir();
                File[] files = picFiles.listFiles();
                long current = System.currentTimeMillis();
                // The limit is 86,400,000 ms, one day. With needClear it is 1 ms, so any file last
                // touched more than 1 ms ago is removed.
                long tt = (24 * 60 * 60 * 1000);
                if (needClear) {
                    tt = 1;
                }
                // listFiles gives null when the directory is missing or cannot be read, and then
                // nothing is deleted.
                if (files != null) {
                    for (File f : files) {
                        long l = current - f.lastModified();
                        if (l > tt) {
                            delteFiles.add(f.getAbsolutePath());
                        }
                    }
                    // Paths are collected first and deleted in a second pass, and the exists check
                    // skips files that have gone in between.
                    for (String f : delteFiles) {
                        File file = new File(f);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }.start();

    }

    //获取图片
    private byte[] getPicData(String url, String newPath) {
        InputStream is;
        byte[] bs = null;
        try {
            // The request blocks the calling thread for up to 15 s to connect and 60 s between
            // reads.
            HttpGet get = new HttpGet(url);
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 status yields data. Any other status returns null and writes nothing, so
            // the next request tries the network again.
            if (statusCode == HttpStatus.SC_OK) {
                is = response.getEntity().getContent();
                byte[] buff = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                while ((len = is.read(buff)) > 0) {
                    bos.write(buff, 0, len);
                }
                bs = bos.toByteArray();
                // The bytes go into memory before the file is written. If the write then fails,
                // the catch returns null while the memory entry remains.
                cacheData.put(newPath, new SoftReference<>(bs));
                File filePath = new File(newPath);
                if (filePath.exists()) {
                    // Any existing file is deleted and then written with append off, so the new
                    // bytes replace its whole content.
                    filePath.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(filePath, false);
                fileOutputStream.write(bs);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in the request, the read or the write returns null, and the calling method
            // then returns no response.
            bs = null;
        }
        return bs;
    }


}
