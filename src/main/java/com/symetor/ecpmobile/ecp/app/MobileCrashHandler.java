/*
 * Catches any uncaught exception in the app, writes a text report with the time, SDK level, device
 * model and stack trace into a log directory under the app home directory, zips that directory
 * into a sibling zip file, and then shuts the app down. Later, uploadLogs starts a background
 * thread that posts the zip as a multipart form. If the server replies with BK_STATUS "00", it
 * posts a JSON description, and only a "success" reply deletes the logs and zips. init must run
 * first, because it sets baseDir and every path here is built from it. The singleton's url,
 * userName, tel and desc fields are shared between uploadLogs and the upload thread.
 */
package com.symetor.ecpmobile.ecp.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.FileHelper;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.ecpmobilecore.util.TimeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class MobileCrashHandler implements Thread.UncaughtExceptionHandler, Runnable {

    /** 日志文件的基础路径 */
    private String baseDir = "";
    /** 用户手机号码 */
    private String tel;
    /** 用户姓名 */
    private String userName;
    /** 手机 上下文 */
    private Context context;
    /** 用户所选描述 */
    private String desc;
    /** 提交日志的后台服务地址 */
    private String url;

    /**
     * 获取日志文件的路径
     *
     * @return 日志文件压缩之后的文件路径
     */
    public String getLogFilePath() {
        // The zip sits beside the log directory and takes its name: with baseDir "home/log" the
        // result is "home/log.zip". That places it in the app home directory, which deleteZipFile
        // scans.
        return baseDir + ".zip";
    }

    private MobileCrashHandler() {

    }

    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static MobileCrashHandler crashHandler = new MobileCrashHandler();

    /**
     * 获取本类的单例对象
     *
     * @return 本类的单例对象
     */
    public static MobileCrashHandler getInstance() {
        return crashHandler;
    }

    /**
     * 清除log文件
     */
    public void clearLogs() {
        // Removes the whole log directory, then every file ending in ".zip" in the app home
        // directory. That includes the renamed copy made in uploadLog1, because it is placed
        // beside the zip.
        FileHelper.deleteFile(new File(baseDir));
        deleteZipFile(EnvironmentHelper.getAppHomeDir().getAbsolutePath());
    }

    private void deleteZipFile(String zipFilleDir) {
        File dir = new File(zipFilleDir);
        if (dir.isDirectory()) {
            String[] listFile = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Matches on the file name alone, with a case-sensitive ".zip" suffix, so
                    // "A.ZIP" is kept.
                    return filename.endsWith(".zip");
                }
            });
            for (String name:listFile){
                FileHelper.deleteFile(new File(zipFilleDir + File.separator +name));
            }
        }
    }

    /**
     * 初始化本类，方法需要时调用
     *
     * @param context
     */
    public void init(Context context) {
        this.context = context;
        // With app home "/data/app", this gives "/data/app/log", and the zip becomes
        // "/data/app/log.zip".
        baseDir = EnvironmentHelper.getAppHomeDir() + File.separator + "log";
        File f = new File(baseDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // Replaces the process-wide default handler; no earlier handler is saved or called from
        // uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // The report header is the time in yyyy-MM-dd HH:mm:ss form, then "Version code is "
        // followed by Build.VERSION.SDK_INT (the platform API level), then "Model is " and
        // Build.MODEL, each on its own line.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date firstDate = new Date(System.currentTimeMillis());
        String dateText = formatter.format(firstDate);
        sb.append(dateText + "\n");
        sb.append("Version code is ");
        sb.append(Build.VERSION.SDK_INT + "\n");
        sb.append("Model is ");
        sb.append(Build.MODEL + "\n");

        PrintWriter printWriter = null;
        boolean hasStream = false;
        FileOutputStream fileOutputStream = null;
        try {
            Writer writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            String errorresult = writer.toString();
            sb.append(errorresult);
            sb.append("\n");
            // Each crash adds a new .txt named by TimeHelper.getCurrentDate(4), so reports build
            // up in the directory until clearLogs. The whole directory, passed with a trailing
            // separator, is then zipped into getLogFilePath().
            FileHelper.bytes2File(baseDir, TimeHelper.getCurrentDate(4) + ".txt", sb.toString().getBytes("utf-8"));
            FileHelper.zipFiles(baseDir + File.separator, getLogFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
            if (hasStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the app is shut down whether or not the report was saved.
            IntentHelper.ShutDownAPP();
        }

    }

    /**
     * 提交crash的文件到后台服务器
     *
     * @param url      后台服务地址
     * @param userName 用户姓名
     * @param tel      用户手机号
     * @param desc     用户选择的描述
     */
    public boolean uploadLogs(String url, String userName, String tel, String desc) {
        this.userName = userName;
        this.tel = tel;
        this.desc = desc;
        // A null url falls back to a fixed address; both paths pass through ServerSetting.url
        // before being stored.
        if (url == null) {
            this.url = ServerSetting.url("http://203.0.113.17:80/ecpweb/ecpJson.action");
        } else {
            this.url = ServerSetting.url(url);
        }
        File file = new File(getLogFilePath());
        boolean flag = false;
        // Returns true only when the zip exists, and that means the upload thread was started, not
        // that it succeeded. The fields set above are read by that thread, so a second call during
        // an upload overwrites them.
        if (file.exists()) {
            flag = true;
            new Thread(this).start();
        }
        return flag;

    }

    /**
     * 上传crash的第一步 获取crash文件名字，路径，文件
     */
    private void uploadLog1() {

        File file = new File(getLogFilePath());

        // With userName "li" the uploaded name is "androidYLJ_li_<stamp>_log.zip", where <stamp>
        // comes from TimeHelper.getCurrentStamp(7).
        String fileNamenew = "androidYLJ_"+userName+"_" + TimeHelper.getCurrentStamp(7) + "_log.zip";

        // Sent in the second step as ATCH_BTCH_NO.
        String utPath = "android" + TimeHelper.getCurrentStamp(7);
        if (file.exists()) {
            // The renamed copy goes into the zip's parent directory, so the ".zip" scan in
            // clearLogs deletes it too.
            File file1 = new File(file.getParent() + File.separator + fileNamenew);
            FileHelper.copyFile(file.getAbsolutePath(), file1.getAbsolutePath());
            MultipartEntity params = new MultipartEntity();
            try {
                params.addPart("upload", new FileBody(file1));
                params.addPart("savePath", new StringBody("bugfiles", Charset.forName("UTF-8")));
                params.addPart("_fw_service_id", new StringBody("simpleTransaction", Charset.forName("UTF-8")));
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(params);
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                // Sets a 15 s connect timeout and a 60 s read timeout.
                defaultHttpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
                defaultHttpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
                HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
                // The second step runs only on HTTP 200 with BK_STATUS exactly "00". Any other
                // reply ends the upload with the files kept on disk.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String recevieData = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    JSONObject jsonObject = new JSONObject(recevieData);
                    String backStatus = jsonObject.getString("BK_STATUS");
                    if (TextUtils.equals("00",backStatus)){
                        uploadlog2(fileNamenew,utPath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 上传crash第二步，发送描述信息
     *
     * @param fileName
     * @param atchNO
     */
    private void uploadlog2(String fileName, String atchNO) {
        MultipartEntity params = new MultipartEntity();

        JSONObject jsonData = new JSONObject();
        // attPath repeats the uploaded file name, which links this record to the file sent in step
        // one.
        jsonData.put("attPath", fileName);
        // With desc "freeze", both summary and bugDesc become "Android_crash_log_freeze".
        jsonData.put("summary", "Android_crash_log_" + desc);
        jsonData.put("ATCH_BTCH_NO", atchNO);
        jsonData.put("bugFlag", "0");
        jsonData.put("remark", "建颐人生bug");
        jsonData.put("bugDesc", "Android_crash_log_" + desc);
        jsonData.put("name", userName);
        jsonData.put("tel", tel);
        jsonData.put("dev_tp", 2);
        jsonData.put("operId", "STM");
        jsonData.put("LOCAL_VERSION", "1.2.6.8-xxx");
        jsonData.put("REQ_LANG", "zh-cn");
        jsonData.put("LOCAL_ADDON", "");
        jsonData.put("TXN_ITT_CHNL_CGY_CODE", "20230038");


        try {
            params.addPart("_fw_service_id", new StringBody("saveBug", Charset.forName("UTF-8")));
            params.addPart("jsonData", new StringBody(jsonData.toString(), Charset.forName("UTF-8")));
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(params);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            defaultHttpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
            defaultHttpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
            HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String newStr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                // Strips every double quote, so a reply of "success" written as a JSON string
                // still compares equal.
                newStr = newStr.replaceAll("\"", "");
                if ("success".equals(newStr)) {
                    // Only an exact "success" reply clears the logs; anything else leaves them for
                    // a retry.
                    clearLogs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        uploadLog1();
    }
}
