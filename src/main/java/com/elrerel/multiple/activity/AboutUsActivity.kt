package com.elrerel.multiple.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import com.elrerel.multiple.App
import com.elrerel.multiple.R
import com.elrerel.multiple.dialog.PromptDialog
import com.elrerel.multiple.dialog.UpdateHelper
import com.elrerel.multiple.market.MarketLauncher
import com.elrerel.multiple.storage.PackageVersions
import com.elrerel.multiple.toast.showToast
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        title = getString(R.string.about_us)
        // This throws if the activity's theme has no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The version name gets a "V" in front, so a version name of 2.1.0 shows as "V2.1.0".
        tv_version.text = "V" + PackageVersions.instance.getVersionName(App.instance.packageName)

        check_update.setOnClickListener {
            if (UpdateHelper.instance.isVersionOutdated()) {
                // upgrade
                showUpdateDialog()
            } else {
                // no need to upgrade
                showToast(this@AboutUsActivity, getString(R.string.not_need_update))
            }
        }
    }

    private fun showUpdateDialog() {
        val dialog = PromptDialog(this@AboutUsActivity)
        dialog.setTitle(getString(R.string.update_title))
        dialog.setMessage(getString(R.string.update_message))

        dialog.setPositiveListener(View.OnClickListener {
            MarketLauncher.instance.launch(this@AboutUsActivity)
        })
        dialog.setNegativeListener(DismissDialogListener(dialog))
        // With the update forced, the negative button is hidden, so the positive button, which
        // opens the market, is the only button left.
        if (UpdateHelper.instance.isForceUpdate()) {
            dialog.hideNegative()
        }
        dialog.show()
        // This is set after show(), and back or an outside touch can close the dialog only while
        // the update is not forced.
        dialog.setCancelable(!UpdateHelper.instance.isForceUpdate())  // forced update: the dialog cannot be cancelled
    }

    // The up arrow only closes this screen and goes back to the previous one.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            this.finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

}
