/*
 * Sends an MbsRequest over HTTP and wraps the outcome in an MbsResult. execute picks the path: GET
 * uses an Apache HttpClient with the params in the query string. Any other method with a file map
 * goes through HttpURLConnection and streams the raw file bytes as the body. Other requests send a
 * UTF-8 form-encoded POST through HttpClient. Both HttpClient paths share the CookieStore
 * singleton: cookies from Set-Cookie headers are saved after each response and sent back as a
 * Cookie header before each attempt. Transport failures are caught and stored on the result rather
 * than thrown.
 */
package com.symetor.sdk.internal;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.symetor.sdk.transaction.MbsResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.message.BasicNameValuePair;

public class HttpExecutor {

    /**
     * Used only to read the system proxy host and port and the Wi-Fi state when choosing a route
     * for the HttpClient paths.
     */
    private Context context;

    public HttpExecutor(Context context) {
        this.context = context;
    }

    /**
     * A null request yields null, and an empty URL throws. The method is trimmed and compared
     * case-insensitively, so " get " counts as GET. Any other value, such as PUT, takes a POST
     * path. A non-null file map, even an empty one, selects the HttpURLConnection upload.
     */
    public MbsResult execute(MbsRequest request) {
        if (request == null) {
            return null;
        }
        DebugLog.debug(request.toString());
        String url = request.getUrl();
        String method = request.getMethod().trim();
        if (url == null || "".equals(url)) {
            throw new RuntimeException("request url empty");
        }
        MbsResult result;
        if ("GET".equalsIgnoreCase(method)) {
            result = executeGet(request);
        } else {
            if (request.getFiles() != null) {
                result = executeUrlConnection(request);
            } else {
                result = executePost(request);
            }
        }
        DebugLog.debug(result.toString());
        return result;
    }

    /**
     * Whitespace-only text is not empty here; only null or zero length counts.
     */
    public static boolean isEmpty(String text) {
        return text == null || "".equals(text);
    }

    /**
     * 获取cookie字符串
     */
    private static String buildCookieHeader(CookieStore cookieStore) {
        // Each stored value is a whole Set-Cookie value, attributes included, and the values are
        // joined with ";". For example, "a=1; Path=/" and "b=2" give "a=1; Path=/;b=2", in the
        // map's iteration order. Entries with an empty key are never sent.
        Map<String, String> cookies = cookieStore.getCookies();
        String cookieSplit = ";";
        if (cookies != null && cookies.size() > 0) {
            StringBuilder sb = new StringBuilder(200);
            Set<String> keys = cookies.keySet();
            for (String key : keys) {
                if (!isEmpty(key)) {
                    sb.append(cookies.get(key));
                    sb.append(cookieSplit);
                }
            }
            String str = sb.toString();
            if (str.endsWith(cookieSplit)) {
                return str.substring(0, str.length() - 1);
            }
        }
        // With no usable cookies the caller sees "" and sets no Cookie header.
        return "";
    }

