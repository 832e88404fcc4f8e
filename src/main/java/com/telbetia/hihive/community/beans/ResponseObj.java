/*
 * Pairs a tag with a response string; both are set once in the constructor and never change.
 */
package com.telbetia.hihive.community.beans;

public class ResponseObj {
    private final String tag;
    private final String response;

    public ResponseObj(String tag, String response) {
        this.tag = tag;
        this.response = response;
    }

    public String getTag() {
        return tag;
    }

    public String getResponse() {
        return response;
    }
}
