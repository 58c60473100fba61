/*
 * Shows the privacy policy: BaseActivity inflates the privacy binding and calls bindView, which
 * sets up the toolbar first and then fills the text view from inline HTML.
 */
package com.lordanor.firevpn.ui.activity.privacy

import android.os.Bundle
import android.text.Html
import com.lordanor.firevpn.R
import com.lordanor.firevpn.databinding.ActivityPrivacyBinding
import com.lordanor.firevpn.ui.base.BaseActivity

class PrivacyActivity : BaseActivity<ActivityPrivacyBinding>(ActivityPrivacyBinding::inflate) {

    private fun setPrivacyText() {
        // FROM_HTML_MODE_LEGACY turns the heading and paragraph tags into styled spans before they
        // reach the text view.
        binding.tvPrivacy.text = Html.fromHtml(
            """<h1><strong>Privacy Policy</strong></h1> <p>
                We do not log the sites you visit or the traffic that passes through the VPN. The app
                keeps your account e-mail, your plan and the amount of data used to run the service.
                For questions write to help@contact.example</p>""", Html.FROM_HTML_MODE_LEGACY
        )
    }

    private fun setToolbar() {
        setSupportActionBar(binding.toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar, so the action
        // bar is non-null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        binding.toolbar.setTitle(R.string.text_privacy_policy)
        // The up arrow finishes this activity rather than navigating to a declared parent.
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun bindView(savedInstanceState: Bundle?) {
        setToolbar()
        setPrivacyText()
    }
}
