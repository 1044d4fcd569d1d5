/*
 * Stores login records in the USER table and returns the most recently logged-in user.
 * insertUserInfo calls isExistUser first. A known uid gets its login time and sid refreshed, and
 * its password too when a non-empty one is given. A new uid gets a full row. Each write stamps
 * lastLoginTime with DateUtil.getCurrentDate(), and lastLoginUserInfo picks the row with the
 * highest stored value. Database errors are printed and swallowed.
 */
package com.mibevel.PrimaryClassTV.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibevel.PrimaryClassTV.db.DBOpenHelper;
import com.utils.DateUtil;
import com.utils.StringUtil;

public class UserData {
    private SQLiteDatabase db = null;

    public UserData() {
        db = DBOpenHelper.getInstance().getDataBase();
    }

    public void release() {
        db = null;
    }

    /**
     * user must be non-null, because its uid is read before any check.
     */
    public void insertUserInfo(User user) {
        //先判断是否存在
        if (isExistUser(user.getUid())) {
            // An empty password keeps the stored one, so a login without a password does not erase
            // it.
            if (StringUtil.isEmpty(user.getPsw())) {
                //更新最后登录时间
                String sql = "UPDATE USER SET lastLoginTime = ?,sid =?  where uid = ? ";
                String time = DateUtil.getCurrentDate();
                try {
                    Object[] obj = new Object[]{
                            time,
                            user.getSid(),
                            user.getUid()
                    };
                    db.execSQL(sql, obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String sql = "UPDATE USER SET password = ?,lastLoginTime = ?,sid =? where uid = ? ";
                String time = DateUtil.getCurrentDate();
                try {
                    Object[] obj = new Object[]{
                            user.getPsw(),
                            time,
                            user.getSid(),
                            user.getUid()
                    };
                    db.execSQL(sql, obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The User's name is written to the mobile column, and lastLoginUserInfo reads mobile
            // back into the name.
            String sql = "REPLACE INTO USER (uid,mobile,password,lastLoginTime,sid ) VALUES(?,?,?,?,?)";
            String time = DateUtil.getCurrentDate();
            try {
                Object[] obj = new Object[]{
                        user.getUid(),
                        user.getName(),
                        user.getPsw(),
                        time,
                        user.getSid()
                };
                db.execSQL(sql, obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when at least one row has this uid. It also returns false when the query fails.
     */
    public boolean isExistUser(String uid) {
        boolean has = false;
        Cursor cursor;
        String[] arg = new String[]{uid};
        String sql = "SELECT * FROM USER WHERE uid = ?";
        try {
            cursor = db.rawQuery(sql, arg);
            if (cursor.getCount() > 0) {
                has = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return has;
    }


    /**
     * Rows with an empty uid are skipped. Only uid, mobile (as name) and password are loaded, so
     * sid stays unset on the returned User. Returns null when no row qualifies or the query fails.
     */
    public User lastLoginUserInfo() {
        User user = null;
        Cursor cursor;
        String sql = "SELECT * FROM USER  WHERE uid <> '' order by lastLoginTime DESC limit 1";
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst() == true) {
                    user = new User();
                    user.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    user.setName(cursor.getString(cursor.getColumnIndex("mobile")));
                    user.setPsw(cursor.getString(cursor.getColumnIndex("password")));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }


    /**
     * A uid that StringUtil.isEmpty treats as empty deletes nothing. Rows for this user in
     * BOOK_USER are left in place.
     */
    public void deleteUser(String uid) {
        if (!StringUtil.isEmpty(uid)) {
            String[] arg = new String[]{uid};
            String sql = "DELETE FROM USER where uid = ? ";
            try {
                db.execSQL(sql, arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
