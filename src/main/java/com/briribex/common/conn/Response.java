/*
 * Immutable result of Request.execute that keeps the originating Request, so receivers of shared
 * callbacks can tell which call answered.
 */
package com.briribex.common.conn;

/**
 * 请求的应答：发出的Request、HTTP状态码（连接失败为-1）和内容
 */
public class Response {
    private final Request request;
    private final int code;
    private final String body;

    public Response(Request request, int code, String body) {
        this.request = request;
        this.code = code;
        this.body = body;
    }

    public Request getRequest() {
        return request;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    /**
     * Only 2xx counts as success; the -1 failure code, redirects and errors do not.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
