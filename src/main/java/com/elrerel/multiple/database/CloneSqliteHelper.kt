/*
 * Creates and opens the SQLite database named db_app, which holds the single app-info table, and
 * hands out one shared helper built from App.instance.
 */
package com.elrerel.multiple.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.elrerel.multiple.App

class CloneSqliteHelper(context: Context) :
    SQLiteOpenHelper(context, "db_app", null, 102) {

    /**
     * Column names come from AppInfoTable; id is an autoincrement primary key, and the table is
     * created only if it does not exist yet.
     */
    private val createTableSql: String = "CREATE TABLE IF NOT EXISTS ${AppInfoTable.tableName()}" +
            "('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , " +
            "${AppInfoTable.titleColumn()} VARCHAR, " +
            "${AppInfoTable.rawNameColumn()} VARCHAR, " +
            "${AppInfoTable.iconPathColumn()} VARCHAR, " +
            "${AppInfoTable.apkPathColumn()} VARCHAR, " +
            "${AppInfoTable.packageNameColumn()} VARCHAR, " +
            "${AppInfoTable.positionColumn()} INTEGER, " +
            "${AppInfoTable.indentColumn()} INTEGER, " +
            "${AppInfoTable.groupIndexColumn()} INTEGER, " +
            "${AppInfoTable.cloneCountColumn()} INTEGER, " +
            "${AppInfoTable.versionCodeColumn()} INTEGER, " +
            "${AppInfoTable.versionNameColumn()} VARCHAR, " +
            "${AppInfoTable.checkedColumn()} INTEGER, " +
            "${AppInfoTable.groupNameColumn()} VARCHAR);"

    private val dropTableSql: String = "DROP TABLE ${AppInfoTable.tableName()};"

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(createTableSql)
    }

    /**
     * Any version change drops the table and creates it again, so all stored rows are lost on
     * upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL(dropTableSql)
        onCreate(db)
    }

    companion object {
        /**
         * Built on first use, so App.instance must be ready before the first database call.
         */
        val instance: CloneSqliteHelper by lazy { CloneSqliteHelper(App.instance) }
    }
}
