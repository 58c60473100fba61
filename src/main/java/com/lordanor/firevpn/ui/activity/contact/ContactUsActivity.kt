/*
 * Shows a contact screen: a toolbar whose back arrow closes the activity, and a text view filled
 * with a short HTML message chosen by the current locale. bindView sets up the toolbar first and
 * then renders the message. The message is Arabic when the locale's language is "ar" and English
 * otherwise.
 */
package com.lordanor.firevpn.ui.activity.contact

import android.os.Build
import android.os.Bundle
import android.text.Html
import com.lordanor.firevpn.R
import com.lordanor.firevpn.databinding.ActivityContactUsBinding
import com.lordanor.firevpn.ui.base.BaseActivity
import locale.LocaleHelper
import java.util.Locale

class ContactUsActivity : BaseActivity<ActivityContactUsBinding>(ContactUsBindingInflater) {

    private fun setPrivacyText() {
        val text: String
        // A null locale makes the comparison below false, so it falls back to the English text.
        val tempLocale: Locale? = LocaleHelper.currentLocale(this)
        if (tempLocale?.language == "ar") {
            text = "</p> <h1> <strong> اتصل بنا </ strong> </h1> <p> \n" +
                    "إذا كان لديك أي أسئلة أو مشكلة في التطبيق أو ملاحظات أو اقتراحات حول \n" +
                    "\u00a0التطبيق ، لا تتردد في الاتصال \n" +
                    "  على help@contact.example"
        } else {
            text = """                  </p> <h1><strong>Contact Us</strong></h1> <p>
                    If you have any questions, problem in the app, feedback or suggestions about
                    the app, do not hesitate to contact
                    us at help@contact.example"""
        }
        // API 24 and up take the mode argument, while older versions only have the one-argument
        // fromHtml. Either way, HTML rendering collapses the source line breaks into spaces.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.tvContactUs.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            binding.tvContactUs.text =   Html.fromHtml(text);
        }

    }


    private fun setToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        binding.toolbar.setTitle(R.string.text_contact_us)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
    }


    override fun bindView(savedInstanceState: Bundle?) {
        setToolbar()
        setPrivacyText()
    }
}
