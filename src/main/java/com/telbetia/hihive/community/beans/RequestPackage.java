/*
 * Bundles a request's tag, URL and JSON body as strings; each field is null until its setter runs,
 * and nothing here checks or parses them.
 */
package com.telbetia.hihive.community.beans;

public class RequestPackage {
    private String tag;
    private String url;
    private String jsonParams;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJsonParams() {
        return jsonParams;
    }

    public void setJsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
    }
}
