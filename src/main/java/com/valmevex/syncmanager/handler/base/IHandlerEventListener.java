/*
 * Each stage callback is given the handler doing the work, the reflected Method being handled and
 * its HandlerMessage, so one listener can follow many handlers.
 */
package com.valmevex.syncmanager.handler.base;

import java.lang.reflect.Method;

/**
 * 事件分发的统一回调类，代表Handler整个处理过程的各个阶段，共有三个方法
 * 处理开始 onHandleBegin
 * 处理中 onHandleProcessing
 * 处理结束 onHandleEnd
 */
public interface IHandlerEventListener {

    void onHandleBegin(BaseHandler handler, Method method, HandlerMessage handlerMessage);

    void onHandleProcessing(BaseHandler handler, Method method, HandlerMessage handlerMessage);

    void onHandleEnd(BaseHandler handler, Method method, HandlerMessage handlerMessage);

}
