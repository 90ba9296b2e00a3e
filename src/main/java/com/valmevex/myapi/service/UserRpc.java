/*
 * Wraps a method name and its params in a JSON-RPC 2.0 envelope, posts it as a raw string body to
 * the server's rpc path, and forwards the outcome to an optional callback. Each call builds its
 * own OkHttpClient and Retrofit from the current server URL, and the request runs asynchronously
 * through enqueue.
 */
package com.valmevex.myapi.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valmevex.myapi.model.CommonConfig;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.myapi.service.serviceApi.IUserNetApi;
import com.valmevex.myapi.util.ViLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Sends one JSON-RPC 2.0 request of LoginService or RegisterService, in SyncService's manner.
 */
class UserRpc {
    static void post(Context context, String method, Map<String, Object> params, INetCallback cb) {
        Map<String, Object> data = new HashMap<>();
        // A fresh upper-case UUID per request serves as the JSON-RPC id; nothing here matches it
        // against the reply.
        data.put("id", UUID.randomUUID().toString().toUpperCase());
        data.put("jsonrpc", "2.0");
        data.put("method", method);
        data.put("params", params);
        // Retrofit's baseUrl throws when the URL is null or its path does not end in a slash, so
        // the manifest value must carry the trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient())
                .baseUrl(CommonConfig.getInstance(context).getServerURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        retrofit.create(IUserNetApi.class).call(JSON.toJSONString(data)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ViLogger.d(response.body());
                // Every HTTP status reaches onResponse, errors included; success is false outside
                // 200 to 299, and in that case body() is null because Retrofit keeps error bodies
                // apart.
                if (cb != null) cb.onResponse(response.code(), response.isSuccessful(), response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ViLogger.d(t.getMessage());
                // Network or conversion failures become onError with code -1; the null check lets
                // callers pass no callback at all.
                if (cb != null) cb.onError(-1, t.getMessage());
            }
        });
    }
}
