/*
 * Performs one blocking HTTP GET and packs the status code and body text into a Response; I/O and
 * runtime errors become a Response with code -1 and a null body instead of an exception.
 */
package com.briribex.common.conn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次HTTP GET请求；execute()在调用线程上执行，须在UI线程之外调用
 */
public class Request {
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 执行请求；连接失败时返回code为-1、内容为null的Response
     */
    public Response execute() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // Statuses of 400 and above read the error stream, so a 404 still returns its page
            // text with code 404; that stream may be null, which leaves an empty body.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            return new Response(this, code, out.toString("UTF-8"));
        } catch (IOException | RuntimeException e) {
            return new Response(this, -1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
