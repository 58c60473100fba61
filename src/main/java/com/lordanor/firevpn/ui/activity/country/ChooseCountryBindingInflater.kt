/*
 * A singleton factory, of function type, that inflates the country-picker screen's view binding
 * from a LayoutInflater and is passed to BaseActivity's constructor.
 */
package com.lordanor.firevpn.ui.activity.country

import android.view.LayoutInflater
import com.lordanor.firevpn.databinding.ActivityChooseCountryBinding

internal object ChooseCountryBindingInflater : (LayoutInflater) -> ActivityChooseCountryBinding {
    override fun invoke(inflater: LayoutInflater): ActivityChooseCountryBinding {
        return ActivityChooseCountryBinding.inflate(inflater)
    }
}
