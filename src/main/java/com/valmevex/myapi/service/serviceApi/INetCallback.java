package com.valmevex.myapi.service.serviceApi;

/**
 * Answer of a network call: onResponse with the HTTP code and body, onError when the call could
 * not be made or did not complete.
 */
public interface INetCallback {
    void onResponse(int code, boolean success, String body);

    void onError(int code, String message);
}
