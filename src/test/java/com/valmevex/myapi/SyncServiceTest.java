/*
 * Calls SyncService directly rather than through screens. It checks upload cover, download and
 * count on a logged-in account, the login checks made before a request is sent, and the pruning of
 * the cached id and version maps after a local delete.
 */
package com.valmevex.myapi;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valmevex.AppTestBase;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.myapi.service.SyncService;
import com.valmevex.myapi.util.SharedPreferencesUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Job 17: the sync API's calls that no screen makes, and its login checks. */
public class SyncServiceTest extends AppTestBase {

    /**
     * Runs the call with a fresh slot, waits for the reply, and returns the "result" object parsed
     * from it.
     */
    private JSONObject result(Consumer<String[]> call) {
        String[] body = new String[1];
        call.accept(body);
        waitFor(() -> body[0] != null);
        return JSON.parseObject(body[0]).getJSONObject("result");
    }

    @Test
    public void uploadCoverSendsEveryContactAsNewAndDownloadReturnsTheAccount() {
        loginNewAccount();
        ContactManager.getInstance(app).insert(contact("张", "三", "13800000001"));
        ContactManager.getInstance(app).insert(contact("李", "四", "13800000002"));
        SyncService sync = SyncService.getInstance(app);
        // Counts come back as strings in the result object.
        assertEquals("2", result(body -> sync.syncUploadCover(callback(body))).getString("add_count"));
        // A second cover reports both contacts added again and the two from the first upload
        // deleted, so the account is replaced rather than appended to.
        JSONObject again = result(body -> sync.syncUploadCover(callback(body)));
        assertEquals("2", again.getString("add_count"));
        assertEquals("2", again.getString("delete_count"));
        // Download then lists 2 items, not 4, confirming the replacement.
        assertEquals(2, result(body -> sync.syncDownload(callback(body))).getJSONObject("items").size());
        assertEquals("2", result(body -> sync.syncContactCount(callback(body))).getString("count"));
    }

    @Test
    public void callsWithoutValidEvidenceFailBeforeSending() {
        SyncService sync = SyncService.getInstance(app);
        String[] body = new String[1];
        sync.syncUpload(callback(body));
        // Asserted without waitFor: with no evidence stored, the error callback runs
        // synchronously, before any request.
        assertEquals("error:need login", body[0]);
        // Evidence that parses as a JSON array rather than an object makes the check fail with the
        // generic exception message.
        SharedPreferencesUtils.saveString(app, "kLoginEvidence", "[1]");
        sync.syncCheck(callback(body));
        assertEquals("error:exception happened!", body[0]);
    }

    @Test
    public void cacheUpkeepDropsMappingsOfDeletedContacts() {
        ContactManager manager = ContactManager.getInstance(app);
        int kept = manager.insert(contact("张", "三", "1"));
        int gone = manager.insert(contact("李", "四", "2"));
        SyncService sync = SyncService.getInstance(app);
        Map<String, String> ids = new HashMap<>();
        // The id map goes from server id to local id; the version map is keyed by local id.
        ids.put("S1", String.valueOf(kept));
        ids.put("S2", String.valueOf(gone));
        sync.setCacheContactIdMap(ids);
        // Copied into a HashMap because Map.of is immutable and the upkeep removes entries.
        sync.setCacheContactVersionMap(new HashMap<>(Map.of(String.valueOf(kept), "1", String.valueOf(gone), "1")));
        manager.delete(gone);
        // Drops entries whose local contact no longer exists from both maps.
        sync.syncCacheIdMap();
        assertEquals(Map.of("S1", String.valueOf(kept)), sync.getCacheContactIdMap());
        assertEquals(Map.of(String.valueOf(kept), "1"), sync.getCacheContactVersionMap());
    }
}
