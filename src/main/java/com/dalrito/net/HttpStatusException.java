package com.dalrito.net;

public class HttpStatusException extends Exception {
    private int statusCode;
    private String reason;

    public HttpStatusException(int statusCode, String reason) {
        this.statusCode = statusCode;
        this.reason = reason;
    }

    @Override
    public String getMessage() {
        return Integer.toString(this.statusCode) + ' ' + this.reason;
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage();
    }
}
