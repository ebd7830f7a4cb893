/*
 * Stores and reads the cloned-app records in one SQLite table: it inserts rows, finds row ids and
 * free clone indexes, edits single columns, deletes by id or package, and rebuilds the launcher
 * list with grouped entries. Every method locks on the object itself, so calls from several
 * threads run one at a time against the single writable database. Rows are keyed by an
 * autoincrement id, and one package may have several rows told apart by their clone count value.
 * getAppList puts the row id into each AppItem's indent field, and updateFlag reads it back from
 * there.
 */
package com.elrerel.multiple.database

import android.content.ContentValues
import com.elrerel.multiple.model.AppItem
import com.elrerel.multiple.model.BaseAppItem
import com.elrerel.multiple.model.GroupItem
import com.elrerel.multiple.model.WhiteListItem

object AppInfoDao {
    val instance = this


    /**
     * Opened on the first DAO call rather than at app start; every later call reuses this one
     * writable handle from the shared helper.
     */
    private val mDB by lazy { CloneSqliteHelper.instance.writableDatabase }

    /**
     * Walks the rows ordered by position, then indent, and builds a mixed list. A row with group
     * index 0 becomes a standalone AppItem. The first row seen with a new non-zero group index
     * only yields a GroupItem header, and its app columns are not kept. Later rows with that same
     * index become children of that header, even when rows with index 0 come between them.
     * Example: rows (pos 0, group 0), (pos 1, group 3) and (pos 1, indent 1, group 3) give
     * [AppItem, GroupItem with one child].
     */
    fun getAppList(): List<BaseAppItem> {
        synchronized(this) {
            val sql =
                "SELECT * FROM ${AppInfoTable.tableName()} ORDER BY ${AppInfoTable.positionColumn()}, ${AppInfoTable.indentColumn()} "
            val cursor = mDB.rawQuery(sql, null)
            val mixList = ArrayList<BaseAppItem>()
            var groupIndexCompare = -1
            var groupItem: GroupItem? = null
            while (cursor.moveToNext()) {
                val id = cursor.getInt(cursor.getColumnIndex(AppInfoTable.idColumn()))
                val count =
                    cursor.getInt(cursor.getColumnIndex(AppInfoTable.cloneCountColumn()))
                val title = cursor.getString(cursor.getColumnIndex(AppInfoTable.titleColumn()))
                val rawName = cursor.getString(cursor.getColumnIndex(AppInfoTable.rawNameColumn()))
                val icon =
                    cursor.getString(cursor.getColumnIndex(AppInfoTable.iconPathColumn()))
                val position =
                    cursor.getInt(cursor.getColumnIndex(AppInfoTable.positionColumn()))
                val indent =
                    cursor.getInt(cursor.getColumnIndex(AppInfoTable.indentColumn()))
                val apkPath =
                    cursor.getString(cursor.getColumnIndex(AppInfoTable.apkPathColumn()))
                val packageName =
                    cursor.getString(cursor.getColumnIndex(AppInfoTable.packageNameColumn()))
                val groupIndex =
                    cursor.getInt(cursor.getColumnIndex(AppInfoTable.groupIndexColumn()))
                val groupName =
                    cursor.getString(cursor.getColumnIndex(AppInfoTable.groupNameColumn()))
                val versionCode =
                    cursor.getInt(cursor.getColumnIndex(AppInfoTable.versionCodeColumn()))
                val versionName =
                    cursor.getString(cursor.getColumnIndex(AppInfoTable.versionNameColumn()))
                // A missing checked column (getColumnIndex gives -1) reads as false; otherwise
                // only a stored value of 1 counts as checked.
                val checked = if (cursor.getColumnIndex(AppInfoTable.checkedColumn()) == -1) {
                    false
                } else {
                    cursor.getInt(cursor.getColumnIndex(AppInfoTable.checkedColumn())) == 1
                }
                if (groupIndex == 0) {
                    val bean = AppItem().apply {
                        this.indent = id
                        this.title = title
                        this.rawName = rawName
                        this.position = position
                        this.iconPath = icon
                        this.packageName = packageName
                        this.apkPath = apkPath
                        this.cloneCount = count
                        this.versionCode = versionCode
                        this.versionName = versionName
                        this.isChecked = checked
                    }
                    mixList.add(bean)
                } else if (groupIndexCompare == groupIndex) {
                    val bean = AppItem().apply {
                        this.indent = id
                        this.title = title
                        this.rawName = rawName
                        // Children take their order inside the group from the indent column, not
                        // from the position column.
                        this.position = indent
                        this.iconPath = icon
                        this.packageName = packageName
                        this.apkPath = apkPath
                        this.cloneCount = count
                        this.versionCode = versionCode
                        this.versionName = versionName
                        this.isChecked = checked
                    }

                    groupItem!!.children.add(bean)
                } else {
                    groupItem = GroupItem().apply {
                        this.position = position
                        this.groupIndex = groupIndex
                        this.groupName = groupName
                    }
                    groupIndexCompare = groupIndex
                    mixList.add(groupItem)
                }
            }
            cursor.close()
            return mixList
        }
    }

