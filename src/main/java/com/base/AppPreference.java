/*
 * Shared access to a single private SharedPreferences file for String, boolean and int values.
 * init must run first, because every read and write goes through the static mSP it sets.
 * getInstance creates one instance lazily and returns it on later calls. A missing key reads as an
 * empty string, false or 0. Writes use apply, which changes memory at once and saves to disk in
 * the background.
 */
package com.base;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {

    public static SharedPreferences mSP;

    private static AppPreference INSTANCE = null;

    public static void init(Context context, String STORAGE_NAME) {
        // Calling init again switches every later read and write to the new file, because the
        // instance methods use mSP on each call.
        mSP = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreference getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppPreference();
        }

        return INSTANCE;
    }

    // get String
    public String read(String key) {
        return mSP.getString(key, "");
    }

    // get boolean
    public boolean readBoolean(String key) {
        return mSP.getBoolean(key, false);
    }

    // get Int
    public int readInt(String key) {
        return mSP.getInt(key, 0);
    }

    // write String
    public void write(String key, String content) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putString(key, content);
        editor.apply();
    }

    // write boolean
    public void writeBoolean(String key, Boolean content) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putBoolean(key, content);
        editor.apply();
    }

    // write Int
    public void writeInt(String key, int value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void clearAllCache() {
        if (mSP != null) {
            // The null check lets this run before init without failing; clear removes every key in
            // the file, not just the keys written here.
            mSP.edit().clear().apply();
        }
    }

}
