/*
 * A group header row. Reading title or indent returns groupName or groupIndex, so reading title
 * before groupName is set throws. Binding changes nothing on the holder.
 */
package com.elrerel.multiple.model

import com.elrerel.multiple.adapter.AppViewHolder

//分组
class GroupItem : BaseAppItem() {


    //读取时返回 groupName，写入只保存到自身字段
    override var title: String? = ""
        get() = groupName

    //读取时返回 groupIndex，写入只保存到自身字段
    override var indent: Int = 0
        get() = groupIndex

    override fun bind(holder: AppViewHolder) {

    }

    lateinit var groupName: String
    var groupIndex = 0
    val children = ArrayList<AppItem>()


}
