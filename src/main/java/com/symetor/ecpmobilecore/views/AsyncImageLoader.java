/*
 * Process-wide singleton that turns an image reference into a Drawable by checking a
 * soft-reference memory cache, then a local file or an on-disk copy named by the MD5 of the url,
 * and only then downloading over HTTP on a pool thread. Each result is posted to a main-looper
 * Handler. The Handler either passes it to every registered listener (requests without a view) or
 * sets it on each bound ImageView whose latest url matches. mUrls holds network urls whose
 * download has started, so repeated requests skip a second fetch, and only a failed download
 * removes its url. start must have built the pool and Handler before a load does anything; after
 * shutdown, loads are dropped until start runs again.
 */
package com.symetor.ecpmobilecore.views;

import com.symetor.ecpmobile.ecp.app.ServerSetting;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.symetor.ecpmobilecore.BaseApplication;
import com.symetor.ecpmobilecore.io.IOUtil;
import com.symetor.ecpmobilecore.log.DefalutLogger;
import com.symetor.ecpmobilecore.util.BitmapHelper;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.symetor.ecpmobilecore.util.EncryptUtil;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步图片加载类，支持http和文件
 */
public class AsyncImageLoader {

    //核心线程数为CPU核数+1，最大线程数为CPU核数*2+1
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;
    /**
     * Because this queue is unbounded, the executor queues extra tasks rather than starting
     * threads past the core count.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Built when the class loads, and the constructor calls start, so getInstance always returns a
     * loader with a running pool unless shutdown was called.
     */
    private static final AsyncImageLoader mInstance = new AsyncImageLoader();

    // Written by the pool threads at once, so a concurrent map.
    private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

    /**
     * Null after shutdown; newDownLoadFuture checks it and drops requests while it is null.
     */
    private ExecutorService mPool;
    private Handler mHandler;
    /**
     * Network urls whose download has started; a task that finds its url here neither downloads
     * nor posts anything.
     */
    private Vector<String> mUrls = new Vector<String>();
    /**
     * Each listener receives every view-less result whatever its url, so a listener must filter by
     * url itself.
     */
    private List<AsyncImageListener> mListeners = new ArrayList<AsyncImageListener>();
    /**
     * Maps each bound view to the last url requested for it, so a late result for an older url
     * does not overwrite a newer request.
     */
    private HashMap<ImageView, String> mImageViews = new HashMap<ImageView, String>(5);

    private static final int MSG_IMAGE_LOADED = 2;

    //避免直接创建实例
    private AsyncImageLoader() {
        start();
    }

