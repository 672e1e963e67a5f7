/*
 * Receives the outcome of a request, tagged with its event id.
 */
package com.apple.common;

public interface HttpCallback {

    public void onSuccess(String content,Object entity,String eventId);

    public void onFailure(Throwable error, String content,String eventId);

}
