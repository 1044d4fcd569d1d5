/*
 * Plain holder for one user's uid, sid, name and stored password, each a String that stays null
 * until its setter runs.
 */
package com.mibevel.PrimaryClassTV.db.user;

/**
 * A row of USER: name is the mobile number, psw the AES-encrypted password.
 */
public class User {
    private String uid;
    private String sid;
    private String name;
    /**
     * Store and compare it as it is held; AES.decrypt takes the key text first and then this
     * value.
     */
    private String psw;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }
}
