/*
 * Holds one selectable language: its two names, its code and whether it is the active one;
 * equality compares all four fields.
 */
package com.lordanor.firevpn.ui.activity.language

data class LanguageEntity(val language: String, val languageName: String, val code: String, val isCurrent: Boolean) {
	override fun equals(other: Any?): Boolean {
		if (other == null) {
			return false
		}
		
		if (other is LanguageEntity) {
			return language == other.language && languageName == other.languageName && code == other.code && isCurrent == other.isCurrent
		}
		
		return false
	}
}
