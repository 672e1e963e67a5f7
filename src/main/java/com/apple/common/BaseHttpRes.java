/*
 * Maps an event id to a URL path and a parser; the two-argument getUrl puts the server address in
 * front of that path.
 */
package com.apple.common;

public abstract class BaseHttpRes {

    public abstract String getUrl(String eventId);
    
    public String getUrl(String eventId,String server){
        String url="";
        switch(eventId){
        default:
            url=server+getUrl(eventId);
        }
        return url;
    }
    
    public  abstract  Object getPaser(String eventId);
}
