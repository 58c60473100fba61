/*
 * Serves the caller's list of fragments as pager pages, one fragment per position, each titled
 * with its fragment's toString, and only the page on screen is resumed. The list is kept by
 * reference, so changes the caller makes to it change the pages.
 */
package com.lordanor.firevpn.application

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BasePagerAdapter(private val fragments: MutableList<Fragment>, fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Empties the list shared with the caller but does not notify the pager, so
     * notifyDataSetChanged must follow before the pager sees the count of zero.
     */
    fun clear() {
        fragments.clear()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return fragments[position].toString()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }
}
