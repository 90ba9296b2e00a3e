/*
 * Reports a change of automatic sync frequency to the handler's listener and does no other work.
 * Each public method builds begin, processing and end messages and puts its SyncType code under
 * the "sync_freq" key. Only when the inherited listener is set, it calls onHandleBegin,
 * onHandleProcessing and onHandleEnd in that order. The end message carries status 0 and the
 * params map, so the listener reads the chosen frequency from it. With no listener a call has no
 * effect.
 */
package com.valmevex.syncmanager.handler;

import com.valmevex.myapi.util.ReflectionUtils;
import com.valmevex.syncmanager.handler.base.BaseHandler;
import com.valmevex.syncmanager.handler.base.HandlerMessage;
import com.valmevex.syncmanager.model.SyncType;

import java.util.HashMap;
import java.util.Map;

public class SyncHandler extends BaseHandler {

	/**
	 * The name string given to ReflectionUtils.getAccessibleMethod must stay equal to this
	 * method's name, because the listener receives whatever that lookup returns for the name;
	 * renaming the method alone changes what is passed.
	 */
	public void syncWhenChanged(){
		
		HandlerMessage beginMessage   = new HandlerMessage();
		HandlerMessage processMessage = new HandlerMessage();
		HandlerMessage endMessage     = new HandlerMessage();
		
		Map<String,Object> params = new HashMap<String,Object>();
		// The sync_freq codes are SyncType's, which SyncCore and the main screen read back.
		params.put("sync_freq", SyncType.SYNC_WHEN_CHANGED);
		
		// The params map is built before this check but leaves the method only through endMessage,
		// so without a listener it is discarded.
		if(listener != null){
			beginMessage.setMessage("正在开启即时同步");
			listener.onHandleBegin(this, ReflectionUtils.getAccessibleMethod(this, "syncWhenChanged"), beginMessage);
			
			processMessage.setMessage("正在进行处理");
			listener.onHandleProcessing(this, ReflectionUtils.getAccessibleMethod(this, "syncWhenChanged"), processMessage);
			
			
			// Status 0 marks success, and the end message is the only one of the three that
			// carries the params.
			endMessage.setStatus(0);
			endMessage.setMessage("即时同步开启成功");
			endMessage.setParams(params);
			listener.onHandleEnd(this, ReflectionUtils.getAccessibleMethod(this, "syncWhenChanged"), endMessage);
		}
 		
	}
	
	/**
	 * Same flow as syncWhenChanged; only the SyncType code, the texts and the looked-up name
	 * differ.
	 */
	public void syncEveryDay(){ 
		HandlerMessage beginMessage   = new HandlerMessage();
		HandlerMessage processMessage = new HandlerMessage();
		HandlerMessage endMessage     = new HandlerMessage();
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("sync_freq", SyncType.SYNC_EVERY_DAY);
		
		if(listener != null){
			beginMessage.setMessage("正在开启每日同步一次");
			listener.onHandleBegin(this, ReflectionUtils.getAccessibleMethod(this, "syncEveryDay"), beginMessage);
			
			processMessage.setMessage("正在进行处理");
			listener.onHandleProcessing(this, ReflectionUtils.getAccessibleMethod(this, "syncEveryDay"), processMessage);
			
			
			endMessage.setStatus(0);
			endMessage.setMessage("每日同步一次开启成功");
			endMessage.setParams(params);
			listener.onHandleEnd(this, ReflectionUtils.getAccessibleMethod(this, "syncEveryDay"), endMessage);
		}
	}
	
	public void syncEveryWeek(){
		HandlerMessage beginMessage   = new HandlerMessage();
		HandlerMessage processMessage = new HandlerMessage();
		HandlerMessage endMessage     = new HandlerMessage();
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("sync_freq", SyncType.SYNC_EVERY_WEEK);
		
		if(listener != null){
			beginMessage.setMessage("正在开启每周同步一次");
			listener.onHandleBegin(this, ReflectionUtils.getAccessibleMethod(this, "syncEveryWeek"), beginMessage);
			
			processMessage.setMessage("正在进行处理");
			listener.onHandleProcessing(this, ReflectionUtils.getAccessibleMethod(this, "syncEveryWeek"), processMessage);
			
			
			endMessage.setStatus(0);
			endMessage.setMessage("每周同步一次开启成功");
			endMessage.setParams(params);
			listener.onHandleEnd(this, ReflectionUtils.getAccessibleMethod(this, "syncEveryWeek"), endMessage);
		}
	}
	 
	public void syncClose(){
		
		HandlerMessage beginMessage   = new HandlerMessage();
		HandlerMessage processMessage = new HandlerMessage();
		HandlerMessage endMessage     = new HandlerMessage();
		
		Map<String,Object> params = new HashMap<String,Object>();
		// Closing goes through the same params key as the frequencies, so it reaches the listener
		// as one more sync_freq value.
		params.put("sync_freq", SyncType.SYNC_CLOSE);
		
		if(listener != null){
			beginMessage.setMessage("正在关闭自动同步");
			listener.onHandleBegin(this, ReflectionUtils.getAccessibleMethod(this, "syncClose"), beginMessage);
			
			processMessage.setMessage("正在进行处理");
			listener.onHandleProcessing(this, ReflectionUtils.getAccessibleMethod(this, "syncClose"), processMessage);
			
			
			endMessage.setStatus(0);
			endMessage.setMessage("自动同步关闭成功");
			endMessage.setParams(params);
			listener.onHandleEnd(this, ReflectionUtils.getAccessibleMethod(this, "syncClose"), endMessage);
		}
	}
	
	
}
