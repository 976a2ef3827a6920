/*
 * Stores, deletes and lists favourites in the local collection_list table through a
 * CollectionListDBHelper built once per DAO. Each method opens its own database handle and closes
 * it before returning, so no connection is held between calls.
 */
package com.zenvora.chat.uikit.business.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import static com.zenvora.chat.uikit.business.dao.CollectionListDB.CollectionList.*;

public class CollectionDao {
    //mHelper 可以用来创建数据库和打开数据库
    private CollectionListDBHelper mHelper;

    public CollectionDao(Context context) {
        mHelper = new CollectionListDBHelper(context);
    }

    /*
     * 添加收藏
     */
    public boolean add(int type, String time, String html, String content, String accid, String img, String urlimg, String urltitle) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_ACCOUNT, accid);
        values.put(COLUMN_HTML, html);
        values.put(COLUMN_STRING, content);
        values.put(COLUMN_IMAGE, img);
        values.put(COLUMN_URL_IMAGE, urlimg);
        values.put(COLUMN_URL_TITLE, urltitle);

        // insert returns the new row id or -1 on error, so true means a row was written; id is
        // left out so the autoincrement key fills it.
        long insert = db.insert(TABLE_NAME, null, values);
        db.close();
        return insert != -1;
    }

    /*
     * 删除收藏
     */
    public boolean delete(int id) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String whereClause = COLUMN_ID + "=?";
        // id is the primary key, so at most one row matches, and true means that row existed and
        // was removed.
        String[] whereArgs = {"" + id};
        int delete = db.delete(TABLE_NAME, whereClause, whereArgs);
        db.close();
        return delete != 0;
    }

    /*
     * 查找所有收藏
     */
    public List<CollectionListBean> findAll() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Columns are named in the order that indexes 0 to 8 below read them, so a change here
        // must be mirrored there; no ORDER BY is given.
        String sql = "select " + COLUMN_ID + "," + COLUMN_TYPE
                + "," + COLUMN_TIME + "," + COLUMN_ACCOUNT
                + "," + COLUMN_HTML + "," + COLUMN_STRING
                + "," + COLUMN_IMAGE + "," + COLUMN_URL_IMAGE
                + "," + COLUMN_URL_TITLE + " from " + TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        List<CollectionListBean> mList = new ArrayList<>();
        CollectionListBean info;
        if (cursor!=null){
            while (cursor.moveToNext()){
                //将数据库对应的数据用Bean类装起来
                info = new CollectionListBean();
                info.id = cursor.getInt(0);
                info.type = cursor.getInt(1);
                info.time = cursor.getString(2);
                info.setAccid(cursor.getString(3));
                info.html = cursor.getString(4);  //html
                info.text = cursor.getString(5);  //content
                // url_image fills html_icon and url_title fills html_title; thumbUrl, appName,
                // extention and serId have no columns and stay unset.
                info.setImage(cursor.getString(6));
                info.setHtml_icon(cursor.getString(7));
                info.setHtml_title(cursor.getString(8));
                mList.add(info);
            }
            cursor.close();
        }
        // An empty table yields an empty list, not null.
        db.close();
        return mList;
    }
}
