/*
 * Shows servers as rows with a name, a flag image and a premium label, and reports taps to a
 * listener. A ServerSelection whose isSelected flag is set counts as premium: the lock label and
 * the locked flag sent to the listener are both true only when that flag is set and the user is
 * not premium. setClickListener must run before a bound row is tapped, since the click handler
 * uses !! on the listener.
 */
package com.lordanor.firevpn.ui.activity.country

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordanor.firevpn.R
import com.lordanor.firevpn.ServerSelection
import n8.ImageLoader
import java.util.Locale

class CountriesAdapter(context: Context,
                       private val mData: List<ServerSelection?>,
                       private val isUserPremium: Boolean) : RecyclerView.Adapter<CountriesAdapter.ViewHolder>() {
    /**
     * Built once in the init block from the constructor's context and reused to inflate every row.
     */
    private val mInflater: LayoutInflater
    private var mClickListener: OnItemClickListener? = null
    private var isPremium = false

    /**
     * Throws NullPointerException if the entry at index is null, even though the list type allows
     * nulls.
     */
    internal fun getItem(index: Int): ServerSelection {
        return mData[index]!!
    }

    override fun getItemCount(): Int {
        return mData.size
    }


    internal fun setClickListener(itemClickListener: OnItemClickListener) {
        mClickListener = itemClickListener
    }


    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val context = holder.itemView.context
        val country: ServerSelection = mData[i]!!
        isPremium = country.isSelected
        // Both visibilities are reset on every bind because holders are recycled and may carry
        // state from another row.
        holder.ivCountryFlag.visibility = View.VISIBLE
        holder.ivOptimal.visibility = View.INVISIBLE
        holder.tvCountryName.text = country.getServer().getServerName()

        // The URL comes from formatting R.string.flag_url with the lowercased country code, so US
        // becomes us; Locale.ROOT keeps the lowercasing independent of the device language.
        ImageLoader.loadImage(holder.ivCountryFlag, context.getString(R.string.flag_url, country.getServer().getCountry().lowercase(Locale.ROOT)), R.drawable.flag)

        // Example: isSelected true with isUserPremium false shows the lock; a premium user gets
        // the free branch for the same row.
        if (country.isSelected && !isUserPremium) {
            holder.tvPremium.text = context.getString(R.string.text_premium)
            holder.tvPremium.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lock, 0, 0, 0)
            holder.tvPremium.setTextColor(ContextCompat.getColor(context, R.color.premium2))
            holder.tvPremium.visibility = View.VISIBLE
        } else {
            // Icon and color are reset as well as visibility, so a recycled row that showed the
            // lock keeps neither.
            holder.tvPremium.text = context.getString(R.string.free)
            holder.tvPremium.visibility = View.GONE
            holder.tvPremium.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            holder.tvPremium.setTextColor(ContextCompat.getColor(context, R.color.freeColor))
        }

        // Replaces the listener set in the ViewHolder init and passes the position captured at
        // bind time.
        holder.itemView.setOnClickListener { view ->  mClickListener!!.onItemClick(view, i, country.isSelected && !isUserPremium) }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, premium: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountriesAdapter.ViewHolder {
        val view: View = mInflater.inflate(R.layout.item_country, parent, false)
        return ViewHolder(view)

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        internal var tvCountryName: AppCompatTextView
        internal var tvPremium: AppCompatTextView
        internal var consContainer: ConstraintLayout
        internal var ivCountryFlag: AppCompatImageView
        internal var ivOptimal: ImageView

        override fun onClick(view: View) {
            mClickListener?.onItemClick(view, adapterPosition, isPremium && !isUserPremium)
        }

        init {
            tvCountryName = itemView.findViewById(R.id.tvCountryName)
            tvPremium = itemView.findViewById(R.id.tvPremium)
            consContainer = itemView.findViewById(R.id.consContainer)
            ivCountryFlag = itemView.findViewById(R.id.ivFlag)
            ivOptimal = itemView.findViewById(R.id.ivOptimal)
            itemView.setOnClickListener(this)
        }
    }

    init {
        mInflater = LayoutInflater.from(context)
    }
}