    /**
     * Uses a DISTINCT query over package name, raw name and icon path, so clones of one package
     * that share all three values collapse into a single entry; no sort order is set.
     */
    fun getWhiteListItems(): List<WhiteListItem> {
        synchronized(this) {
            val list = ArrayList<WhiteListItem>()
            val cursor = mDB.query(true,
                AppInfoTable.tableName(),
                arrayOf(AppInfoTable.packageNameColumn(), AppInfoTable.rawNameColumn(), AppInfoTable.iconPathColumn()),
                null,
                null,
                null,
                null,
                null,
                null)
            while (cursor.moveToNext()) {
                val iconPath =
                    cursor.getString(cursor.getColumnIndex(AppInfoTable.iconPathColumn()))
                val rawName =
                    cursor.getString(cursor.getColumnIndex(AppInfoTable.rawNameColumn()))
                val packageName =
                    cursor.getString(cursor.getColumnIndex(AppInfoTable.packageNameColumn()))
                list.add(WhiteListItem(iconPath, rawName, packageName))
            }
            cursor.close()
            return list
        }
    }

    /**
     * Writes a new row and returns its id, found again through findRowId with the same package and
     * clone count, or -1 if that lookup finds nothing. The title is written to both the title and
     * raw name columns; group index and indent are not written here.
     */
    fun insertAppInfo(appInfo: AppItem): Int {
        synchronized(this) {
            val contentValues = ContentValues().apply {
                put(AppInfoTable.titleColumn(), appInfo.title)
                put(AppInfoTable.rawNameColumn(), appInfo.title)
                put(AppInfoTable.packageNameColumn(), appInfo.packageName)
                put(AppInfoTable.positionColumn(), appInfo.position)
                put(AppInfoTable.apkPathColumn(), appInfo.apkPath)
                put(AppInfoTable.iconPathColumn(), appInfo.iconPath)
                put(AppInfoTable.cloneCountColumn(), appInfo.cloneCount)
                put(AppInfoTable.versionCodeColumn(), appInfo.versionCode)
                put(AppInfoTable.versionNameColumn(), appInfo.versionName)
                put(AppInfoTable.checkedColumn(), if (appInfo.isChecked) 1 else 0)
            }
            mDB.insert(AppInfoTable.tableName(), null, contentValues)
            return findRowId(appInfo.packageName, appInfo.cloneCount)
        }
    }

    /**
     * The package name is bound as an argument, while the count is placed straight into the SQL
     * text. When several rows match, the first one the cursor returns is used; no match gives -1.
     */
    fun findRowId(packageName: String, count: Int): Int {
        synchronized(this) {
            val sql =
                "SELECT ${AppInfoTable.idColumn()} FROM ${AppInfoTable.tableName()} WHERE ${AppInfoTable.packageNameColumn()} = ? AND ${AppInfoTable.cloneCountColumn()} = $count"
            val cursor = mDB.rawQuery(sql, arrayOf(packageName))
            var id = -1
            if (cursor.moveToNext()) {
                id = cursor.getInt(0)
            }
            cursor.close()
            return id
        }
    }

