// Stands in for the Zendesk SDK's ZendeskCallback (com.zendesk.service).
package com.zendesk.service;

/**
 * Receives the answer of a Zendesk call, or why it failed.
 */
public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
