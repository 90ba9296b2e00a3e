package com.valmevex.myapi.service.serviceApi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The JSON-RPC endpoints of the contact service; each body is a serialized JSON-RPC request.
 */
public interface ISyncNetApi {
    @POST("rpc")
    Call<String> syncCheck(@Body String body);

    @POST("rpc")
    Call<String> syncUpload(@Body String body);

    @POST("rpc")
    Call<String> syncDownload(@Body String body);

    @POST("rpc")
    Call<String> syncContactCount(@Body String body);
}
