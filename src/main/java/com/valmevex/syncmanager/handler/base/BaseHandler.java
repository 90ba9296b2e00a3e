/*
 * Holds one optional event listener for subclasses; bind returns the handler itself so calls can
 * chain, and unbind clears it.
 */
package com.valmevex.syncmanager.handler.base;

public abstract class BaseHandler {

    protected IHandlerEventListener listener;

    public BaseHandler bind(IHandlerEventListener listener) {
        this.listener = listener;
        return this;
    }

    public void unbind() {
        listener = null;
    }
}
