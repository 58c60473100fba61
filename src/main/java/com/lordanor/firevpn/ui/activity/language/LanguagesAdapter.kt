/*
 * Binds LanguageEntity rows, showing both names and a check mark on the current language, and
 * forwards taps with the row position to a listener that must be set first.
 */
package com.lordanor.firevpn.ui.activity.language

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordanor.firevpn.databinding.ItemLanguageBinding

class LanguagesAdapter(context: Context, private val mData: List<LanguageEntity>) : RecyclerView.Adapter<LanguagesAdapter.ViewHolder>() {
    private var mClickListener: OnItemClickListener? = null
    /**
     * Holds the most recently inflated binding; it is only used to return the new row's root from
     * onCreateViewHolder.
     */
    private var itemBinding: ItemLanguageBinding? = null

    internal fun getItem(index: Int): LanguageEntity {
        return mData[index]
    }

    override fun getItemCount(): Int {
        return mData.size
    }


    internal fun setClickListener(itemClickListener: OnItemClickListener) {
        mClickListener = itemClickListener
    }


    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val item = mData[i]
        // bind to the holder's own views, not the most recently inflated ones
        val itemBinding: ItemLanguageBinding? = ItemLanguageBinding.bind(holder.itemView)
        itemBinding?.tvLanguage?.text = item.language
        itemBinding?.tvLanguageName?.text = item.languageName
        // Set in both cases because a recycled row may have shown the mark for a different
        // language.
        itemBinding?.checkbox?.visibility = if (item.isCurrent) View.VISIBLE else View.GONE
        // Throws if no listener was set; the position passed is the one captured at bind time.
        holder.itemView.setOnClickListener { view ->
            mClickListener!!.onItemClick(
                view,
                i
            )
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguagesAdapter.ViewHolder {
        itemBinding = ItemLanguageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(itemBinding?.root!!)
    }

    /**
     * Keeps no view references; onBindViewHolder binds the row's views afresh each time.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        override fun onClick(view: View) {
            mClickListener?.onItemClick(view, adapterPosition)
        }
    }
}
