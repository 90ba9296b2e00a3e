/*
 * Builds the parameter map for each sign-in, SMS-code and logout request and hands it to
 * UserRpc.post, which wraps it as JSON-RPC and reports back through the caller's INetCallback. One
 * instance, made from the application context, serves the whole process. Its loginState is set
 * once at construction from whether any stored login evidence exists, and within this class it is
 * only ever cleared, by clearLoginState.
 */
package com.valmevex.myapi.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valmevex.myapi.model.LoginEvidence;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.myapi.util.DESUtils;
import com.valmevex.myapi.util.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in by account or phone, and logout. A login's "result" is kept by the caller under
 * kLoginEvidence; loginState says whether the app counts as logged in.
 */
public class LoginService {
    private static LoginService service;
    private final Context context;
    public boolean loginState;

    private LoginService(Context context) {
        this.context = context;
        // Any non-empty stored string counts as logged in; the JSON is neither parsed nor checked
        // here.
        loginState = !SharedPreferencesUtils.getString(context, "kLoginEvidence", "").isEmpty();
    }

    public static synchronized LoginService getInstance(Context context) {
        if (service == null) {
            service = new LoginService(context.getApplicationContext());
        }
        return service;
    }

    /**
     * The password is sent DES-encoded, as RegisterStepTwoActivity registered it.
     */
    public void loginWithLicense(String username, String password, INetCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        // A null password is passed through as null rather than encoded, because encryptDES would
        // throw on null text.
        params.put("password", password == null ? null : DESUtils.encryptDES(password, "CHANGEME"));
        UserRpc.post(context, "user/login", params, cb);
    }

    public void getVerifyToken(String phone, INetCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        UserRpc.post(context, "user/login/sms_code", params, cb);
    }

    public void loginWithPhone(String phone, String code, INetCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        UserRpc.post(context, "user/login/phone", params, cb);
    }

    public void logout(INetCallback cb) {
        Map<String, Object> params = new HashMap<>();
        String evidence = SharedPreferencesUtils.getString(context, "kLoginEvidence", "");
        // With no stored evidence an empty session is sent, so the logout request still goes out;
        // otherwise the stored JSON is parsed for its session, and a malformed value throws here
        // before any request is made.
        params.put("session", evidence.isEmpty() ? "" : JSON.parseObject(evidence, LoginEvidence.class).getSession());
        UserRpc.post(context, "user/logout", params, cb);
    }

    public void clearLoginState() {
        // Stores an empty string instead of removing the key; both the constructor and logout read
        // an empty string as logged out.
        SharedPreferencesUtils.saveString(context, "kLoginEvidence", "");
        loginState = false;
    }
}