    private MbsResult executeGet(MbsRequest request) {
        MbsResult result = new MbsResult(request.getResultTag());
        CookieStore cookieStore = CookieStore.getInstance();
        try {
            DebugLog.debug("----------------httpGetConn--------------------");

            HttpClientFactory factory = new HttpClientFactory();
            HttpClient client = factory.createClient(request.connectTimeout);
            String url = appendQueryParams(new StringBuffer(request.getUrl()).append("?"), request.getParams());
            HttpGet get = new HttpGet(url);
            HashMap<String, String> map = request.getHeaders();
            if (map != null && map.size() > 0) {
                for (String key : map.keySet()) {
                    get.setHeader(key, map.get(key));
                }
            }

            // The proxy settings and Wi-Fi manager are read once, so both attempts use the same
            // route decision.
            String hostName = Proxy.getHost(context);
            int port = Proxy.getPort(context);
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);


            // 循环体内计数额外自增，最多请求两次
            for (int i = 0; i < 3; i++) {
                // Rebuilt on each pass, so cookies set by the first response are sent with the
                // retry.
                String cookieHeader = buildCookieHeader(cookieStore);
                if (!TextUtils.isEmpty(cookieHeader)) {
                    get.setHeader("Cookie", cookieHeader);
                }
                HttpResponse response ;
                // Goes direct when no system proxy host is set or Wi-Fi is enabled; otherwise
                // routes through the proxy at host:port.
                if (hostName == null || wifiManager.isWifiEnabled()) {
                    response = client.execute(get);
                } else  {
                    HttpHost httpHost = new HttpHost(hostName, port);
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
                    response = client.execute(httpHost, get);
                }
                i++;
                storeResponseCookies(response, cookieStore);
                int code = response.getStatusLine().getStatusCode();
                result.setStatusCode(code);
                DebugLog.info("code =[" + code + "]");
                // 200, 701 and 702 count as success. Any other code leaves the result with that
                // code and no content, and the loop tries again. After two failures the last code
                // is kept.
                if (code == HttpStatus.SC_OK || code == 701 || code == 702) {
                    HttpEntity entity = response.getEntity();
                    // The entity's stream is handed to the result unread, so the body is consumed
                    // later from the result.
                    result.setContent(entity.getContent());
                    result.setHeaders(headersToMap(response.getAllHeaders()));
                    // 成功跳出循环
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.debug(e.toString());
            // An exception on either attempt ends the loop. A status code set by an earlier
            // attempt stays on the result beside the exception.
            result.setException(e);
        }
        return result;
    }

    private MbsResult executePost(MbsRequest request) {
        MbsResult result = new MbsResult(request.getResultTag());
        CookieStore cookieStore = CookieStore.getInstance();
        try {
            DebugLog.debug("----------------httpPostConn--------------------");
            HttpClientFactory factory = new HttpClientFactory();
            HttpClient client = factory.createClient(request.connectTimeout);
            HttpPost post = new HttpPost(request.getUrl());
            HashMap<String, String> map = request.getHeaders();
            if (map != null && map.size() > 0) {
                for (String key : map.keySet()) {
                    post.setHeader(key, map.get(key));
                }
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Returns null when the request has no params, which is why the next check tests for
            // null before size.
            nameValuePairs = toNameValuePairs(nameValuePairs, request.getParams());
            if (nameValuePairs != null && nameValuePairs.size() > 0) {
                // Without params no entity is set, so the POST is sent with no body.
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            }
            String hostName = Proxy.getHost(context);
            int port = Proxy.getPort(context);

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);


            // 循环体内计数额外自增，最多请求两次
            for (int i = 0; i < 3; i++) {
                String cookieHeader = buildCookieHeader(cookieStore);
                if (!TextUtils.isEmpty(cookieHeader)) {
                    post.setHeader("Cookie", cookieHeader);
                }
                HttpResponse response ;


                if (hostName == null || wifiManager.isWifiEnabled()) {
                    response = client.execute(post);
                } else  {
                    HttpHost httpHost = new HttpHost(hostName, port);
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
                    response = client.execute(httpHost, post);
                }
                i++;

                storeResponseCookies(response, cookieStore);
                int code = response.getStatusLine().getStatusCode();
                DebugLog.info("code =[" + code + "]");
                result.setStatusCode(code);
                // Unlike GET, only 200 counts as success here; 701 and 702 lead to the retry.
                if (code == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    result.setContent(entity.getContent());
                    result.setHeaders(headersToMap(response.getAllHeaders()));
                    // 成功跳出循环
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.error(e.toString());
            result.setException(e);
        }
        return result;
    }

    /**
     * Appends into the given list rather than a new one. Null keys are skipped and null values
     * become "", so {a=null} posts "a=".
     */
    private List<NameValuePair> toNameValuePairs(List<NameValuePair> nvps, Map<String, String> params) {
        if (params == null) {
            return null;
        }
        for (Entry<String, String> entry : params.entrySet()) {
            String name = entry.getKey();
            if (name == null) {
                continue;
            }
            String value = "";
            if (entry.getValue() != null) {
                value = entry.getValue();
            }
            nvps.add(new BasicNameValuePair(name, value));
        }
        return nvps;
    }

    /**
     * 通用参数拼接
     */
    private String appendQueryParams(StringBuffer sb, Map<String, String> params) {
        try {
            if (params != null) {
                for (Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    if (key == null) {
                        continue;
                    }
                    String encodedValue = "";
                    if (entry.getValue() != null) {
                        encodedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
                    }
                    sb.append(key).append("=").append(encodedValue).append("&");
                }
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.error(e.toString());
        }
        // Removes the final "&", or the caller's "?" when no pair was added. An empty buffer is
        // left as it is.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 保存response header中的Cookie信息至本地
     */
    private void storeResponseCookies(HttpResponse response, CookieStore cookieStore) {
        if (response != null) {
            Header[] headers = response.getAllHeaders();
            String headerName = null;
            String headerValue = null;
            // 遍历所有的header参数，找到set - cookie标识的参数，进行存储
            for (Header header : headers) {
                headerName = header.getName();
                headerValue = header.getValue();
                if ("Set-Cookie".equals(headerName)) {
                    int index = headerValue.indexOf("=");
                    String key = "";
                    if (index != -1) {
                        // A value without "=" keeps the key "", and buildCookieHeader then never
                        // sends it.
                        key = headerValue.substring(0, index);
                    }
                    cookieStore.putCookie(key, headerValue);
                }
            }

        }
    }

    /**
     * Each name maps to a one-element list, so for repeated headers such as several Set-Cookie
     * lines, only the last one put remains. A null or empty array returns null, not an empty map.
     */
    private Map<String, List<String>> headersToMap(Header[] headers) {
        Map<String, List<String>> result = null;
        if (headers != null && headers.length > 0) {
            result = new HashMap<String, List<String>>();
            for (int i = 0; i < headers.length; i++) {
                Header header = headers[i];
                if (header != null) {
                    List<String> list = new ArrayList<String>();
                    list.add(header.getValue());
                    result.put(header.getName(), list);
                }
            }
        }
        return result;
    }

    /**
     * Params travel in the query string, because the body carries only the file bytes.
     */
    private MbsResult executeUrlConnection(MbsRequest request) {
        HttpURLConnection conn = null;
        InputStream in = null;
        String url = buildUrl(request);
        MbsResult result = new MbsResult(request.getResultTag());
        try {
            URL urlO = new URL(url);
            if (null == conn) {
                conn = (HttpURLConnection) urlO.openConnection();
            }
            configureConnection(conn, request);
            conn.connect();
            // 文件上传
            writeFiles(conn, request, request.getFiles(), conn.getOutputStream());
            // Reading the code sends the body and waits for the response.
            int code = conn.getResponseCode();
            DebugLog.debug("code=" + code);
            // The code is stored before the body is read, so a response whose stream cannot be
            // opened still reports its status with no content.
            result.setStatusCode(code);

            try {
                in = conn.getInputStream();
                result.readContent(in, request.getReadOption());
                result.setContentEncoding(conn.getContentEncoding());
                result.setHeaders(conn.getHeaderFields());
                int contentLength = conn.getContentLength();
                result.setContentLength(contentLength);

            } catch (Exception ex) {
                // 容错，有可能返回码存在，但是无返回内容
                DebugLog.error("code exist but InputStream null:" + ex.toString());
            }
        } catch (Exception e) {
            DebugLog.error(e.toString());
            result.setException(e);
        }
        return result;
    }

    /**
     * Uses the same query-string building as GET and is protected so a subclass can supply another
     * URL.
     */
    @NonNull
    protected String buildUrl(MbsRequest request) {
        return appendQueryParams(new StringBuffer(request.getUrl()).append("?"), request.getParams());
    }

    /**
     * Always POST, whatever method the request names. The caller-supplied headers are set after
     * the defaults, so they can replace Content-Type or user-agent.
     */
    protected void configureConnection(HttpURLConnection conn, MbsRequest request) throws Exception {
        // 设置连接属性
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(request.connectTimeout);
        conn.setReadTimeout(request.readTimeout);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Timeouts come from the request, in milliseconds as HttpURLConnection expects.
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        // 设置是否从HttpURLConnection读入，默认情况下是true;
        conn.setDoInput(true);
        // Post 请求不能使用缓存
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        HashMap<String, String> headerMap = request.getHeaders();
        if (headerMap != null && headerMap.size() >= 0) {
            for (String key : headerMap.keySet()) {
                conn.setRequestProperty(key, headerMap.get(key));
            }
        }
    }

    /**
     * 上传全部传入的文件.
     *
     * @throws Exception
     */
    protected void writeFiles(HttpURLConnection conn, MbsRequest request, HashMap<String, File> fileParams, OutputStream os) throws java.lang.Exception {
        // The bytes of every file are written back to back in the map's iteration order, through a
        // 4096-byte buffer. No boundaries or field names are added, and the map keys are not used.
        // An empty map writes an empty body.
        for (Entry<String, File> entry : fileParams.entrySet()) {
            File cfile = entry.getValue();
            InputStream fileInput = new FileInputStream(cfile);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fileInput.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
    }
}
