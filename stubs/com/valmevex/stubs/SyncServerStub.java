/*
 * Requests posted to /rpc are parsed as JSON-RPC, dispatched by method name to the sign-in or
 * contact handlers, and answered with HTTP 200 and either a result or an error object built from
 * RpcError. All accounts, codes, sessions and contact stores live in static maps that the
 * synchronized answer method guards. A contact call needs a session from an earlier login, because
 * the session is what resolves to an account.
 */
package com.valmevex.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's JSON-RPC 2.0 server, which can't be had here; it listens on 127.0.0.1
 * only. Sign-in is a plain stand-in: accounts live in memory, and an SMS code is a generated
 * six-digit number written to this server's log instead of being sent. The contact store does the
 * real work per account: server ids, added / updated / equal / deleted counts (sent as strings)
 * and the account's items for download.
 */
public class SyncServerStub {
    public static final int PORT = 8090;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, Map<String, JSONObject>> contacts = new HashMap<>();
    private static int nextId = 1;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("SyncServerStub listening on http://127.0.0.1:" + PORT + "/");
    }

    /** Starts the server once per process; a second call, or one that finds the port taken by it, does nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/rpc", exchange -> {
            byte[] answer;
            try (InputStream in = exchange.getRequestBody()) {
                answer = answer(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The code last sent to a phone, as a user reads it from the SMS (here, from the log). */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    static synchronized String answer(String body) {
        JSONObject request = JSON.parseObject(body);
        JSONObject response = new JSONObject();
        response.put("jsonrpc", "2.0");
        response.put("id", request.get("id"));
        try {
            response.put("result", call(request.getString("method"), request.getJSONObject("params")));
        } catch (RpcError e) {
            JSONObject error = new JSONObject();
            error.put("code", e.code);
            error.put("message", e.getMessage());
            response.put("error", error);
        }
        return response.toJSONString();
    }

    private static JSONObject call(String method, JSONObject params) throws RpcError {
        JSONObject result = new JSONObject();
        String phone = params.getString("phone");
        switch (method) {
            case "user/register/sms_code":
                if (phone == null || !phone.matches("1[3-9]\\d{9}")) throw new RpcError(1001, "手机号码有误");
                if (passwords.containsKey(phone)) throw new RpcError(1002, "该手机号已注册");
                sendCode(phone);
                return result;
            case "user/register":
                checkCode(phone, params.getString("code"));
                passwords.put(phone, params.getString("password"));
                result.put("username", phone);
                return result;
            case "user/login":
                String username = params.getString("username");
                String password = params.getString("password");
                if (password == null || !password.equals(passwords.get(username))) throw new RpcError(1004, "账号或密码错误");
                return login(username);
            case "user/login/sms_code":
                if (!passwords.containsKey(phone)) throw new RpcError(1005, "该手机号未注册");
                sendCode(phone);
                return result;
            case "user/login/phone":
                if (!passwords.containsKey(phone)) throw new RpcError(1005, "该手机号未注册");
                checkCode(phone, params.getString("code"));
                return login(phone);
            case "user/logout":
                sessions.remove(params.getString("session"));
                return result;
            case "contact/sync/check":
                account(params);
                return result;
            case "contact/count":
                result.put("count", String.valueOf(contacts.get(account(params)).size()));
                return result;
            case "contact/sync":
                return sync(contacts.get(account(params)), params);
            default:
                throw new RpcError(-32601, "Method not found");
        }
    }

    private static void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SyncServerStub: SMS code for " + phone + " is " + code);
    }

    private static void checkCode(String phone, String code) throws RpcError {
        if (code == null || !code.equals(codes.get(phone))) throw new RpcError(1003, "验证码错误");
        codes.remove(phone);
    }

    private static JSONObject login(String account) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, account);
        contacts.computeIfAbsent(account, a -> new HashMap<>());
        JSONObject result = new JSONObject();
        result.put("session", session);
        result.put("username", account);
        return result;
    }

    private static String account(JSONObject params) throws RpcError {
        String account = sessions.get(params.getString("session"));
        if (account == null) throw new RpcError(1006, "登录已失效，请重新登录");
        return account;
    }

    /**
     * Mode "i": the account ends holding exactly the items (mapped ones updated or equal, the
     * rest added, the others deleted). Mode "id": items the account lacks are added, nothing else
     * changes. Mode "o": the account's items are returned, keyed by server id.
     */
    private static JSONObject sync(Map<String, JSONObject> store, JSONObject params) {
        JSONObject result = new JSONObject();
        String mode = params.getString("sync_mode");
        if ("o".equals(mode)) {
            result.put("items", new JSONObject(new HashMap<>(store)));
            return result;
        }
        JSONObject items = params.getJSONObject("items");
        JSONObject addIdMap = new JSONObject();
        Set<String> kept = new HashSet<>();
        int add = 0, update = 0, equal = 0, delete = 0;
        for (String localId : items.keySet()) {
            JSONObject item = items.getJSONObject(localId);
            String serverId = (String) item.remove("contact_id");
            if ("id".equals(mode) && store.containsValue(item)) {
                equal++;
                continue;
            }
            if (serverId != null && store.containsKey(serverId)) {
                if (store.get(serverId).equals(item)) {
                    equal++;
                } else {
                    update++;
                }
            } else {
                serverId = String.valueOf(nextId++);
                addIdMap.put(localId, serverId);
                add++;
            }
            store.put(serverId, item);
            kept.add(serverId);
        }
        if ("i".equals(mode)) {
            delete = store.size() - kept.size();
            store.keySet().retainAll(kept);
        }
        result.put("add_id_map", addIdMap);
        result.put("input_count", String.valueOf(items.size()));
        result.put("skip_count", "0");
        result.put("success_count", String.valueOf(items.size()));
        result.put("fail_count", "0");
        result.put("add_count", String.valueOf(add));
        result.put("update_count", String.valueOf(update));
        result.put("equal_count", String.valueOf(equal));
        result.put("delete_count", String.valueOf(delete));
        return result;
    }

    private static class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
