/*
 * Collects feedback text and a contact entry, then hands them to an email app through a mailto
 * intent. A send with fewer than ten characters only shows a toast. Otherwise the email app opens
 * and feedbackSent is set, so when the user comes back, onResume finishes this screen.
 */
package com.elrerel.multiple.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.crashlytics.android.Crashlytics
import com.elrerel.multiple.R
import com.elrerel.multiple.toast.showToast
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : AppCompatActivity() {
    companion object {
    }

    var feedbackSent: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        title = getString(R.string.feedback_suggest)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        send.setOnClickListener {
            val fbContent = et_feedback_content.text.toString()
            // A length below 10 rejects the text, e.g. 9 characters are refused and 10 pass;
            // spaces and line breaks count toward the length.
            if (fbContent.isEmpty() || fbContent.length < 10) {
                showToast(this@FeedbackActivity, getString(R.string.less_10_word))
            } else {
                val contactWay = et_contact.text.toString()
                // The contact line is appended after blank lines even when the contact field is
                // empty.
                sendFeedbackEmail("feedback@support.example", "Multi Space feedback", "$fbContent\n\n\n\ncontact：$contactWay")
                feedbackSent = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (feedbackSent) {
            this@FeedbackActivity.finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            this.finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    fun sendFeedbackEmail(address: String, subject: String, body: String) {
        try {
            // ACTION_SENDTO with a mailto URI limits the choice to email apps. With none
            // installed, startActivity throws ActivityNotFoundException, which the catch turns
            // into a toast and a logged report.
            val email = Intent(Intent.ACTION_SENDTO)
            email.data = Uri.parse("mailto:" + address)
            email.putExtra(Intent.EXTRA_SUBJECT, subject)
            email.putExtra(Intent.EXTRA_TEXT, body)
            startActivity(email)
        } catch (e: Exception) {
            showToast(this, getString(R.string.no_email))
            Crashlytics.logException(e)
        }
    }
}