    // Returns the first clone index that is not yet taken for the package.
    fun findFirstGapIndex(packageName: String): Int {
        synchronized(this) {
            var index = 0
            val sql =
                "select ${AppInfoTable.cloneCountColumn()} from ${AppInfoTable.tableName()} where ${AppInfoTable.packageNameColumn()} = ? order by ${AppInfoTable.cloneCountColumn()}"
            val cursor = mDB.rawQuery(sql, arrayOf(packageName))
            val list = ArrayList<Int>()
            while (cursor.moveToNext()) {
                val current = cursor.getInt(0)
                list.add(current)
            }
            cursor.close()
            // No rows for the package means index 0 is free.
            if (list.isEmpty()) {
                return 0
            } else {
                // If the highest index equals the last list position, the indexes run 0..n-1 with
                // no gap, so the next free one is the count: [0,1,2] gives 3. Otherwise the loop
                // returns the first position whose value differs: [0,1,3] gives 2, and [1,2] gives
                // 0.
                if (list.last() != list.lastIndex) {
                    for (i in list) {
                        if (index == i) {
                            index++
                        } else {
                            return index
                        }
                    }
                    index = 0
                } else {
                    index = list.size
                }
                return index
            }
        }
    }

    /**
     * Removes one row by its id; deleteByPackage below removes every clone row of a package.
     */
    fun deleteById(id: Int) {
        synchronized(this) {
            mDB.delete(AppInfoTable.tableName(), "${AppInfoTable.idColumn()} = ?", arrayOf(id.toString()))
        }
    }

    fun deleteByPackage(packageName: String) {
        synchronized(this) {
            mDB.delete(AppInfoTable.tableName(),
                AppInfoTable.packageNameColumn() + " = ?",
                arrayOf(packageName))
        }
    }

    /**
     * Changes only the position column of one row; callers pass the row id.
     */
    fun updateOrder(id: Int, position: Int) {
        synchronized(this) {
            val values = ContentValues().apply {
                put(AppInfoTable.positionColumn(), position)
            }
            mDB.update(AppInfoTable.tableName(),
                values,
                AppInfoTable.idColumn() + " = ?",
                arrayOf(id.toString()))
        }
    }

    /**
     * Updates the apk path and version fields on every row of the package, so all its clones get
     * the same values.
     */
    fun updateAppMeta(appInfo: AppItem) {
        synchronized(this) {
            val values = ContentValues().apply {
                put(AppInfoTable.apkPathColumn(), appInfo.apkPath)
                put(AppInfoTable.versionCodeColumn(), appInfo.versionCode)
                put(AppInfoTable.versionNameColumn(), appInfo.versionName)
            }
            mDB.update(AppInfoTable.tableName(),
                values,
                AppInfoTable.packageNameColumn() + " = ?",
                arrayOf(appInfo.packageName))
        }
    }

    /**
     * Counts the package's rows whose clone count is not null, and returns 0 when there are none.
     */
    fun countByPackage(packageName: String): Int {
        synchronized(this) {
            val sql =
                "select count(${AppInfoTable.cloneCountColumn()}) from ${AppInfoTable.tableName()} where ${AppInfoTable.packageNameColumn()} = ?"
            val cursor = mDB.rawQuery(sql, arrayOf(packageName))
            var result = 0
            if (cursor.moveToNext()) {
                result = cursor.getInt(0)
            }
            cursor.close()
            return result
        }
    }

    /**
     * Changes only the shown title; the raw name column keeps its value.
     */
    fun updateName(id: Int, name: String) {
        synchronized(this) {
            val values = ContentValues().apply {
                put(AppInfoTable.titleColumn(), name)
            }
            mDB.update(AppInfoTable.tableName(),
                values,
                AppInfoTable.idColumn() + " = ?",
                arrayOf(id.toString()))
        }
    }

    /**
     * Finds the row by the AppItem's indent field, which getAppList fills with the row id, and
     * stores checked as 1 or 0.
     */
    fun updateFlag(data: AppItem) {
        synchronized(this) {
            val values = ContentValues().apply {
                put(AppInfoTable.checkedColumn(), if (data.isChecked) 1 else 0)
            }
            mDB.update(AppInfoTable.tableName(),
                values,
                AppInfoTable.idColumn() + " = ?",
                arrayOf(data.indent.toString()))
        }
    }
}
