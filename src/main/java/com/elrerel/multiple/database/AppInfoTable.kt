package com.elrerel.multiple.database

/**
 * Table and column names of the launcher's app table. The id column is "id", as CloneSqliteHelper
 * creates it.
 */
object AppInfoTable {
    /**
     * These names are used as they stand in SQL. Renaming one here without changing the created
     * table breaks queries on existing data.
     */
    fun tableName() = "app_info"
    fun idColumn() = "id"
    fun titleColumn() = "title"
    fun rawNameColumn() = "raw_name"
    fun iconPathColumn() = "icon_path"
    fun apkPathColumn() = "apk_path"
    fun packageNameColumn() = "package_name"
    fun positionColumn() = "position"
    fun indentColumn() = "indent"
    fun groupIndexColumn() = "group_index"
    fun cloneCountColumn() = "clone_count"
    fun versionCodeColumn() = "version_code"
    fun versionNameColumn() = "version_name"
    fun checkedColumn() = "checked"
    fun groupNameColumn() = "group_name"
}
