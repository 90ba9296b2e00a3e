/*
 * Sends the two registration requests through UserRpc.post from one process-wide instance built on
 * the application context. First getAuthVerifyCode asks for an SMS code for the phone, then
 * registerWithPhone sends the phone, the password and that code. Results come back only through
 * the caller's INetCallback.
 */
package com.valmevex.myapi.service;

import android.content.Context;

import com.valmevex.myapi.service.serviceApi.INetCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Register with a phone: an SMS code first, then the phone, the encoded password and that code.
 */
public class RegisterService {
    private static RegisterService service;
    private final Context context;

    private RegisterService(Context context) {
        this.context = context;
    }

    public static synchronized RegisterService getInstance(Context context) {
        if (service == null) {
            service = new RegisterService(context.getApplicationContext());
        }
        return service;
    }

    public void getAuthVerifyCode(String phone, INetCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        UserRpc.post(context, "user/register/sms_code", params, cb);
    }

    public void registerWithPhone(String phone, String password, String code, INetCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // The password goes into the params exactly as the caller passed it; nothing here encodes
        // it.
        params.put("password", password);
        params.put("code", code);
        UserRpc.post(context, "user/register", params, cb);
    }
}
