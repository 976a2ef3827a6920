/*
 * Defines the database file name, the schema version, and the collection_list table's name, column
 * names and CREATE statement, which the DAO and the open helper share.
 */
package com.zenvora.chat.uikit.business.dao;

public interface CollectionListDB {
    String DB_NAME = "collection.db";
    /**
     * Passed to SQLiteOpenHelper, which compares it with the version stored in an existing file to
     * decide whether to call onUpgrade.
     */
    int VERSION = 1;
    interface CollectionList{
        String TABLE_NAME = "collection_list";
        String COLUMN_ID = "id";
        String COLUMN_TYPE = "type";
        String COLUMN_TIME = "time";
        String COLUMN_STRING = "content";
        String COLUMN_HTML = "html";
        String COLUMN_ACCOUNT = "account";
        String COLUMN_IMAGE = "image";
        String COLUMN_URL_IMAGE = "url_image";
        String COLUMN_URL_TITLE = "url_title";
        /**
         * id is the autoincrement primary key, and every other column has no NOT NULL constraint,
         * so it may hold null.
         */
        String SQL_CREATE_TABLE =
                //autoincrement:当数据保存进去后会自动+1
                "create table "+ TABLE_NAME +
                        //将“id”设置为主键
                        "(" + COLUMN_ID + " integer primary key autoincrement," +
                        //类型
                        COLUMN_TYPE + " integer," +
                        //时间
                        COLUMN_TIME + " text," +
                        //用户accid
                        COLUMN_ACCOUNT + " text," +
                        //超链接
                        COLUMN_HTML + " text," +
                        //文本内容
                        COLUMN_STRING + " text," +
                        //图片
                        COLUMN_IMAGE + " text," +
                        COLUMN_URL_IMAGE + " text," +
                        COLUMN_URL_TITLE + " text)";
    }
}
