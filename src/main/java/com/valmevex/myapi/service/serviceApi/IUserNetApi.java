package com.valmevex.myapi.service.serviceApi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The JSON-RPC endpoint of sign-in and register; each body is a serialized JSON-RPC request.
 */
public interface IUserNetApi {
    @POST("rpc")
    Call<String> call(@Body String body);
}
