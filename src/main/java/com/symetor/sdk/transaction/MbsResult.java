/*
 * Holds one HTTP response for the transaction layer. The executor fills in the status, headers,
 * encoding and body, and readers then ask for raw bytes or decoded text. The body is buffered
 * fully in memory when set. Unpacking happens on each getStrContent call, using
 * setContentEncoding's value if given and otherwise the first Content-Encoding header, matched
 * without case. Any failure that stopped the call is stored through setException rather than
 * thrown here.
 */
package com.symetor.sdk.transaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * One HTTP answer: status, headers, the body read in full, or the exception that stopped it. A
 * gzip or deflate body (Content-Encoding) is unpacked when the text is asked for.
 */
public class MbsResult {
    private final boolean resultTag;
    private int statusCode;
    private byte[] rawBody;
    private String contentEncoding;
    /**
     * -1 means the length is unknown until setContentLength is called.
     */
    private int contentLength = -1;
    private Map<String, List<String>> headers;
    private Exception exception;

    public MbsResult(boolean resultTag) {
        this.resultTag = resultTag;
    }

    public boolean getResultTag() {
        return resultTag;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Same as readContent with option 0: the stream is read to its end and closed.
     */
    public void setContent(InputStream in) throws IOException {
        readContent(in, 0);
    }

    public void setContent(String content) {
        // The text is stored as UTF-8 bytes. getStrContent returns it unchanged unless a gzip or
        // deflate encoding is set. In that case unpacking throws an IOException, and the catch
        // returns the raw text.
        this.rawBody = content == null ? null : content.getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the stream to its end and closes it; readOption is kept for callers, 0 = all. */
    public void readContent(InputStream in, int readOption) throws IOException {
        // A null stream clears any body read before, so getStrContent then returns null.
        if (in == null) {
            rawBody = null;
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads in 4096-byte chunks until read returns -1; readOption plays no part in the
            // loop.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            rawBody = out.toByteArray();
        } finally {
            // The stream is closed even when reading fails. The IOException still reaches the
            // caller, and rawBody keeps its earlier value because it is assigned only after the
            // loop.
            in.close();
        }
    }

    public byte[] getRawBody() {
        return rawBody;
    }

    /** The body as UTF-8 text, unpacked when gzip or deflate; null when there is none. */
    public String getStrContent() {
        if (rawBody == null) {
            return null;
        }
        // An explicit encoding wins over the header; with neither, encoding is null and the bytes
        // are decoded as they are.
        String encoding = contentEncoding != null ? contentEncoding : header("Content-Encoding");
        try {
            InputStream in = null;
            if ("gzip".equalsIgnoreCase(encoding)) {
                in = new GZIPInputStream(new ByteArrayInputStream(rawBody));
            } else if ("deflate".equalsIgnoreCase(encoding)) {
                in = new InflaterInputStream(new ByteArrayInputStream(rawBody));
            }
            // in stays null for any other encoding, such as identity, and the body falls through
            // to plain decoding.
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // not packed after all: the raw text below
        }
        // Reached for unpacked bodies and for packed ones whose unpacking threw; in both cases the
        // raw bytes are read as UTF-8.
        return new String(rawBody, StandardCharsets.UTF_8);
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Matches the name without case, so Content-Encoding finds content-encoding. It returns the
     * first value of the first key whose list is non-empty.
     */
    private String header(String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints only the status, the body size and the exception; the body bytes are not
        // included.
        return "MbsResult{status=" + statusCode + ", bytes=" + (rawBody == null ? 0 : rawBody.length)
                + (exception == null ? "" : ", exception=" + exception) + "}";
    }
}
