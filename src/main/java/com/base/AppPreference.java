package com.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one SharedPreferences file; init() must run before any read or write, since
 * the methods use mSP directly.
 */
public class AppPreference {

    public static SharedPreferences mSP;

    private static AppPreference INSTANCE = null;

    public static void init(Context context, String STORAGE_NAME) {
        mSP = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Lazy singleton without synchronization; intended for use from one thread.
     */
    public static AppPreference getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppPreference();
        }

        return INSTANCE;
    }

    // get String
    public String read(String uid) {
        // Missing keys read as "", false or 0, so callers cannot tell absent from stored defaults.
        String value = mSP.getString(uid, "");
        return value;
    }

    // get boolean
    public boolean readBoolean(String uid) {
        boolean value = mSP.getBoolean(uid, false);
        return value;
    }

    // get Int
    public int readInt(String uid) {
        int value = mSP.getInt(uid, 0);
        return value;
    }

    // write String
    public void write(String uid, String content) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putString(uid, content);
        // apply() writes asynchronously; a read right after still sees the new value in memory.
        editor.apply();
    }

    // write boolean
    public void writeBoolean(String uid, Boolean content) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putBoolean(uid, content);
        editor.apply();
    }

    // write Int
    public void writeInt(String uid, int value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putInt(uid, value);
        editor.apply();
    }

    public void clearAllCache() {
        if (mSP != null) {
            mSP.edit().clear().apply();
        }
    }

}
