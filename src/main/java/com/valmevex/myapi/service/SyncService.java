/*
 * Sends the app's contact data to a sync server as JSON-RPC 2.0 requests, and keeps the cached
 * bookkeeping that decides what each upload contains. Each public sync method follows the same
 * path: it reads the stored login evidence, takes the session from it, builds a payload, posts it
 * through Retrofit, and forwards the asynchronous result to the caller's INetCallback. The
 * incremental upload and download payloads depend on two maps cached through SharedListUtils. The
 * id map links server ids (keys) to local contact ids (values), and the version map links local
 * ids to the version last seen. checkChangeIdMap must run before its three result fields are read,
 * and syncCacheIdMap removes cached entries whose local contact no longer exists.
 */
package com.valmevex.myapi.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valmevex.myapi.model.CommonConfig;
import com.valmevex.myapi.model.LoginEvidence;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.myapi.model.contact.model.ContactInfo;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.myapi.service.serviceApi.ISyncNetApi;
import com.valmevex.myapi.util.CommonUtils;
import com.valmevex.myapi.util.DeviceUtils;
import com.valmevex.myapi.util.SharedListUtils;
import com.valmevex.myapi.util.SharedPreferencesUtils;
import com.valmevex.myapi.util.ViLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SyncService {
    private Context context;
    /**
     * Lazily created shared instance. The Context passed on the first getInstance call is kept for
     * the life of the process, and later contexts are ignored.
     */
    private static SyncService service = null;
    /**
     * 单例
     */
    public static SyncService getInstance(Context context){
        // The check and assignment are not synchronized. The constructor is public, so callers can
        // still build separate instances that share no state with this one.
        if (service == null){
            service = new SyncService(context);

        }
        return service;
    }
    public SyncService(Context context){
        this.context = context;
    }
    /**
     * Asks the server to check sync state (method "contact/sync/check"), sending only device and
     * client identity plus the session. It fails fast with code -1 and "need login" when no login
     * evidence is stored.
     */
    public void syncCheck(INetCallback cb){
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        // The login evidence is a JSON string stored under "kLoginEvidence". An empty default
        // means nobody has logged in yet.
        String loginEvidence =  SharedPreferencesUtils.getString(context,"kLoginEvidence","");
        String session = "";
        if(StringUtils.isEmpty(loginEvidence)){
            if(cb != null) cb.onError(-1,"need login");
            return;
        }else{
            try {
                // The cast throws if the stored text parses to something other than a JSON object.
                // The catch below turns that into an onError call with -1. If the parse succeeds
                // but the evidence is null, the session stays "" and the request is still sent.
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSON.parse(loginEvidence);
                LoginEvidence evidence = jsonObject.toJavaObject(LoginEvidence.class);
                if(evidence != null){
                    session = evidence.getSession();
                }
            }catch (Exception e){
                if(cb != null) cb.onError(-1,"exception happened!");
                ViLogger.e(e.getMessage());
                return;
            }
        }
        try {
            // org.json's put declares a checked JSONException, which is why these puts sit in a
            // try. If one throws, the empty catch ignores it and the request goes out with the
            // fields added so far.
            params.put("from", CommonConfig.platform);
            params.put("device_id", DeviceUtils.getDeviceId(context));
            params.put("version", CommonConfig.version_name);
            params.put("client_id", "2");
            params.put("session", session);

            data.put("params",params);
            data.put("jsonrpc","2.0");
            data.put("method","contact/sync/check");
            // Each request gets a fresh upper-case random UUID as its JSON-RPC id.
            data.put("id", UUID.randomUUID().toString().toUpperCase());
        } catch (Exception e) {

        }
        //创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient())
                .baseUrl(CommonConfig.getInstance(context).getServerURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // A new Retrofit and OkHttpClient are built on every call against the server URL from
        // CommonConfig. The scalars converter sends and receives the body as a raw String.
        ISyncNetApi syncNetApi = retrofit.create(ISyncNetApi.class);
        Call<String> call = syncNetApi.syncCheck(data.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ViLogger.d(response.body());
                // Retrofit reports any HTTP reply here, including non-2xx codes, so the callback
                // receives the status and isSuccessful flag. For an unsuccessful reply, Retrofit's
                // body() is null.
                if(cb != null) cb.onResponse(response.code(),response.isSuccessful(),response.body());
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ViLogger.d(t.getMessage());
                // Transport failures (no connection, timeout) reach the callback with the same -1
                // code used for the login errors above. The caller cannot tell these cases apart
                // by code, only by the message.
                if(cb != null) cb.onError(-1,t.getMessage());
            }
        });
    }
    /**
     * Incremental upload (sync_mode "i"). The payload holds every local contact, with server ids
     * filled in where known, plus the ids never synced and the equal, update and delete id maps
     * from checkChangeIdMap. This is the only method that uses a 300-second client, for large
     * contact lists.
     */
    public void syncUpload(INetCallback cb){
        Map<String,Object> params = new HashMap<>();
        Map<String,Object> data = new HashMap<>();
        String loginEvidence =  SharedPreferencesUtils.getString(context,"kLoginEvidence","");
        String session = "";
        if(StringUtils.isEmpty(loginEvidence)){
            if(cb != null) cb.onError(-1,"need login");
            return;
        }else{
            try {
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSON.parse(loginEvidence);
                LoginEvidence evidence = jsonObject.toJavaObject(LoginEvidence.class);
                if(evidence != null){
                    session = evidence.getSession();
                }
            }catch (Exception e){
                if(cb != null) cb.onError(-1,"exception happened!");
                ViLogger.e(e.getMessage());
                return;
            }
        }
        // Read before the try, so a failure here propagates to the caller instead of being
        // swallowed.
        int contact_count = ContactManager.getInstance(context).getContactCount();
        try {
            data.put("id", UUID.randomUUID().toString().toUpperCase());
            data.put("method", "contact/sync");
            data.put("jsonrpc", "2.0");
            // params is put into data while still empty. This works because data holds the same
            // map reference, and serialization happens only later at toJSONString.
            data.put("params",params);

            params.put("sync_mode","i");
            params.put("version",CommonConfig.version_name);
            params.put("contact_count",contact_count);
            params.put("session",session);
            params.put("from", CommonConfig.platform);
            params.put("sync_token","");
            params.put("push_sn","");
            params.put("format","json");
            params.put("client_id","2");
            // device_id is upper-cased in the sync payloads but sent as-is by syncCheck.
            params.put("device_id",DeviceUtils.getDeviceId(context).toUpperCase());

            //uploadLocalItems
            checkChangeIdMap();
            // Contacts are keyed by their local integer id as a String. Each item carries
            // contact_id when the id map links it to a server id.
            params.put("items",uploadLocalItems());
            // Local ids with no server id in the id map, meaning contacts the server has not seen
            // yet.
            params.put("add_ids",uploadAddIds());
            // The three m_ fields are filled by checkChangeIdMap, which ran just before. If that
            // call had thrown, these fields could still be null or hold results from an earlier
            // sync, and the catch would hide the error.
            params.put("equal_id_map",m_equalIdMap);
            params.put("update_id_map",m_updateIdMap);
            params.put("delete_id_map",m_deleteIdMap);
        }catch (Exception e){

        }
        //创建Retrofit
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(300, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(300,TimeUnit.SECONDS).build();
        // Uses the longer-timeout client built above, instead of the default client used by the
        // other methods.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(CommonConfig.getInstance(context).getServerURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ISyncNetApi syncNetApi = retrofit.create(ISyncNetApi.class);
        // fastjson serializes the nested HashMaps and the ContactInfo values directly into the
        // JSON-RPC body.
        Call<String> call = syncNetApi.syncUpload(JSON.toJSONString(data));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ViLogger.d(response.body());
                if(cb != null) cb.onResponse(response.code(),response.isSuccessful(),response.body());
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ViLogger.d(t.getMessage());
                if(cb != null) cb.onError(-1,t.getMessage());
            }
        });
    }
    /**
     * Upload in mode "i" that sends every contact by local id without consulting the id or version
     * caches. Both items and add_ids cover all contacts, and no equal, update or delete maps are
     * sent.
     */
    public void syncUploadCover(INetCallback cb){
        Map<String,Object> params = new HashMap<>();
        Map<String,Object> data = new HashMap<>();
        String loginEvidence =  SharedPreferencesUtils.getString(context,"kLoginEvidence","");
        String session = "";
        if(StringUtils.isEmpty(loginEvidence)){
            if(cb != null) cb.onError(-1,"need login");
            return;
        }else{
            try {
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSON.parse(loginEvidence);
                LoginEvidence evidence = jsonObject.toJavaObject(LoginEvidence.class);
                if(evidence != null){
                    session = evidence.getSession();
                }
            }catch (Exception e){
                if(cb != null) cb.onError(-1,"exception happened!");
                ViLogger.e(e.getMessage());
                return;
            }
        }
        int contact_count = ContactManager.getInstance(context).getContactCount();
        try {
            data.put("id", UUID.randomUUID().toString().toUpperCase());
            data.put("method", "contact/sync");
            data.put("jsonrpc", "2.0");
            data.put("params",params);

            // Same mode string as syncUpload. The payload differs only in listing every contact as
            // an addition and omitting the id maps.
            params.put("sync_mode","i");
            params.put("version",CommonConfig.version_name);
            params.put("contact_count",contact_count);
            params.put("session",session);
            params.put("from", CommonConfig.platform);
            params.put("sync_token","");
            params.put("push_sn","");
            params.put("format","json");
            params.put("client_id","2");
            params.put("device_id",DeviceUtils.getDeviceId(context).toUpperCase());

            //updatde id
            params.put("items",uploadItems());
            // Every local id is listed here, whether or not the id map already links it to a
            // server id.
            params.put("add_ids",uploadIds());
        }catch (Exception e){

        }

        //创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient())
                .baseUrl(CommonConfig.getInstance(context).getServerURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ISyncNetApi syncNetApi = retrofit.create(ISyncNetApi.class);
        Call<String> call = syncNetApi.syncUpload(JSON.toJSONString(data));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ViLogger.d(response.body());
                if(cb != null) cb.onResponse(response.code(),response.isSuccessful(),response.body());
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ViLogger.d(t.getMessage());
                if(cb != null) cb.onError(-1,t.getMessage());
            }
        });
    }
    /**
     * Same payload as syncUploadCover except that sync_mode is "id". It also uses the default
     * client timeouts.
     */
    public void syncUploadMerge(INetCallback cb){
        Map<String,Object> params = new HashMap<>();
        Map<String,Object> data = new HashMap<>();
        String loginEvidence =  SharedPreferencesUtils.getString(context,"kLoginEvidence","");
        String session = "";
        if(StringUtils.isEmpty(loginEvidence)){
            if(cb != null) cb.onError(-1,"need login");
            return;
        }else{
            try {
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSON.parse(loginEvidence);
                LoginEvidence evidence = jsonObject.toJavaObject(LoginEvidence.class);
                if(evidence != null){
                    session = evidence.getSession();
                }
            }catch (Exception e){
                if(cb != null) cb.onError(-1,"exception happened!");
                ViLogger.e(e.getMessage());
                return;
            }
        }
        int contact_count = ContactManager.getInstance(context).getContactCount();
        try {
            data.put("id", UUID.randomUUID().toString().toUpperCase());
            data.put("method", "contact/sync");
            data.put("jsonrpc", "2.0");
            data.put("params",params);

            // The only difference from syncUploadCover's payload is this mode value.
            params.put("sync_mode","id");
            params.put("version",CommonConfig.version_name);
            params.put("contact_count",contact_count);
            params.put("session",session);
            params.put("from", CommonConfig.platform);
            params.put("sync_token","");
            params.put("push_sn","");
            params.put("format","json");
            params.put("client_id","2");
            params.put("device_id",DeviceUtils.getDeviceId(context).toUpperCase());

            //update ids
            params.put("items",uploadItems());
            params.put("add_ids",uploadIds());
        }catch (Exception e){

        }
        //创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient())
                .baseUrl(CommonConfig.getInstance(context).getServerURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ISyncNetApi syncNetApi = retrofit.create(ISyncNetApi.class);
        Call<String> call = syncNetApi.syncUpload(JSON.toJSONString(data));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ViLogger.d(response.body());
                if(cb != null) cb.onResponse(response.code(),response.isSuccessful(),response.body());
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ViLogger.d(t.getMessage());
                if(cb != null) cb.onError(-1,t.getMessage());
            }
        });
    }
    /**
     * Builds the same incremental payload as syncUpload, with sync_mode "o", and posts it to the
     * separate syncDownload endpoint. The response body is handed unparsed to the callback, so
     * applying downloaded contacts happens elsewhere.
     */
    public void syncDownload(INetCallback cb){
        Map<String,Object> params = new HashMap<>();
        Map<String,Object> data = new HashMap<>();
        String loginEvidence =  SharedPreferencesUtils.getString(context,"kLoginEvidence","");
        String session = "";
        if(StringUtils.isEmpty(loginEvidence)){
            if(cb != null) cb.onError(-1,"need login");
            return;
        }else{
            try {
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSON.parse(loginEvidence);
                LoginEvidence evidence = jsonObject.toJavaObject(LoginEvidence.class);
                if(evidence != null){
                    session = evidence.getSession();
                }
            }catch (Exception e){
                if(cb != null) cb.onError(-1,"exception happened!");
                ViLogger.e(e.getMessage());
                return;
            }
        }
        int contact_count = ContactManager.getInstance(context).getContactCount();
        try {
            data.put("id", UUID.randomUUID().toString().toUpperCase());
            data.put("method", "contact/sync");
            data.put("jsonrpc", "2.0");
            data.put("params",params);

            params.put("sync_mode","o");
            params.put("version",CommonConfig.version_name);
            params.put("contact_count",contact_count);
            params.put("session",session);
            params.put("from", CommonConfig.platform);
            params.put("sync_token","");
            params.put("push_sn","");
            params.put("format","json");
            params.put("client_id","2");
            params.put("device_id",DeviceUtils.getDeviceId(context).toUpperCase());

            // Must stay before the three id-map puts below, for the same reason as in syncUpload.
            checkChangeIdMap();
            params.put("items",uploadLocalItems());
            params.put("add_ids",uploadAddIds());
            params.put("equal_id_map",m_equalIdMap);
            params.put("update_id_map",m_updateIdMap);
            params.put("delete_id_map",m_deleteIdMap);
        }catch (Exception e){

        }
        //创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient())
                .baseUrl(CommonConfig.getInstance(context).getServerURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ISyncNetApi syncNetApi = retrofit.create(ISyncNetApi.class);
        // Only the endpoint and mode differ from syncUpload. The client here uses default
        // timeouts.
        Call<String> call = syncNetApi.syncDownload(JSON.toJSONString(data));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ViLogger.d(response.body());
                if(cb != null) cb.onResponse(response.code(),response.isSuccessful(),response.body());
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ViLogger.d(t.getMessage());
                if(cb != null) cb.onError(-1,t.getMessage());
            }
        });
    }
    /**
     * Asks the server for its contact count (method "contact/count"). The params object carries
     * only the session.
     */
    public void syncContactCount(INetCallback cb){
        String loginEvidence =  SharedPreferencesUtils.getString(context,"kLoginEvidence","");
        String session = "";
        if(StringUtils.isEmpty(loginEvidence)){
            if(cb != null) cb.onError(-1,"need login");
            return;
        }else{
            try {
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSON.parse(loginEvidence);
                LoginEvidence evidence = jsonObject.toJavaObject(LoginEvidence.class);
                if(evidence != null){
                    session = evidence.getSession();
                }
            }catch (Exception e){
                if(cb != null) cb.onError(-1,"exception happened!");
                ViLogger.e(e.getMessage());
                return;
            }
        }
        // Unlike the other requests, no device, version or client fields are sent.
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            params.put("session",session);
            data.put("params",params);
            data.put("jsonrpc","2.0");
            data.put("method","contact/count");
            data.put("id", UUID.randomUUID().toString().toUpperCase());
        } catch (Exception e) {

        }
        //创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient())
                .baseUrl(CommonConfig.getInstance(context).getServerURL())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ISyncNetApi syncNetApi = retrofit.create(ISyncNetApi.class);
        Call<String> call = syncNetApi.syncContactCount(data.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ViLogger.d(response.body());
                if(cb != null) cb.onResponse(response.code(),response.isSuccessful(),response.body());
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ViLogger.d(t.getMessage());
                if(cb != null) cb.onError(-1,t.getMessage());
            }
        });

    }

    /**
     * Maps each local contact id, as a String, to its ContactInfo with no server-id lookup. An
     * empty contact store gives an empty map.
     */
    Map<String, ContactInfo> uploadItems(){
        Map<String, ContactInfo> items = new HashMap<>();
        ContactManager cmr = ContactManager.getInstance(context);
        Map<Integer,ContactInfo> contactInfoMap =  cmr.getAllContactInfo();
        for (Map.Entry<Integer,ContactInfo> entry: contactInfoMap.entrySet() ){
            String key = String.valueOf(entry.getKey());
            items.put(key,entry.getValue());
        }
        return items;
    }
    /**
     * Results of checkChangeIdMap. Each maps local id to server id. They are null until the first
     * checkChangeIdMap call and are replaced as a whole on each call.
     */
    Map<String, String> m_equalIdMap;
    Map<String, String> m_updateIdMap;
    Map<String, String> m_deleteIdMap;
    /**
     * Like uploadItems, but stamps each contact with its server id. For example, with the id map
     * {"S7":"12"}, the contact with local id 12 gets contact_id "S7", while a contact with local
     * id 13 is sent unchanged.
     */
    Map<String, ContactInfo> uploadLocalItems(){
        Map<String, String> idMap = getCacheContactIdMap();
        Map<String, ContactInfo> items = new HashMap<>();
        ContactManager cmr = ContactManager.getInstance(context);
        Map<Integer,ContactInfo> contactInfoMap =  cmr.getAllContactInfo();
        for (Map.Entry<Integer,ContactInfo> entry: contactInfoMap.entrySet() ){
            String key = String.valueOf(entry.getKey());
            ContactInfo model = entry.getValue();
            // The size check only skips containsValue on an empty map, where containsValue would
            // be false anyway. containsValue scans every entry, so the loop costs contacts times
            // id-map entries.
            if (idMap.size() > 0 && idMap.containsValue(key)) {
                // The reverse lookup returns the server id whose value is this local id. An empty
                // result is treated as no link.
                String contact_id = CommonUtils.getKeyWithValue(idMap,key);
                if (contact_id.length() > 0) {
                    // This sets the field on the object returned by getAllContactInfo, not on a
                    // new copy made here.
                    model.setContact_id(contact_id);
                }
            }
            items.put(key,model);
        }
        return items;
    }
    /**
     * Lists every local contact id as a String, in the iteration order of the returned map.
     */
    List<String> uploadIds(){
        List<String> ids = new ArrayList<>();
        ContactManager cmr = ContactManager.getInstance(context);
        Map<Integer,ContactInfo> contactInfoMap =  cmr.getAllContactInfo();
        for (Map.Entry<Integer,ContactInfo> entry: contactInfoMap.entrySet() ){
            String key = String.valueOf(entry.getKey());
            ids.add(key);
        }
        return ids;
    }
    /**
     * Keeps only the local ids that appear as no value in the id map. With an empty cache, every
     * contact counts as new.
     */
    List<String> uploadAddIds(){
        Map<String, String>  idMap = getCacheContactIdMap();
        ViLogger.d("getCacheContactIdMap:idMap:"+ idMap.toString());
        List<String> ids = new ArrayList<>();
        ContactManager cmr = ContactManager.getInstance(context);
        Map<Integer,ContactInfo> contactInfoMap =  cmr.getAllContactInfo();
        for (Map.Entry<Integer,ContactInfo> entry: contactInfoMap.entrySet() ){
            String key = String.valueOf(entry.getKey());
            if (!(idMap.size() > 0 && idMap.containsValue(key))) {
                ids.add(key);
            }
        }
        return ids;
    }


    //update maps
    Map<String, String> uploadEqualIdMap(){
        // Returns the id map inverted to local id → server id, keeping only entries whose key and
        // value are both non-empty. If two server ids point to the same local id, the later entry
        // in iteration order wins.
        Map<String, String>  idMap = getCacheContactIdMap();
        Map<String, String> equalIdMap = new HashMap<>();
        if (idMap.size() > 0){
            for (Map.Entry<String,String> entry: idMap.entrySet() ){
                String key = entry.getKey();
                String value = entry.getValue();
                if ( (key.length() > 0) && (value.length() > 0) ) {
                    equalIdMap.put(value,key);
                }
            }
        }
        return equalIdMap;
    }
    /**
     * Removes every cached link whose local contact has disappeared, from both the id map and the
     * version map, then writes both back. Later incremental syncs then stop reporting those
     * contacts.
     */
    public void syncCacheIdMap(){
        ContactManager mContactManager = ContactManager.getInstance(context);
        Map<String, String> versionMap = getCacheContactVersionMap();
        Map<String, String> idMap = getCacheContactIdMap();
        ViLogger.d("syncCacheIdMap:versionMap1:"+versionMap.toString());
        ViLogger.d("syncCacheIdMap:idMap1:"+idMap.toString());
        if (idMap.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = idMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                String key = next.getKey();
                String local_id = next.getValue();
                if (local_id.length() > 0) {
                    // Local ids must be numeric strings. Integer.parseInt throws otherwise, and
                    // nothing here catches it.
                    ContactInfo t_contact = mContactManager.getContactById(Integer.parseInt(local_id));
                    if (t_contact == null) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while the loop walks the same map.
                        iterator.remove();
                        versionMap.remove(local_id);
                    }
                }
            }
        }
        ViLogger.d("syncCacheIdMap:versionMap2:"+versionMap.toString());
        ViLogger.d("syncCacheIdMap:idMap2:"+idMap.toString());
        // Both maps are saved even when nothing was removed.
        setCacheContactIdMap(idMap);
        setCacheContactVersionMap(versionMap);
    }

    /**
     * Sorts each cached local id that has a server id into one of three fields by comparing its
     * cached version with ContactManager's current version. An empty current version goes to the
     * delete map. A matching version goes to the equal map, and a different one to the update map.
     * Local ids without a server id are skipped.
     */
    void checkChangeIdMap(){
        ContactManager mContactManager = ContactManager.getInstance(context);
        Map<String, String> versionMap = getCacheContactVersionMap();
        Map<String, String> idMap = getCacheContactIdMap();
        String version;
        String server_id;
        String local_id;
        ViLogger.d("versionMap:"+versionMap.toString());
        // All three maps are rebuilt on every call, so results from earlier calls never mix in.
        m_updateIdMap = new HashMap<>();
        m_deleteIdMap = new HashMap<>();
        m_equalIdMap = new HashMap<>();
        if (versionMap.size() >0) {
            for (Map.Entry<String, String> entry : versionMap.entrySet()) {
                local_id = entry.getKey();
                version = entry.getValue();
                // The id map is keyed by server id, so finding the server id for a local id is a
                // value-to-key lookup.
                server_id = CommonUtils.getKeyWithValue(idMap,local_id);
                // A version entry with no server link cannot be reported to the server, so it is
                // dropped from all three maps.
                if(server_id.length() == 0){
                    continue;
                }
                String update_version = mContactManager.getContactVersion(Integer.parseInt(local_id));
                if (update_version.length() == 0){
                    // ContactManager returns an empty version for a contact that no longer exists
                    // locally. The server id is sent so the server can delete its copy.
                    m_deleteIdMap.put(local_id,server_id);
                }
                // When the cached version is empty but the current one is not, the contact lands
                // in none of the three maps.
                if ( (update_version.length() >0) && (version.length() > 0) ) {
                    // For example, with cached {"5":"3"}, id map {"S9":"5"} and current version
                    // "4", the result is update_id_map {"5":"S9"}. With current version "3", it
                    // would be equal_id_map {"5":"S9"} instead.
                    if(version.equals(update_version)){
                        m_equalIdMap.put(local_id,server_id);
                    }else{
                        ViLogger.d("update_version:"+update_version+":version:"+version);
                        m_updateIdMap.put(local_id,server_id);
                    }
                }

            }
        }
        ViLogger.d("m_updateIdMap:"+m_updateIdMap.toString());
        ViLogger.d("m_deleteIdMap:"+m_deleteIdMap.toString());
        ViLogger.d("m_equalIdMap:"+m_equalIdMap.toString());
    }

    /**
     * The id map is stored under "contact_id_map", with server ids as keys and local ids as
     * values.
     */
    public Map<String, String> getCacheContactIdMap(){
        String cacheKey = "contact_id_map";
        return getCacheMapWithKey(cacheKey);
    }
    public void setCacheContactIdMap(Map<String, String> mapInfo){
        String cacheKey = "contact_id_map";
        setCacheMapWithKey(mapInfo,cacheKey);
    }

    /**
     * The version map is stored under "contact_version_map", mapping local id to the version last
     * synced.
     */
    public Map<String, String> getCacheContactVersionMap(){
        String cacheKey = "contact_version_map";
        return getCacheMapWithKey(cacheKey);
    }
    public void setCacheContactVersionMap(Map<String, String> mapInfo){
        String cacheKey = "contact_version_map";
        setCacheMapWithKey(mapInfo,cacheKey);
    }

    /**
     * Each cached map is stored as a one-element list, and only the first element is read. A
     * missing or empty list gives a new empty HashMap, so callers never receive null from this
     * path.
     */
    public Map<String, String> getCacheMapWithKey(String cacheKey){
        Map<String, String> mapInfo = new HashMap<>();
        List<Map<String, String>> data_list= SharedListUtils.getDataList(context,cacheKey);
        if(data_list.size() > 0){
            // The stored map object is returned as-is, so callers such as syncCacheIdMap edit it
            // in place before saving it back.
            mapInfo = data_list.get(0);
        }
        return mapInfo;
    }
    /**
     * Wraps the map in a single-element list, the form getCacheMapWithKey reads back, and replaces
     * whatever was stored under the key.
     */
    public void setCacheMapWithKey(Map<String, String> mapInfo,String cacheKey){
        ArrayList<Map<String, String>> listMap = new ArrayList<>();
        listMap.add(mapInfo);
        SharedListUtils.setDataList(context,cacheKey,listMap);
    }

}
