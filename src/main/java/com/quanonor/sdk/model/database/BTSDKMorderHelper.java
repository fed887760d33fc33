/*
 * Keeps a local SQLite record of in-app purchase orders in one table, mijuorders, and follows each
 * order through its stages: the platform order created before payment, the binding to a Google
 * Play purchase, then the sync and consume flags. One shared helper opens the database sdkdb, and
 * onCreate builds the table on first open. The stage filters set the call order. onPOrderCreated
 * adds an open row, and getPOrder finds the open row a purchase belongs to. onGooglePay binds that
 * row, and onOrderSync and onOrderConsume then mark it by Google order id and token. The getAll*
 * and query* methods read rows back at any stage, and errors raised while a statement runs come
 * back as false, an empty string, null or a partial list.
 */
package com.quanonor.sdk.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.pay.utils.Purchase;
import com.quanonor.sdk.utils.BTSPUtils;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, so the database file is created and opened on demand; the private
 * constructor plus the static field make ourInstance the only helper, and every caller shares it.
 */
public class BTSDKMorderHelper extends SQLiteOpenHelper {
    /**
     * Built eagerly when the class is initialized, so the constructor's call into BTSDKModel for
     * the application context happens at that moment rather than on the first query.
     */
    private static final BTSDKMorderHelper ourInstance = new BTSDKMorderHelper();

    public static BTSDKMorderHelper getInstance() {
        return ourInstance;
    }