    /**
     * 描述：初始化线程池
     */
    public void start() {

        // Calling start on a running loader changes nothing; after shutdown has nulled the pool,
        // it builds a fresh pool and Handler.
        if (mPool == null) {
            mPool = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE,
                    TimeUnit.SECONDS,
                    sPoolWorkQueue,
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r);
                            // Priority 4 is just below Thread.NORM_PRIORITY (5), so decoding and
                            // downloading yield to the UI thread.
                            t.setPriority(4);
                            return t;
                        }
                    });

            // Bound to the main looper, so listener callbacks and setImageDrawable always run on
            // the UI thread.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_IMAGE_LOADED && msg.obj instanceof AsyncImageBean) {
                        AsyncImageBean bean = ((AsyncImageBean) msg.obj);
                        // A null view means the request came from loadWithListener.
                        if (bean.getView() == null) {
                            noticeListeners(bean.getUrl(), bean.getDrawable());
                        } else {
                            //不是最后一次请求的url 不要设置图片
                            // Every view bound to this url takes the image, also one whose own task
                            // found this download already running and posted nothing.
                            for (ImageView view : mImageViews.keySet()) {
                                // A null drawable (failed download) leaves each bound view as it
                                // was.
                                if (bean.getDrawable() != null && bean.getUrl().equals(mImageViews.get(view))) {
                                    try {
                                        view.setImageDrawable(bean.getDrawable());
                                    } catch (Throwable e) {
                                        DefalutLogger.getInstance().OnError("设置图片异常:" + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
    }

    /** 
     * 描述：获取实例对象
     */
    public static AsyncImageLoader getInstance() {
        return mInstance;
    }

    /**
     * 描述：关闭异步图片下载对象，注意 此操作导致图片无法正常加载
     */
    public void shutdown() {
        if (mPool != null) {
            // Clearing the shared queue drops pending tasks, and shutdownNow interrupts the
            // running ones; bound views in mImageViews are kept.
            sPoolWorkQueue.clear();
            mPool.shutdownNow();
            mPool = null;
        }
        mUrls.clear();
        mListeners.clear();
    }

    /**
     * 描述：下载图片，非绑定View
     *
     * @param url 图片参数
     */
    public void loadWithListener(String url) {
        loadWithListener(url, null);
    }

    /**
     * 描述：下载图片，非绑定View
     *
     * @param url 图片参数
     * @param listener 下载监听
     */
    public void loadWithListener(String url, AsyncImageListener listener) {
        // Unsupported or empty urls are ignored without any callback.
        if(isSupport(url)) {
            synchronized(mUrls) {
                if(listener != null && !mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
                // The listener is added at most once and from then on receives results for every
                // url, not only this one.
                newDownLoadFuture(new AsyncImageBean(url, null, null));
            }
        }
    }

    /**
     * 描述：下载图片并与View进行绑定
     *
     * @param url 图片参数
     * @param view 绑定的视图
     * @param defaultRes 默认图片
     */
    public synchronized void loadWithView(String url, ImageView view, int defaultRes) {
        if(isSupport(url) && view != null) {
            // put replaces any earlier url for this view, which is what makes the handler skip
            // stale results.
            mImageViews.put(view, url);
            newDownLoadFuture(new AsyncImageBean(url, BitmapHelper.getDrawableFromRes(defaultRes), view));
        }
    }

    /**
     * 描述：下载图片并与View进行绑定
     *
     * @param url 图片参数
     * @param view 绑定的视图
     */
    public synchronized void loadWithView(String url, ImageView view) {
        if(isSupport(url) && view != null) {
            mImageViews.put(view, url);
            newDownLoadFuture(new AsyncImageBean(url, null, view));
        }
    }

    /**
     * 描述：取消绑定
     *
     * @param view 要取消绑定的视图
     */
    public String removeImageView(ImageView view) {
        // Returns the url the view was bound to, or null; after removal, results no longer reach
        // this view.
        return mImageViews.remove(view);
    }

    /**
     * 描述：清空绑定视图
     */
    public void clearImageView() {
        mImageViews.clear();
    }

    /**
     * 描述：获取当前绑定的所有视图
     */
    public HashMap<ImageView, String> getImageViews() {
        // Returns the live map, so changes made by the caller change the loader's bindings.
        return mImageViews;
    }

    /**
     * 描述：获取图片，不使用线程池
     *
     * @param url
     * @return
     */
    public Drawable getDrawable(String url) {
        Drawable drawable = null;
        String picName = getPicName(url);
        if (picName == null) {
            drawable = null;
        } else if (imageCache.containsKey(picName) && imageCache.get(picName).get() != null) {
            drawable = imageCache.get(picName).get();
        } else {
            if(picName.startsWith("/")) {
                drawable = getPicFromFile(picName);
            } else {
                drawable = getPicFromNetPic(picName);
            }
            if (drawable != null) {
                imageCache.put(picName, new SoftReference<Drawable>(drawable));
            } else {
                // Removing the entry keeps collected or unreadable images from leaving empty
                // references behind.
                imageCache.remove(picName);
            }
        }
        return drawable;
    }

    /**
     * 描述：下载图片接口，从Handler返回结果
     *
     * @param info
     */
    private void newDownLoadFuture(final AsyncImageBean info) {

        // With no running pool the request is silently dropped and no listener or view is told.
        if (mPool != null && !mPool.isShutdown()) {
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = null;

                    // The cache and disk are checked first, so a url fetched before is served
                    // without a network call.
                    drawable = getDrawable(info.getUrl());
                    if(drawable != null) {
                        Message msg = new Message();
                        msg.what = MSG_IMAGE_LOADED;
                        info.setDrawable(drawable);
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                    } else if(isNetPic(info.getUrl())
                            && !mUrls.contains(info.getUrl())){
                        mUrls.add(info.getUrl());
                        DefalutLogger.getInstance().OnError("开始下载图片：" + info.getUrl());

                        URL url = null;
                        HttpURLConnection urlConn = null;
                        InputStream inputStream = null;

                        try {
                            // The request goes to the address that ServerSetting.url derives from
                            // the given url.
                            url = new URL(ServerSetting.url(info.getUrl()));
                            urlConn = (HttpURLConnection) url.openConnection();
                            urlConn.setDoInput(true);
                            // Read and connect timeouts are both 10 seconds, so a stalled server
                            // ends in the failure branch.
                            urlConn.setReadTimeout(10000);
                            urlConn.setAllowUserInteraction(true);
                            urlConn.setConnectTimeout(10000);
                            inputStream = urlConn.getInputStream();

                            // Decoding with the application's Resources gives the drawable the
                            // app's density handling.
                            drawable  = Drawable.createFromResourceStream(BaseApplication.getInstance().getResources(), null, inputStream, null);

                            String picName = getPicName(info.getUrl());
                            Bitmap bb = BitmapHelper.drawableToBitmap(drawable);
                            // Re-encoded as PNG under the same MD5 name that getPicFromNetPic
                            // reads, so later calls find it on disk after the soft reference is
                            // cleared.
                            BitmapHelper.savePic(bb, EnvironmentHelper.getAppPicFile(picName).getAbsolutePath(), Bitmap.CompressFormat.PNG);
                            imageCache.put(picName, new SoftReference<Drawable>(drawable));
                        } catch (Throwable e) {
                            e.printStackTrace();
                            DefalutLogger.getInstance().OnError("图片下载失败：" + info.getUrl());
                            drawable = null;
                            // Removing the url lets a later request, such as a retry from
                            // AsyncImageView, start a new download.
                            mUrls.remove(info.getUrl());
                        } finally {
                            if (urlConn != null) {
                                urlConn.disconnect();
                            }
                            IOUtil.closeStream(inputStream);
                        }

                        // Posted on success and failure alike, so listeners receive loadFail when
                        // the drawable is null.
                        Message msg = new Message();
                        msg.what = MSG_IMAGE_LOADED;
                        info.setDrawable(drawable);
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                    }

                }
            });
        }

    }

    /** 
     * 描述：调用下载监听列表
     * 
     * @param url 下载图片参数
     */
    private void noticeListeners(String url, Drawable drawable) {
        synchronized (mListeners) {
            // Iterating backwards keeps indices valid when a listener removes itself during its
            // callback, as AsyncImageView.complete does; the lock is reentrant on the same thread.
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                if(drawable != null) {
                    mListeners.get(i).complete(url, drawable);
                } else {
                    mListeners.get(i).loadFail(url);
                }
            }
        }
    }

    /**
     * 描述：增加监听
     * 
     * @param listener 
     */
    public void addListener(AsyncImageListener listener) {
        synchronized (mListeners) {
            // Duplicates are ignored, so a listener is called once per result.
            if(!mListeners.contains(listener)){
                mListeners.add(listener);
            }
        }
    }

    /**
     * 描述：移除监听
     * 
     * @param listener 
     */
    public void removeListener(AsyncImageListener listener) {
        synchronized (mListeners) {
            // Null is ignored, and removing an absent listener has no effect.
            if (listener != null) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * 描述：获取图片名称
     *
     * @param url 图片参数
     * @return
     */
    public String getPicName(String url) {
        String picName = null;
        if (CommHelper.checkNull(url)) {
            picName = null;
        } else if(url.startsWith("http://") || url.startsWith("https://")) {
            // The query string is part of the hash, so urls differing only in parameters are
            // cached separately.
            picName = EncryptUtil.encryptMD5(url);
        } else if(url.startsWith("/")) {
            picName = url;
        } else if(url.startsWith("file://")) {
            picName = url.substring("file://".length());
        } else {
            picName = null;
        }
        return picName;
    }

    /** 
     * 描述：是否支持的图片格式
     * 
     * @param url
     * @return 
     */
    public boolean isSupport(String url) {
        return !CommHelper.checkNull(url) && (url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("file://"));
    }

    /** 
     * 描述：是否网络图片
     * 
     * @param url
     * @return 
     */
    public boolean isNetPic(String url) {
        return !CommHelper.checkNull(url) && (url.startsWith("http://")
                || url.startsWith("https://"));
    }

    /** 
     * 描述：从网络图片名称获取图片
     * 
     * @param picName 图片参数
     * @return 
     */
    private Drawable getPicFromNetPic(String picName) {
        Drawable drawable = null;
        File cacheFile = EnvironmentHelper.getAppPicFile(picName);
        // Files under 2 bytes are treated as absent.
        if(cacheFile.exists() && cacheFile.length() >= 2) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cacheFile);
                // createFromStream returns null for data it cannot decode, which callers treat as
                // a miss.
                drawable = Drawable.createFromStream(fis, picName);
            } catch(Throwable e) {
                e.printStackTrace();
                DefalutLogger.getInstance().OnError("获取图片异常：" + e.getMessage());
            } finally {
                IOUtil.closeStream(fis);
            }
        }
        return drawable;
    }

    /** 
     * 描述：从文件加载图片
     * 
     * @param path 
     * @return 
     */
    private Drawable getPicFromFile(String path) {
        Drawable drawable = null;
        File file = new File(path);
        if(file.exists() && file.length() >= 2) {
            try {
                drawable = Drawable.createFromPath(file.getAbsolutePath());
            } catch(Throwable e) {
                e.printStackTrace();
                DefalutLogger.getInstance().OnError("获取图片异常：" + e.getMessage());
            }
        }
        return drawable;
    }

}
