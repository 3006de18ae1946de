/*
 * Gson model of the user API response: code, msg and data, where data nests the user's id and
 * login token. objectFromData returns null instead of throwing on bad JSON.
 */
package com.rensanix.android.tv.lvdou.bean;

import com.rensanix.android.tv.App;

public class AdmUser {

    private int code;
    private String msg;
    private Data data;

    public static AdmUser objectFromData(String str) {
        try {
            // Empty input also gives null, because Gson maps it to null.
            return App.gson().fromJson(str, AdmUser.class);
        } catch (Exception e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private Userinfo userinfo;

        public Userinfo getUserinfo() {
            return userinfo;
        }
    }

    public static class Userinfo {

        private int id;
        private String token;

        public int getId() {
            return id;
        }

        public String getToken() {
            return token;
        }
    }
}