    private BTSDKMorderHelper() {
        // Names the database file sdkdb at schema version 1 with the default cursor factory;
        // SQLiteOpenHelper opens the file only on the first getWritableDatabase or
        // getReadableDatabase call, which is when onCreate runs for a new file.
        super(BTSDKModel.getInstance().getApp(), "sdkdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here matters: the getAll* readers read select * by position, 0 for _id
        // through 12 for sync, so adding or reordering a column shifts every index there. The
        // unique constraints on createTime, pOrder and the g* columns make an insert or bind fail
        // when the value already sits in another row, while SQLite still allows many NULLs in the
        // nullable unique columns.
        String CMD =
                "create table mijuorders\n" +
                        "(\n" +
                        "--     主键\n" +
                        "    _id        integer primary key autoincrement,\n" +
                        "--     状态 1:平台订单 , 2:绑定谷歌订单 , 3:同步订单(已完成)\n" +
                        "    state      integer        not null default 1,\n" +
                        "--     是否绑定谷歌订单 : state = 2\n" +
                        "    bind       integer                 default 0,\n" +
                        "--     订单创建时间\n" +
                        "    createTime integer unique not null,\n" +
                        "--     平台订单号\n" +
                        "    pOrder     text           not null unique,\n" +
                        "--     商品ID\n" +
                        "    sku        text           not null,\n" +
                        "--     谷歌订单号\n" +
                        "    gOrder     text unique,\n" +
                        "--     谷歌支付时间\n" +
                        "    gTime      integer unique,\n" +
                        "--     谷歌支付凭证\n" +
                        "    gSignature text unique,\n" +
                        "--     谷歌支付秘钥\n" +
                        "    gToken     text unique,\n" +
                        "--     谷歌支付原数据\n" +
                        "    gJson      text unique,\n" +
                        "--     是否消费成功该订单\n" +
                        "    consume    integer                 default 0,\n" +
                        "--     是否同步该订单\n" +
                        "    sync       integer                 default 0\n" +
                        ");";
        db.execSQL(CMD);
        // Runs once per database file, inside onCreate, so the stored millisecond timestamp marks
        // when the table was first made.
        BTSPUtils.putLong("BT_SDK_DB_CREATE_TIME", System.currentTimeMillis());
    }

    //    创建平台订单
    public boolean onPOrderCreated(String pSkuId, String pOrderId) {
        // Adds a row in state 1 with bind, consume and sync at their default 0 and every g* field
        // NULL, which is the shape that getPOrder and getAllNoPayOrders look for. Opening the
        // database sits outside the try, so only statement errors become false, for example a
        // pOrderId that already exists or a createTime equal to another row's, since both columns
        // are unique.
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // The current time is concatenated as a number rather than bound; the two placeholders
            // take pOrder then sku, which is why the argument array lists pOrderId before pSkuId.
            String CMD =
                    "insert into mijuorders (createTime, pOrder, sku)\n" +
                            "values (" + System.currentTimeMillis() + ", ?, ?);";
            db.execSQL(CMD, new Object[]{pOrderId, pSkuId});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //    查询平台订单号
    public String getPOrder(Purchase purchase) {
        // Finds the platform order a store purchase most likely belongs to: the newest open row
        // (state 1, unbound, unsynced, unconsumed, no gOrder) for the same sku whose createTime is
        // strictly before the purchase time. Say open rows for sku X were created at 1000 and
        // 2000. A purchase at 2500 sorts the 2000 row first and returns its pOrder, a purchase at
        // 1500 returns the 1000 row, and a purchase at 900 returns an empty string.
        String pOrder = "";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String CMD =
                    "select pOrder \n" +
                            "from mijuorders\n" +
                            "where createTime < " + purchase.getPurchaseTime() + "\n" +
                            "  and sku is ?\n" +
                            "  and state is 1\n" +
                            "  and bind is 0\n" +
                            "  and sync is 0\n" +
                            "  and consume is 0\n" +
                            "  and gOrder isnull\n" +
                            "order by createTime desc;";
            cursor = db.rawQuery(CMD, new String[]{purchase.getSku()});
            int count = cursor.getCount();
            // An empty result returns "" at once; the finally block still closes the cursor before
            // the method exits.
            if (count == 0)
                return "";
            if (cursor.moveToFirst()) {
                pOrder = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure gives the same empty string as no match, so callers cannot tell the two
            // apart.
            pOrder = "";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pOrder;
    }

    //    查询平台订单号
    public String getPOrder(com.android.billingclient.api.Purchase purchase) {
        // Same lookup as the overload above, for the Play Billing library Purchase type; the query
        // text, the strict time comparison and the empty-string results are identical.
        String pOrder = "";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            String CMD =
                    "select pOrder \n" +
                            "from mijuorders\n" +
                            "where createTime < " + purchase.getPurchaseTime() + "\n" +
                            "  and sku is ?\n" +
                            "  and state is 1\n" +
                            "  and bind is 0\n" +
                            "  and sync is 0\n" +
                            "  and consume is 0\n" +
                            "  and gOrder isnull\n" +
                            "order by createTime desc;";
            cursor = db.rawQuery(CMD, new String[]{purchase.getSku()});
            int count = cursor.getCount();
            if (count == 0)
                return "";
            if (cursor.moveToFirst()) {
                pOrder = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pOrder = "";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pOrder;
    }

    //    绑定平台订单状态为1,state->2  并写入谷歌订单相关信息
    public boolean onGooglePay(Purchase purchase, String pOrder) {
        // Binds a platform order to a Google purchase: moves the row from state 1 to 2, sets bind
        // to 1 and stores the order id, purchase time, original JSON, token and signature. The
        // where clause repeats the open-order filter, so a pOrder that is already bound, synced or
        // consumed is left unchanged.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String CMD =
                    "update mijuorders\n" +
                            "set state      = 2,\n" +
                            "    bind       = 1,\n" +
                            "    gOrder     = ?,\n" +
                            "    gTime      = " + purchase.getPurchaseTime() + ",\n" +
                            "    gJson      = ?,\n" +
                            "    gToken     = ?,\n" +
                            "    gSignature = ?\n" +
                            "where pOrder is ?\n" +
                            "  and state is 1\n" +
                            "  and gOrder isnull\n" +
                            "  and bind is 0\n" +
                            "  and sync is 0\n" +
                            "  and consume is 0;";
            // Arguments follow the placeholder order gOrder, gJson, gToken, gSignature, then
            // pOrder for the where clause, with the purchase time written into the text itself.
            // execSQL returns no row count, so true means only that nothing was thrown, even when
            // no row matched. A Google order id, token, signature or JSON already stored on
            // another row breaks a unique constraint and yields false.
            db.execSQL(CMD, new Object[]{purchase.getOrderId(), purchase.getOriginalJson(),
                    purchase.getToken(), purchase.getSignature(), pOrder});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //    绑定平台订单状态为1,state->2  并写入谷歌订单相关信息
    public boolean onGooglePay(com.android.billingclient.api.Purchase purchase, String pOrder) {
        // Same update as the overload above for the Play Billing library Purchase; only the token
        // comes from getPurchaseToken instead of getToken.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String CMD =
                    "update mijuorders\n" +
                            "set state      = 2,\n" +
                            "    bind       = 1,\n" +
                            "    gOrder     = ?,\n" +
                            "    gTime      = " + purchase.getPurchaseTime() + ",\n" +
                            "    gJson      = ?,\n" +
                            "    gToken     = ?,\n" +
                            "    gSignature = ?\n" +
                            "where pOrder is ?\n" +
                            "  and state is 1\n" +
                            "  and gOrder isnull\n" +
                            "  and bind is 0\n" +
                            "  and sync is 0\n" +
                            "  and consume is 0;";
            db.execSQL(CMD, new Object[]{purchase.getOrderId(), purchase.getOriginalJson(),
                    purchase.getPurchaseToken(), purchase.getSignature(), pOrder});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //    同步谷歌订单成功后，回写数据库
    public boolean onOrderSync(String gOrderId) {
        // Marks the row with this Google order id as synced and moves it to state 3 whatever its
        // bind or consume flags; gOrder is unique, so at most one row changes. A row bound by
        // onGooglePay then matches getAllFinishedOrders and drops out of getAllNoSyncOrders.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String CMD =
                    "update mijuorders\n" +
                            "set sync = 1,\n" +
                            "    state = 3\n" +
                            "where gOrder is ?;";
            db.execSQL(CMD, new Object[]{gOrderId});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //    消费谷歌订单成功后，回写数据库
    public boolean onOrderConsume(String gToken) {
        // Sets consume to 1 on the row holding this purchase token and leaves state untouched, so
        // consumption and sync are tracked apart: a row can be in state 3 with consume 0, or
        // consumed while still in state 2. A token that matches no row changes nothing and still
        // returns true.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String CMD =
                    "update mijuorders\n" +
                            "set consume = 1\n" +
                            "where gToken is ?;";
            db.execSQL(CMD, new Object[]{gToken});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //    获取全部订单
    public ArrayList<BTSDKMiJuOrder> getAllOrders() {
        // Returns every row, highest _id first, with no filter; an empty table gives an empty
        // list. If reading fails partway, the rows already added are kept and returned, so a short
        // list does not prove the table is short.
        ArrayList<BTSDKMiJuOrder> orders = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String CMD =
                    "select * \n" +
                            "from mijuorders\n" +
                            "order by _id desc;";
            cursor = db.rawQuery(CMD, null);
            // moveToFirst returns false on an empty result, which skips the do-while; otherwise
            // the loop reads one row per pass and stops when moveToNext moves past the last row.
            if (cursor.moveToFirst()) {
                do {
                    // These indexes follow the column order of the create statement in onCreate,
                    // and each value goes to the BTSDKMiJuOrder constructor in that same order.
                    int _id = cursor.getInt(0);
                    int state = cursor.getInt(1);
                    int bind = cursor.getInt(2);
                    long createTime = cursor.getLong(3);
                    String pOrder = cursor.getString(4);
                    String sku = cursor.getString(5);
                    String gOrder = cursor.getString(6);
                    long gTime = cursor.getLong(7);
                    String gSignature = cursor.getString(8);
                    String gToken = cursor.getString(9);
                    String gJson = cursor.getString(10);
                    int consume = cursor.getInt(11);
                    int sync = cursor.getInt(12);
                    BTSDKMiJuOrder order =
                            new BTSDKMiJuOrder(
                                    _id,
                                    state,
                                    bind,
                                    createTime,
                                    pOrder,
                                    sku,
                                    gOrder,
                                    gTime,
                                    gSignature,
                                    gToken,
                                    gJson,
                                    consume,
                                    sync
                            );
                    orders.add(order);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orders;
    }

    //    查询没有完成支付的谷歌订单
    public ArrayList<BTSDKMiJuOrder> getAllNoPayOrders() {
        // Lists the rows still waiting for a Google purchase with the same open-order filter as
        // getPOrder, but across all skus and with no time bound; once onGooglePay binds a row, it
        // drops out of this list.
        ArrayList<BTSDKMiJuOrder> orders = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String CMD =
                    "select * \n" +
                            "from mijuorders\n" +
                            "where bind is 0\n" +
                            "  and sync is 0\n" +
                            "  and state is 1\n" +
                            "  and consume is 0\n" +
                            "  and gOrder isnull\n" +
                            "order by _id desc;";
            cursor = db.rawQuery(CMD, null);
            if (cursor.moveToFirst()) {
                do {
                    int _id = cursor.getInt(0);
                    int state = cursor.getInt(1);
                    int bind = cursor.getInt(2);
                    long createTime = cursor.getLong(3);
                    String pOrder = cursor.getString(4);
                    String sku = cursor.getString(5);
                    String gOrder = cursor.getString(6);
                    long gTime = cursor.getLong(7);
                    String gSignature = cursor.getString(8);
                    String gToken = cursor.getString(9);
                    String gJson = cursor.getString(10);
                    int consume = cursor.getInt(11);
                    int sync = cursor.getInt(12);
                    BTSDKMiJuOrder order =
                            new BTSDKMiJuOrder(
                                    _id,
                                    state,
                                    bind,
                                    createTime,
                                    pOrder,
                                    sku,
                                    gOrder,
                                    gTime,
                                    gSignature,
                                    gToken,
                                    gJson,
                                    consume,
                                    sync
                            );
                    orders.add(order);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orders;
    }

    //    查询已经完成支付的谷歌订单
    public ArrayList<BTSDKMiJuOrder> getAllFinishedOrders() {
        // Rows that are bound, carry a Google order id and have been marked by onOrderSync;
        // consume is not checked, so an unconsumed order can appear here and in
        // getAllNoConsumeOrders at the same time.
        ArrayList<BTSDKMiJuOrder> orders = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String CMD =
                    "select * \n" +
                            "from mijuorders\n" +
                            "where bind is 1\n" +
                            "  and sync is 1\n" +
                            "  and gOrder not null\n" +
                            "order by _id desc;";
            cursor = db.rawQuery(CMD, null);
            if (cursor.moveToFirst()) {
                do {
                    int _id = cursor.getInt(0);
                    int state = cursor.getInt(1);
                    int bind = cursor.getInt(2);
                    long createTime = cursor.getLong(3);
                    String pOrder = cursor.getString(4);
                    String sku = cursor.getString(5);
                    String gOrder = cursor.getString(6);
                    long gTime = cursor.getLong(7);
                    String gSignature = cursor.getString(8);
                    String gToken = cursor.getString(9);
                    String gJson = cursor.getString(10);
                    int consume = cursor.getInt(11);
                    int sync = cursor.getInt(12);
                    BTSDKMiJuOrder order =
                            new BTSDKMiJuOrder(
                                    _id,
                                    state,
                                    bind,
                                    createTime,
                                    pOrder,
                                    sku,
                                    gOrder,
                                    gTime,
                                    gSignature,
                                    gToken,
                                    gJson,
                                    consume,
                                    sync
                            );
                    orders.add(order);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orders;
    }

    //    查询已经完成支付，但是没有完成同步的谷歌的订单
    public ArrayList<BTSDKMiJuOrder> getAllNoSyncOrders() {
        // Bound rows with a Google order id that onOrderSync has not yet marked; a row leaves this
        // list once onOrderSync runs with its gOrder, and consume plays no part in the filter.
        ArrayList<BTSDKMiJuOrder> orders = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String CMD =
                    "select *\n" +
                            "from mijuorders\n" +
                            "where bind is 1\n" +
                            "  and sync is 0\n" +
                            "  and gOrder not null \n" +
                            "order by _id desc;";
            cursor = db.rawQuery(CMD, null);
            if (cursor.moveToFirst()) {
                do {
                    int _id = cursor.getInt(0);
                    int state = cursor.getInt(1);
                    int bind = cursor.getInt(2);
                    long createTime = cursor.getLong(3);
                    String pOrder = cursor.getString(4);
                    String sku = cursor.getString(5);
                    String gOrder = cursor.getString(6);
                    long gTime = cursor.getLong(7);
                    String gSignature = cursor.getString(8);
                    String gToken = cursor.getString(9);
                    String gJson = cursor.getString(10);
                    int consume = cursor.getInt(11);
                    int sync = cursor.getInt(12);
                    BTSDKMiJuOrder order =
                            new BTSDKMiJuOrder(
                                    _id,
                                    state,
                                    bind,
                                    createTime,
                                    pOrder,
                                    sku,
                                    gOrder,
                                    gTime,
                                    gSignature,
                                    gToken,
                                    gJson,
                                    consume,
                                    sync
                            );
                    orders.add(order);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orders;
    }

    //    查询已经完成支付，但是没有完成消费的谷歌的订单
    public ArrayList<BTSDKMiJuOrder> getAllNoConsumeOrders() {
        // Bound rows with a Google order id whose token has not yet gone through onOrderConsume;
        // sync is ignored, so a row can be both finished and unconsumed.
        ArrayList<BTSDKMiJuOrder> orders = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String CMD =
                    "select *\n" +
                            "from mijuorders\n" +
                            "where bind is 1\n" +
                            "  and consume is 0\n" +
                            "  and gOrder not null\n" +
                            "order by _id desc;";
            cursor = db.rawQuery(CMD, null);
            if (cursor.moveToFirst()) {
                do {
                    int _id = cursor.getInt(0);
                    int state = cursor.getInt(1);
                    int bind = cursor.getInt(2);
                    long createTime = cursor.getLong(3);
                    String pOrder = cursor.getString(4);
                    String sku = cursor.getString(5);
                    String gOrder = cursor.getString(6);
                    long gTime = cursor.getLong(7);
                    String gSignature = cursor.getString(8);
                    String gToken = cursor.getString(9);
                    String gJson = cursor.getString(10);
                    int consume = cursor.getInt(11);
                    int sync = cursor.getInt(12);
                    BTSDKMiJuOrder order =
                            new BTSDKMiJuOrder(
                                    _id,
                                    state,
                                    bind,
                                    createTime,
                                    pOrder,
                                    sku,
                                    gOrder,
                                    gTime,
                                    gSignature,
                                    gToken,
                                    gJson,
                                    consume,
                                    sync
                            );
                    orders.add(order);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orders;
    }

    //    查询订单是否存在
    public boolean queryOrder(String skuId, String pOrder) {
        // Checks whether a row with this sku and platform order exists in any state; pOrder is
        // unique, so the count is 0 or 1, and a row whose pOrder matches but whose sku differs
        // counts as absent.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String CMD =
                    "select * \n" +
                            "from mijuorders\n" +
                            "where  sku is ?\n" +
                            "  and pOrder is ?;";
            cursor = db.rawQuery(CMD, new String[]{skuId, pOrder});
            int count = cursor.getCount();
            // Logs the count at error level on every call, including the normal zero and one
            // results.
            Log.e("Order", "queryOrder: 查到平台订单号 : " + count);
            // The boolean is computed before finally closes the cursor, so closing cannot change
            // the result; an exception returns false, the same as not found.
            return count != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    //    查询谷歌订单是否存在
    public boolean queryGOrder(String gOrder) {
        // Tells whether this Google order id is already stored, in any state; gOrder is unique, so
        // the count is 0 or 1, and unbound rows hold NULL there and never match a non-null id.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String CMD =
                    "select * \n" +
                            "from mijuorders\n" +
                            "where  gOrder is ?;";
            cursor = db.rawQuery(CMD, new String[]{gOrder});
            int count = cursor.getCount();
            Log.e("Order", "queryOrder: 查到谷歌订单 : " + count);
            return count != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    //    根据谷歌订单号查平台订单号
    public String queryPOrder(String gOrder) {
        // Maps a Google order id back to its platform order. Unlike getPOrder, a miss or an error
        // returns null rather than an empty string, so callers of the two methods need different
        // checks.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String CMD =
                    "select pOrder \n" +
                            "from mijuorders\n" +
                            "where  gOrder is ?;";
            cursor = db.rawQuery(CMD, new String[]{gOrder});
            int count = cursor.getCount();
            Log.e("Order", "queryOrder: 查询到平台订单 : " + count);
            if (count > 0 && cursor.moveToFirst()) {
                // getString runs before the finally block closes the cursor, so the value is read
                // while the row is still available.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * SQLiteOpenHelper calls this only when the version passed in the constructor, now 1, is
     * raised above the one stored in the file; the empty body then leaves the existing mijuorders
     * table as it was, and onCreate does not run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
