/*
 * Opens or creates collection.db for CollectionDao, and creates the collection_list table the
 * first time the file is made.
 */
package com.zenvora.chat.uikit.business.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvora.chat.uikit.business.dao.CollectionListDB.CollectionList;

import static com.zenvora.chat.uikit.business.dao.CollectionListDB.DB_NAME;
import static com.zenvora.chat.uikit.business.dao.CollectionListDB.VERSION;

/**
 * 继承自SQLiteOpenHelper类用来创建和打开数据库
 */
public class CollectionListDBHelper extends SQLiteOpenHelper {

    public CollectionListDBHelper(Context context) {
        //数据库名；工厂；版本号
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * 当数据库创建的时候回调
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //创建表
        String sql = CollectionList.SQL_CREATE_TABLE;
        Log.d("CollectionListDBHelper","SQL的语句是" + sql);
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so later
        // edits to SQL_CREATE_TABLE do not reach an existing file through this method.
        sqLiteDatabase.execSQL(sql);
    }

    // 当数据库版本号改变的时候回调
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
