/*
 * Keeps a local SQLite record of billing purchases, one row per purchase in a table named loss. A
 * single eager instance opens the database "BT_SDK_LOSS_ORDER" with the app taken from BTSDKModel.
 * insert stores a Purchase's signature and original JSON with the current username, isAddLoss
 * checks whether a signature is already stored, and getAllLoseOrder reads every row back as
 * BTSDKLossOrderBean.
 */
package com.quanonor.sdk.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.BTUserDHBean;

import java.util.ArrayList;

public class BTSDKLossHelper extends SQLiteOpenHelper {

    /**
     * Built when the class loads, so the constructor reads BTSDKModel's app at that moment, not
     * when getInstance is later called.
     */
    private static final BTSDKLossHelper ourInstance = new BTSDKLossHelper();

    public static BTSDKLossHelper getInstance() {
        return ourInstance;
    }

    private BTSDKLossHelper() {
        super(BTSDKModel.getInstance().getApp(), "BT_SDK_LOSS_ORDER", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Both signature and json are unique, so inserting the same purchase again fails the
        // constraint; insert catches that exception, which makes a repeat insert a logged no-op.
        String sql = "create table loss\n" +
                "(\n" +
                "    _id       integer primary key autoincrement,\n" +
                "    username  text,\n" +
                "    signature text not null unique,\n" +
                "    json      text not null unique\n" +
                ");";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void insert(Purchase purchase) {
        // Stays empty when there is no user info or its username is empty, so rows never get a
        // null username from this path.
        String username = "";
        BTUserDHBean bean = BTSDKModel.getInstance().getBTDHInfo();
        if (bean != null && !TextUtils.isEmpty(bean.getUsername())) {
            username = bean.getUsername();
        }
        SQLiteDatabase database = getWritableDatabase();
        try {
            String sql = "insert into loss (username, signature, json)\n" +
                    "values (?, ?, ?);";
            // Bound arguments keep quotes inside the purchase JSON from breaking the statement.
            database.execSQL(sql, new Object[]{username, purchase.getSignature(), purchase.getOriginalJson()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAddLoss(String signature) {
        boolean ret = false;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            String sql = "select *\n" +
                    "from loss\n" +
                    "where signature is ?;";
            cursor = db.rawQuery(sql, new String[]{signature});
            // Any matching row means the signature was recorded; a query that throws leaves ret
            // false.
            if (cursor.getCount() > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    public ArrayList<BTSDKLossOrderBean> getAllLoseOrder() {
        ArrayList<BTSDKLossOrderBean> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select *\n" +
                    "from loss\n" +
                    "order by _id desc;";
            // Newest first: rows with _id 1, 2, 3 come back as 3, 2, 1.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    // Indexes follow the create-table column order under select *, so reordering
                    // columns there shifts these reads.
                    int id = cursor.getInt(0);
                    String username = cursor.getString(1);
                    String signature = cursor.getString(2);
                    String json = cursor.getString(3);
                    list.add(new BTSDKLossOrderBean(id, username, signature, json));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Rows read before the failure stay in the list, so the result may be partial rather
            // than empty.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
