/*
 * Uploads local contacts to the sync server in a cover mode and a merge mode and reports the
 * outcome to the inherited listener. Each method sends onHandleBegin, then calls SyncService's
 * syncCheck. Only when that response holds no "error" object does its callback start the upload.
 * The upload's callback refreshes the id cache, records added server ids and contact versions in
 * SyncService's caches and sends one onHandleEnd with the server's counts. Both nested callbacks
 * share one endMessage, and each failure path sets status -1 on it before onHandleEnd.
 */
package com.valmevex.syncmanager.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valmevex.myapi.model.contact.manager.ContactManager;
import com.valmevex.myapi.service.SyncService;
import com.valmevex.myapi.service.serviceApi.INetCallback;
import com.valmevex.myapi.util.ReflectionUtils;
import com.valmevex.myapi.util.ViLogger;
import com.valmevex.syncmanager.application.BaseApplication;
import com.valmevex.syncmanager.handler.base.BaseHandler;
import com.valmevex.syncmanager.handler.base.HandlerMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UploadHandler extends BaseHandler {
	
	public void uploadContactAndCoverRemote(){
		
		HandlerMessage beginMessage   = new HandlerMessage();
		HandlerMessage processMessage = new HandlerMessage();
		HandlerMessage endMessage     = new HandlerMessage();
		
		// Only the begin message depends on the listener here; the check below runs whether or not
		// a listener is set.
		if(listener != null){
			beginMessage.setMessage("开始上传联系人(覆盖)");
			listener.onHandleBegin(this, ReflectionUtils.getAccessibleMethod(this, "uploadContactAndCoverRemote"), beginMessage);
		}
		
		
		// Declared final so both anonymous callbacks can call the upload and cache methods on this
		// same instance.
		final SyncService mSyncService = SyncService.getInstance(BaseApplication.getInstance());
		mSyncService.syncCheck(new INetCallback() {
			
			@Override
			public void onResponse(int stateCode, boolean success, String body) {
				try {
					// A parse failure, a non-object body or a missing field lands in the catch at
					// the bottom, which ends the upload through onError.
					JSONObject resultDict = (JSONObject) JSON.parse(body); 
					JSONObject err = (JSONObject) resultDict.get("error");
					if (err != null) {
						String errCode = err.getString("code");
						String errMsg = err.getString("message");
						// A refused check ends the upload with the server's message.
						endMessage.setStatus(-1);
						endMessage.setMessage(errMsg);
						if(listener != null){
							listener.onHandleEnd(UploadHandler.this, ReflectionUtils.getAccessibleMethod(UploadHandler.this, "uploadContactAndCoverRemote"), endMessage);
						}
					} else { 
						
						// The upload starts only from inside the check's onResponse, so it never
						// runs when the check reports an error or its body cannot be parsed.
						mSyncService.syncUpload(new INetCallback() {
							
							@Override
							public void onResponse(int stateCode, boolean success, String body) {
								
								// endMessage is shared with the check callback, so its fields are
								// cleared before this response fills them.
								endMessage.setStatus(0);
								endMessage.setMessage("");
								endMessage.setParams(null);
								
								try {
									// Failures in this block go to this callback's onError, which
									// sends the message as given, without the prefix that the
									// check's onError adds.
									JSONObject resultDict = (JSONObject) JSON.parse(body); 
									JSONObject err = (JSONObject) resultDict.get("error");
									if(err != null){
										String errCode = err.getString("code");
										String errMsg = err.getString("message");
										onError(-1, errMsg);
									}else{
										
										// 服务端返回结果
										JSONObject result = (JSONObject) resultDict.get("result");
										// A response with neither "error" nor "result" ends here
										// with status -1 and skips every cache update.
										if (result == null) {
											onError(-1, "服务端返回结果为空");
											return;
										}
										// 缓存id映射关系
										mSyncService.syncCacheIdMap();
										
										//服务器ID和本地ID映射
										ContactManager mContactManager = ContactManager.getInstance(BaseApplication.getInstance());
										// idMap maps server id to local id, as the puts below
										// show, and versionMap maps local id to version; both are
										// read from the caches after syncCacheIdMap is called.
										Map<String,String> idMap = mSyncService.getCacheContactIdMap(); 
										ViLogger.d("idMap1:" + idMap.toString());
										//本地ID和版本
										Map<String,String> versionMap = mSyncService.getCacheContactVersionMap();
										ViLogger.d("versionMap1:" + versionMap.toString());
										
										// 构造新的联系人版本表
										Set<Map.Entry<String, String>> local_id_map =  versionMap.entrySet();
										// The first pass refreshes the version of every local id
										// already in versionMap. Each put reuses a key taken from
										// the iteration, so no key is added while iterating, and
										// an empty id or an empty version leaves the entry as it
										// was.
										Iterator iterator = local_id_map.iterator();
										while(iterator.hasNext()){
											Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
											String local_id = entry.getKey();
											if(local_id.length() > 0){
												// Local ids must parse as int; a non-numeric id
												// throws NumberFormatException, which the catch
												// below turns into a status -1 end message before
												// the set calls run.
												String update_version = mContactManager.getContactVersion(Integer.parseInt(local_id));
												if(update_version.length() > 0){
													versionMap.put(local_id, update_version);
												}
											}
										}
									 
										
										// 添加返回的联系人ID对应表
										JSONObject add_id_map = (JSONObject) result.get("add_id_map"); 
										// add_id_map maps local id to server id; if the result
										// lacks it, toString throws and the upload ends through
										// onError.
										ViLogger.d("add_id_map:" + add_id_map.toString());
										Set<Map.Entry<String, Object>> addMapSet =  add_id_map.entrySet();
										iterator = addMapSet.iterator();
										while(iterator.hasNext()){
											Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
											String local_id = entry.getKey();
											// Example: an entry "12": 3045 gives local_id "12" and
											// server_id "3045", so idMap gains "3045" -> "12" and
											// versionMap gets contact 12's current version.
											String server_id = String.valueOf(entry.getValue());
											// Entries with an empty key or value are skipped, and
											// an existing idMap entry for the same server id is
											// overwritten.
											if(local_id.length() > 0 && server_id.length() > 0){
												idMap.put(server_id, local_id);
												String update_version = mContactManager.getContactVersion(Integer.parseInt(local_id));
												if(update_version.length() > 0){
													versionMap.put(local_id, update_version);
												}
											}
											
										}
										
										 
										ViLogger.d("idMap2:" + idMap.toString());
										// Both maps are written back only after both passes
										// finish; an exception in either pass skips these calls.
										mSyncService.setCacheContactIdMap(idMap);
										
										ViLogger.d("versionMap2:" + versionMap.toString()); 
										mSyncService.setCacheContactVersionMap(versionMap);
										
										 
										// 返回结果信息
										String input_count = String.valueOf(result.get("input_count"));
										String skip_count = String.valueOf(result.get("skip_count"));
										String success_count = String.valueOf(result.get("success_count"));
										String fail_count = String.valueOf(result.get("fail_count"));
										String add_count = String.valueOf(result.get("add_count"));
										String update_count = String.valueOf(result.get("update_count"));
										String equal_count = String.valueOf(result.get("equal_count"));
										String delete_count = String.valueOf(result.get("delete_count"));
										
										
										// Cover mode sets a title and reports only the add, update
										// and delete counts; for example 2, 5 and 0 fill the
										// format in that order.
										endMessage.setStatus(0);
										endMessage.setTitle("上传成功");
										endMessage.setMessage(String.format("增加%s条;更新%s条;删除%s条", add_count, update_count, delete_count));
										
										if(listener != null){
											listener.onHandleEnd(UploadHandler.this, ReflectionUtils.getAccessibleMethod(UploadHandler.this, "uploadContactAndCoverRemote"), endMessage);
										}
										
									}
								} catch (Exception e) {
									e.printStackTrace();
									onError(-1, e.getMessage());
								}
							
							}
							
							@Override
							public void onError(int errorCode,final String message) {
								endMessage.setStatus(-1);
								endMessage.setMessage(message);
								endMessage.setParams(null);
								if(listener != null){
									listener.onHandleEnd(UploadHandler.this, ReflectionUtils.getAccessibleMethod(UploadHandler.this, "uploadContactAndCoverRemote"), endMessage);
								}
							}
						});
						
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Goes to this check callback's own onError, so a bad check body or any
					// exception before the upload ends with the prefixed error text.
					onError(-1, e.getMessage());
				}
				
			}
			
			@Override
			public void onError(int errorCode, String message) {
				// The check's onError prefixes the message and, unlike the upload's onError,
				// leaves params as they are.
				endMessage.setStatus(-1);
				endMessage.setMessage("上传联系人出错，错误信息:" + message);
				if(listener != null){
					listener.onHandleEnd(UploadHandler.this, ReflectionUtils.getAccessibleMethod(UploadHandler.this, "uploadContactAndCoverRemote"), endMessage);
				}
			}
		});
		
		
		
		
	}
	
	/**
	 * Merge variant: it follows the same check-then-upload flow using syncUploadMerge. The id cache
	 * is refreshed and the added ids are mapped, and the end message lists all eight counts.
	 */
	public void uploadContactAndMergeRemote(){
		
		HandlerMessage beginMessage   = new HandlerMessage();
		HandlerMessage processMessage = new HandlerMessage();
		HandlerMessage endMessage     = new HandlerMessage();
		
		if(listener != null){
			beginMessage.setMessage("开始上传联系人(合并)");
			listener.onHandleBegin(this, ReflectionUtils.getAccessibleMethod(this, "uploadContactAndMergeRemote"), beginMessage);
		}
		
		
		final SyncService mSyncService = SyncService.getInstance(BaseApplication.getInstance());
		mSyncService.syncCheck(new INetCallback() {
			
			@Override
			public void onResponse(int stateCode, boolean success, String body) {
				try {
					JSONObject resultDict = (JSONObject) JSON.parse(body); 
					JSONObject err = (JSONObject) resultDict.get("error");
					if (err != null) {
						String errCode = err.getString("code");
						String errMsg = err.getString("message");
						// A refused check ends the upload with the server's message.
						endMessage.setStatus(-1);
						endMessage.setMessage(errMsg);
						if(listener != null){
							listener.onHandleEnd(UploadHandler.this, ReflectionUtils.getAccessibleMethod(UploadHandler.this, "uploadContactAndMergeRemote"), endMessage);
						}
					} else { 
						
						// syncUploadMerge takes the place of syncUpload; the check and the error
						// handling around it match the cover method.
						mSyncService.syncUploadMerge(new INetCallback() {
							
							@Override
							public void onResponse(int stateCode, boolean success, String body) {
								
								endMessage.setStatus(0);
								endMessage.setMessage("");
								endMessage.setParams(null);
								
								try {
									JSONObject resultDict = (JSONObject) JSON.parse(body); 
									JSONObject err = (JSONObject) resultDict.get("error");
									if(err != null){
										String errCode = err.getString("code");
										String errMsg = err.getString("message");
										onError(-1, errMsg);
									}else{
										
										// 服务端返回结果
										JSONObject result = (JSONObject) resultDict.get("result");
										if (result == null) {
											onError(-1, "服务端返回结果为空");
											return;
										}
										// 缓存id映射关系
										mSyncService.syncCacheIdMap();
										// 添加返回的联系人ID对应表, as the cover branch does: local id -> server id
										// becomes the idMap entry server id -> local id, with the contact's version;
										// a contact that already has a server id keeps it.
										Map<String,String> idMap = mSyncService.getCacheContactIdMap();
										Map<String,String> versionMap = mSyncService.getCacheContactVersionMap();
										ContactManager mContactManager = ContactManager.getInstance(BaseApplication.getInstance());
										// If add_id_map is absent the cast yields null and
										// entrySet throws, which the catch reports through
										// onError.
										for (Map.Entry<String, Object> entry : ((JSONObject) result.get("add_id_map")).entrySet()) {
											if (idMap.containsValue(entry.getKey())) continue;
											idMap.put(String.valueOf(entry.getValue()), entry.getKey());
											// Unlike the cover branch, the version is stored even
											// when empty, and contacts not in add_id_map keep
											// their cached versions.
											versionMap.put(entry.getKey(), mContactManager.getContactVersion(Integer.parseInt(entry.getKey())));
										}
										mSyncService.setCacheContactIdMap(idMap);
										mSyncService.setCacheContactVersionMap(versionMap);
										
										// 返回结果信息
										String input_count = String.valueOf(result.get("input_count"));
										String skip_count = String.valueOf(result.get("skip_count"));
										String success_count = String.valueOf(result.get("success_count"));
										String fail_count = String.valueOf(result.get("fail_count"));
										String add_count = String.valueOf(result.get("add_count"));
										String update_count = String.valueOf(result.get("update_count"));
										String equal_count = String.valueOf(result.get("equal_count"));
										String delete_count = String.valueOf(result.get("delete_count"));
										
										
										// No title is set here, unlike the cover branch.
										endMessage.setStatus(0);
										endMessage.setMessage(String.format("总数:%s, 跳过:%s, 成功:%s, 失败:%s, 添加:%s, 更新:%s, 相同:%s, 删除:%s", input_count, skip_count, success_count, fail_count, add_count, update_count, equal_count, delete_count));
										
										if(listener != null){
											listener.onHandleEnd(UploadHandler.this, ReflectionUtils.getAccessibleMethod(UploadHandler.this, "uploadContactAndMergeRemote"), endMessage);
										}
										
									}
								} catch (Exception e) {
									e.printStackTrace();
									onError(-1, e.getMessage());
								}
							
							}
							
							@Override
							public void onError(int errorCode,final String message) {
								endMessage.setStatus(-1);
								endMessage.setMessage(message);
								endMessage.setParams(null);
								if(listener != null){
									listener.onHandleEnd(UploadHandler.this, ReflectionUtils.getAccessibleMethod(UploadHandler.this, "uploadContactAndMergeRemote"), endMessage);
								}
							}
						});
						
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					onError(-1, e.getMessage());
				}
				
			}
			
			@Override
			public void onError(int errorCode, String message) {
				endMessage.setStatus(-1);
				endMessage.setMessage("上传联系人出错，错误信息:" + message);
				if(listener != null){
					listener.onHandleEnd(UploadHandler.this, ReflectionUtils.getAccessibleMethod(UploadHandler.this, "uploadContactAndMergeRemote"), endMessage); 
				}
			}
		});
		
		
	}
	
}
