/*
 * Carries out one HTTP exchange and reports it once. HttpRequestManager builds the task and runs
 * it on its pool or on the caller's thread. run opens the connection, sends the headers and the
 * body the kind calls for, and reads the whole answer into resultContent. It then hands the
 * outcome to answer, which posts it to the callback on the main looper. The task itself is passed
 * to the callback, so getResultContent there returns the body just read.
 */
package com.velrivik.lib.httplib.http.impl;

import android.os.Handler;
import android.os.Looper;

import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/** One request over HttpURLConnection: GET with query, JSON POST or multipart POST. */
public class HttpTask implements IHttpBaseTask, Runnable {
    public static final String GET = "GET";
    public static final String JSON_POST = "JSON_POST";
    public static final String MULTIPART_POST = "MULTIPART_POST";

    private final String kind;
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, Object> params;
    private final String json;
    private final HttpCallback callback;
    private volatile String resultContent;

    public HttpTask(String kind, String url, Map<String, String> headers, Map<String, Object> params, String json, HttpCallback callback) {
        this.kind = kind;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.json = json;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            String target = GET.equals(kind) ? url + query() : url;
            conn = (HttpURLConnection) new URL(target).openConnection();
            // 15 s to connect and 30 s per read; a timeout is an IOException and ends in code -1.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // A random boundary per request, made for every kind but used only by multipart
            // bodies.
            String boundary = "----tsmart" + UUID.randomUUID().toString().replace("-", "");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    // Null values (e.g. no project id yet) are not sent.
                    if (h.getKey() == null || h.getValue() == null) continue;
                    // A multipart request's Content-Type header value is replaced so that its
                    // boundary matches the one written in the body.
                    String value = MULTIPART_POST.equals(kind) && "Content-Type".equalsIgnoreCase(h.getKey())
                            ? "multipart/form-data; boundary=" + boundary : h.getValue();
                    conn.setRequestProperty(h.getKey(), value);
                }
            }
            if (GET.equals(kind)) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    if (JSON_POST.equals(kind)) {
                        out.write((json != null ? json : "{}").getBytes(StandardCharsets.UTF_8));
                    } else {
                        writeMultipart(out, boundary);
                    }
                }
            }
            int code = conn.getResponseCode();
            // From 400 up the body is in the error stream, since getInputStream would throw; a
            // missing stream leaves an empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            resultContent = in == null ? "" : read(in);
            String message = conn.getResponseMessage();
            // A 2xx status passes a null error, which answer treats as success. Otherwise the
            // reason phrase is the message, or the body when there is none: a 404 with reason "Not
            // Found" fails with that text and code 404.
            answer(code, code >= 200 && code < 300 ? null : message != null ? message : resultContent);
        } catch (IOException | RuntimeException e) {
            // Network and runtime errors end as code -1. For example, a file: url gives a
            // connection that is not HTTP and fails the cast. A null exception message becomes the
            // text "null".
            answer(-1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Hands the answer to the callback on the main looper (error null = HTTP 2xx). */
    private void answer(final int code, final String error) {
        // Without a callback the request is still made, but its outcome is dropped.
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) callback.onHttpSuccess(this, resultContent);
            else callback.onHttpFailure(this, code, error);
        });
    }

    private String query() throws IOException {
        if (params == null || params.isEmpty()) return "";
        // Begins with & when the url already holds a ?, otherwise with ?. Null values are skipped,
        // and & is added only once a pair exists, so "/a?x=1" with b=2 and c=null gives "&b=2",
        // and all-null params give "".
        StringBuilder sb = new StringBuilder(url.contains("?") ? "&" : "?");
        for (Map.Entry<String, Object> p : params.entrySet()) {
            if (p.getValue() == null) continue;
            if (sb.length() > 1) sb.append('&');
            sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        }
        return sb.length() > 1 ? sb.toString() : "";
    }

    /**
     * Each non-null param becomes one part. A File streams its content under a type guessed from
     * its name (application/octet-stream if none), and anything else is written as its text. The
     * closing boundary ends with --.
     */
    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        if (params != null) {
            for (Map.Entry<String, Object> p : params.entrySet()) {
                Object v = p.getValue();
                if (v == null) continue;
                out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
                if (v instanceof File) {
                    File f = (File) v;
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    out.write(("Content-Disposition: form-data; name=\"" + p.getKey() + "\"; filename=\"" + f.getName() + "\"\r\n"
                            + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    try (InputStream in = new FileInputStream(f)) {
                        copy(in, out);
                    }
                } else {
                    out.write(("Content-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n" + v).getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }

    /**
     * Buffers the whole body in memory and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream is = in) {
            copy(is, bos);
        }
        return bos.toString("UTF-8");
    }

    @Override
    public String getResultContent() {
        return resultContent;
    }
}
