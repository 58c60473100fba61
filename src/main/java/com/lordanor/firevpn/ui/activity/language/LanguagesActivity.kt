/*
 * Lists a fixed set of language codes and lets the user switch the app's language. Each code
 * becomes a LanguageEntity named both in the device language and in its own language, and the one
 * matching the current locale is marked. Choosing another language saves it, applies it and
 * restarts this screen with a sync extra set; that extra makes back navigation open MainActivity
 * or SplashActivity, depending on login, instead of simply closing.
 */
package com.lordanor.firevpn.ui.activity.language

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.lordanor.firevpn.MainActivity
import com.lordanor.firevpn.R
import com.lordanor.firevpn.application.MainApplication
import com.lordanor.firevpn.databinding.ActivityLanguagesBinding
import com.lordanor.firevpn.ui.activity.splash.SplashActivity
import com.lordanor.firevpn.ui.base.BaseActivity
import locale.LocaleHelper
import java.util.ArrayList
import java.util.Locale

class LanguagesActivity : BaseActivity<ActivityLanguagesBinding>(ActivityLanguagesBinding::inflate), LanguagesAdapter.OnItemClickListener {

    private var sync: Boolean = false
    private val locals: MutableList<LanguageEntity> = ArrayList()

    private fun initAdapter() {
        binding.rvLanguages.layoutManager = LinearLayoutManager(this)
        val adapter = LanguagesAdapter(this, locals)
        adapter.setClickListener(this)
        binding.rvLanguages.adapter = adapter
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbarLanguage)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setTitle(R.string.choose_language)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun bindView(savedInstanceState: Bundle?) {
        // True only when this screen was restarted by onItemClick after a language change.
        sync = intent.getBooleanExtra("sync", false)
        val languages = listOf(
            "en",
            "ar",
            "hi",
            "te",
            "be",
            "cs",
            "de",
            "el",
            "es",
            "fa",
            "fr",
            "hu",
            "in",
            "it",
            "ja",
            "ko",
            "ro",
            "ru",
            "sk",
            "sl",
            "sv",
            "th",
            "tr",
            "uk",
            "vi",
            "zh"
        )
        // Null when no current locale is returned, in which case no entry is marked current.
        val currentLanguage = LocaleHelper.currentLocale(this)?.language

        // For code de on an English device, language is German and languageName is Deutsch.
        for (language in languages) {
            locals.add(
                LanguageEntity(
                    Locale(language).displayLanguage,
                    Locale(language).getDisplayName(Locale(language)),
                    language,
                    currentLanguage == language
                )
            )
        }

        setToolbar()
        initAdapter()

        val bundle = Bundle()
        firebaseAnalytics.logEvent("visit_languages_screen", bundle)
    }

    override fun onBackPressed() {
        if (!sync) {
            finish()
            return
        }

        if (sharedPrefManager.isUserLoggedIn()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, SplashActivity::class.java))
        }

        finish()
    }

    /**
     * Tapping the language that is already current does nothing.
     */
    override fun onItemClick(view: View, position: Int) {
        if (!locals[position].isCurrent) {
            MainApplication.getInstance().prefs.edit().putString("pref_current_language", locals[position].code).apply()
            LocaleHelper.setLocale(this, Locale(locals[position].code))
            // Transitions are set to none around the restart so the relaunch appears in place.
            overridePendingTransition(0, 0)
            // The screen's own intent is reused so the restarted copy carries sync, and
            // finishAffinity then closes this activity and the ones below it in the task.
            intent.putExtra("sync", true)
            intent.let { startActivity(it) }
            overridePendingTransition(0, 0)
            finishAffinity()
        }
    }
}
