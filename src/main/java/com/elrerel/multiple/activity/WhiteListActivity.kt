/*
 * Shows the white-list entries through WhiteListAdapter. When the screen is left by the up button
 * or by back, it saves AppBusiness.whiteList in two places: the map goes to preferences under
 * "white_list", and its keys go to VActivityManager as the process white list.
 */
package com.elrerel.multiple.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.elrerel.multiple.R
import com.elrerel.multiple.adapter.WhiteListAdapter
import com.elrerel.multiple.business.AppBusiness
import com.elrerel.multiple.storage.PrefsHelper
import com.torrabex.virtual.client.ipc.VActivityManager
import kotlinx.android.synthetic.main.activity_clear_white_list.*

class WhiteListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear_white_list)
        setTitle(getString(R.string.white_list))
        // Throws if the theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        recycleView.adapter = WhiteListAdapter(this)
        recycleView.layoutManager = LinearLayoutManager(this)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            saveWhiteList()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onBackPressed() {
        // super finishes the activity first, but the save below still runs within this call.
        super.onBackPressed()
        saveWhiteList()
    }

    fun saveWhiteList() {
        PrefsHelper.replaceBooleans("white_list", AppBusiness.whiteList)
        // Only the map's keys are sent, copied into a new list.
        VActivityManager.get().setProcessWhiteList(ArrayList(AppBusiness.whiteList.keys))
    }


    companion object {

    }
}
