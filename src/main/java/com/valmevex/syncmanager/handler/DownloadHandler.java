/*
 * Runs a two-step contact download and reports it to the handler's listener: one begin message,
 * then one end message carrying either status 0 with counts or -1 with a reason. The sync check
 * must answer without an error member before syncDownload is requested. Every failure of either
 * step is routed into downloadCallback, so each path finishes in end(). writeToPhone inserts or
 * updates phone contacts through ContactManager, deletes the rest in cover mode, and then rewrites
 * the id and version maps cached by SyncService.
 */
package com.valmevex.syncmanager.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.myapi.model.contact.model.ContactInfo;
import com.valmevex.myapi.service.SyncService;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.myapi.util.ReflectionUtils;
import com.valmevex.syncmanager.application.BaseApplication;
import com.valmevex.syncmanager.handler.base.BaseHandler;
import com.valmevex.syncmanager.handler.base.HandlerMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contact download, in UploadHandler's manner: a sync check, then syncDownload, whose
 * result.items (keyed by server id) are written to the phone through ContactManager.
 */
public class DownloadHandler extends BaseHandler {

	/**
	 * Cover: the phone ends equal to the account; mapped contacts are updated, the others
	 * inserted, and phone contacts the account lacks are deleted.
	 */
	public void downloadContactAndCoverLocal(){
		download("downloadContactAndCoverLocal", "开始下载联系人(覆盖)", true);
	}

	/**
	 * Merge: the account's contacts are updated or inserted; nothing on the phone is deleted.
	 */
	public void downloadContactAndMergeLocal(){
		download("downloadContactAndMergeLocal", "开始下载联系人(合并)", false);
	}

	/**
	 * The method is found again by its name through reflection, so the listener receives the
	 * public entry method, cover or merge, as the origin of both the begin and the end message.
	 */
	private void download(final String methodName, String beginText, final boolean cover){
		HandlerMessage beginMessage = new HandlerMessage();
		final HandlerMessage endMessage = new HandlerMessage();

		if(listener != null){
			beginMessage.setMessage(beginText);
			listener.onHandleBegin(this, ReflectionUtils.getAccessibleMethod(this, methodName), beginMessage);
		}

		// BaseApplication supplies the context because the handler holds none; it is null if the
		// Application's onCreate has not yet run.
		final SyncService mSyncService = SyncService.getInstance(BaseApplication.getInstance());
		final INetCallback downloadCallback = new INetCallback() {
			@Override
			public void onResponse(int stateCode, boolean success, String body) {
				try {
					// A body that is not a JSON object, or a null body from a non-2xx reply, makes
					// this block throw, and the catch reports it as -1 with the exception's
					// message.
					JSONObject resultDict = (JSONObject) JSON.parse(body);
					JSONObject err = (JSONObject) resultDict.get("error");
					JSONObject result = (JSONObject) resultDict.get("result");
					if (err != null) {
						end(-1, err.getString("message"));
					} else if (result == null) {
						end(-1, "服务端返回结果为空");
					} else {
						writeToPhone(result.getJSONObject("items"));
					}
				} catch (Exception e) {
					end(-1, e.getMessage());
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				end(-1, message);
			}

			private void writeToPhone(JSONObject items){
				mSyncService.syncCacheIdMap();
				ContactManager mContactManager = ContactManager.getInstance(BaseApplication.getInstance());
				// idMap is keyed by server id with local id values; versionMap by local id.
				Map<String,String> idMap = mSyncService.getCacheContactIdMap();
				Map<String,String> versionMap = mSyncService.getCacheContactVersionMap();
				int add = 0, update = 0, delete = 0;
				Set<String> kept = new HashSet<>();
				for (String server_id : items.keySet()) {
					ContactInfo remote = items.getJSONObject(server_id).toJavaObject(ContactInfo.class);
					// Clearing the id keeps it out of the JSON comparison below.
					remote.setContact_id(null);
					String local_id = idMap.get(server_id);
					// A null result is treated as a missing contact, so a server id with no
					// mapping, or whose mapped local contact is gone, falls through to insert.
					ContactInfo local = local_id == null ? null : mContactManager.getContactById(Integer.parseInt(local_id));
					if (local == null) {
						local_id = String.valueOf(mContactManager.insert(remote));
						// The new mapping is recorded at once, so the version map rebuilt below
						// includes this contact and cover mode keeps it.
						idMap.put(server_id, local_id);
						add++;
					} else if (!JSON.toJSONString(local).equals(JSON.toJSONString(remote))) {
						mContactManager.update(Integer.parseInt(local_id), remote);
						update++;
					}
					kept.add(local_id);
				}
				if (cover) {
					// Cover drops mappings for server ids missing from this download, then deletes
					// every phone contact not kept in this pass. For example, with items a and b,
					// phone contacts 1, 2 and 3, a mapped to 1 and b newly inserted as 4, kept is
					// {1, 4} and contacts 2 and 3 are deleted; a delete returning RESULT_FAIL is
					// not counted.
					idMap.keySet().retainAll(items.keySet());
					for (Integer id : mContactManager.getAllContactInfo().keySet()) {
						if (!kept.contains(String.valueOf(id)) && mContactManager.delete(id) != ContactManager.RESULT_FAIL) {
							delete++;
						}
					}
				}
				// Versions are rebuilt only for mapped contacts: the phone's current version when
				// it is non-empty, otherwise the previously cached one, which is null for a
				// contact that was never cached.
				Map<String,String> newVersionMap = new HashMap<>();
				for (String local_id : idMap.values()) {
					String version = mContactManager.getContactVersion(Integer.parseInt(local_id));
					newVersionMap.put(local_id, version.length() > 0 ? version : versionMap.get(local_id));
				}
				// An exception thrown earlier in writeToPhone jumps to the catch in onResponse and
				// reports -1, so these two saves run only after every phone write has passed.
				mSyncService.setCacheContactIdMap(idMap);
				mSyncService.setCacheContactVersionMap(newVersionMap);

				endMessage.setTitle("下载成功");
				// For example, two inserts, one update and no deletes give 增加2条;更新1条;删除0条.
				end(0, String.format("增加%s条;更新%s条;删除%s条", add, update, delete));
			}

			// end fills the shared endMessage, and only the success path sets a title, so failures
			// reach the listener with a null title.
			private void end(int status, String message){
				endMessage.setStatus(status);
				endMessage.setMessage(message);
				if(listener != null){
					listener.onHandleEnd(DownloadHandler.this, ReflectionUtils.getAccessibleMethod(DownloadHandler.this, methodName), endMessage);
				}
			}
		};

		// The check reply's status code and success flag are ignored; only an error member in its
		// body stops the download.
		mSyncService.syncCheck(new INetCallback() {
			@Override
			public void onResponse(int stateCode, boolean success, String body) {
				try {
					JSONObject err = (JSONObject) ((JSONObject) JSON.parse(body)).get("error");
					if (err != null) {
						downloadCallback.onError(-1, err.getString("message"));
					} else {
						mSyncService.syncDownload(downloadCallback);
					}
				} catch (Exception e) {
					downloadCallback.onError(-1, e.getMessage());
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				// The check's own error code is passed on, but end() reports -1 whatever code
				// arrives.
				downloadCallback.onError(errorCode, message);
			}
		});
	}
}
