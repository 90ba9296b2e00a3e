package com.valmevex.syncmanager.handler.base;

import java.util.Map;

/**
 * What a handler tells its listener at each stage: a status (0 success, -1 failure), a title, a
 * message and optional params.
 */
public class HandlerMessage {
    private int status;
    private String title;
    private String message;
    private Map<String, Object> params;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Map<String, Object> getParams() { return params; }
    public void setParams(Map<String, Object> params) { this.params = params; }
}
