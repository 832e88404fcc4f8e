/*
 * Holds one address-book entry as a mutable bean; ReactBridgeTest reads the address-book sync
 * result as a JSON array of these.
 */
package com.telbetia.hihive.community.beans;

// Field names are the JSON keys that Gson reads and writes.
public class Contact {
    private String msisdn;
    private String name;
    private String imageString;
    private String jid;
    /**
     * The tests expect 1 for a contact whose number is on the server and 2 for one that is not; if
     * never set it stays 0.
     */
    private int status;
    /**
     * Filled for a contact with several numbers and left null otherwise; Gson by default writes no
     * key for a null field.
     */
    private String[] msisdnArr;

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String[] getMsisdnArr() {
        return msisdnArr;
    }

    public void setMsisdnArr(String[] msisdnArr) {
        this.msisdnArr = msisdnArr;
    }
}
