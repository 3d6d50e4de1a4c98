package com.lanrolix.mini.network.api;

/**
 * A server reply: code 0 means success, message explains a failure, data carries the payload.
 * The field names are the JSON keys.
 */
public class BaseModel<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
