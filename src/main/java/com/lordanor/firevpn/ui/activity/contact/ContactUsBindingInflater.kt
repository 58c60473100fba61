/*
 * A singleton factory, of function type, that inflates the contact screen's view binding from a
 * LayoutInflater and is passed to BaseActivity's constructor.
 */
package com.lordanor.firevpn.ui.activity.contact

import android.view.LayoutInflater
import com.lordanor.firevpn.databinding.ActivityContactUsBinding

internal object ContactUsBindingInflater : (LayoutInflater) -> ActivityContactUsBinding {
    override fun invoke(inflater: LayoutInflater): ActivityContactUsBinding {
        return ActivityContactUsBinding.inflate(inflater)
    }
}
