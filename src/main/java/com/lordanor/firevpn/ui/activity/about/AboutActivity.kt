/*
 * Shows an about screen: bindView first sets up the toolbar, whose navigation button closes the
 * activity, then renders a fixed HTML text into a text view. The HTML is parsed with the
 * flag-taking Html.fromHtml on API 24 and up, and with the older one-argument overload below that.
 * Both branches carry the same markup, so the result differs only in which parser produced it.
 */
package com.lordanor.firevpn.ui.activity.about

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import com.lordanor.firevpn.R
import com.lordanor.firevpn.databinding.ActivityAboutBinding
import com.lordanor.firevpn.ui.base.BaseActivity

class AboutActivity : BaseActivity<ActivityAboutBinding>(ActivityAboutBinding::inflate) {

    /**
     * Several lines of the raw string start at column zero, so trimIndent strips no indentation
     * here; HTML parsing collapses the leftover spaces and newlines anyway, leaving the tags to
     * decide the layout.
     */
    private fun setAboutUsText() {
        val result: Spanned =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                """  <html>
    <body>
    <h2>HOT VPN - Free VPN Proxy - High VPN Speed</h2> <p>
                  Latest version of HOT VPN is 1.8.7(127), it is 100% free VPN! High VPN speed! The best unlimited free VPN clients for android. HOT VPN – Free VPN proxy, connect as a hare to unblock sites, WiFi hotspot secure and protect privacy.<br>
Fastest - Connect successfully as a rocket with high and super fast VPN speed.<br>
Easiest - One tap to connect to VPN proxy server and enjoy with super fast VPN.<br>
Most Stable - Have lots of free cloud proxy server to provide better VPN service.<br>
                  </p> <p>
                <strong>By using HOT VPN: </strong>
 You will enjoy:<br>
- Free VPN, Unlimited bandwidth and unlimited free trial time.<br>
- Easy to use, one click to connecting VPN.<br>
- Protect your privacy, keep you safe from 3rd party tracking<br>
- Unblock geographically restricted websites<br>
- No speed limitation, no bandwidth limitation<br>
- One-click to connecting VPN<br>
- No root access needed<br>
- Encrypts your internet traffic<br>
- Top server speed & reliability<br>
- Using most secure VPN solution<br>
- Secure VPN connection<br>
    </body>
    </html>""".trimIndent(), Html.FROM_HTML_MODE_LEGACY
            ) else {
                // Devices below Android N lack the two-argument fromHtml, so the deprecated
                // single-argument form is used and its warning suppressed.
                @Suppress("DEPRECATION") Html.fromHtml(
                    """  <html>
    <body>
    <h2>HOT VPN - Free VPN Proxy - High VPN Speed</h2> <p>
                  Latest version of HOT VPN is 1.8.7(127), it is 100% free VPN! High VPN speed! The best unlimited free VPN clients for android. HOT VPN – Free VPN proxy, connect as a hare to unblock sites, WiFi hotspot secure and protect privacy.<br>
Fastest - Connect successfully as a rocket with high and super fast VPN speed.<br>
Easiest - One tap to connect to VPN proxy server and enjoy with super fast VPN.<br>
Most Stable - Have lots of free cloud proxy server to provide better VPN service.<br>
                  </p> <p>
                <strong>By using HOT VPN: </strong>
 You will enjoy:<br>
- Free VPN, Unlimited bandwidth and unlimited free trial time.<br>
- Easy to use, one click to connecting VPN.<br>
- Protect your privacy, keep you safe from 3rd party tracking<br>
- Unblock geographically restricted websites<br>
- No speed limitation, no bandwidth limitation<br>
- One-click to connecting VPN<br>
- No root access needed<br>
- Encrypts your internet traffic<br>
- Top server speed & reliability<br>
- Using most secure VPN solution<br>
- Secure VPN connection<br>
    </body>
    </html>""".trimIndent()
                )
            }
        // The view receives the parsed spans, so the heading, bold text and line breaks show as
        // styled text rather than raw tags.
        binding.tvAbout.text = result
    }

    /**
     * Makes the toolbar the action bar and shows its up arrow; tapping that arrow finishes this
     * activity rather than navigating to a parent screen.
     */
    private fun setToolbar() {
        setSupportActionBar(binding.toolbar)
        // supportActionBar is non-null here because setSupportActionBar ran on the line above; the
        // !! would throw if it were null.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        binding.toolbar.setTitle(R.string.text_about_us)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun bindView(savedInstanceState: Bundle?) {
        setToolbar()
        setAboutUsText()
    }
}
