/*
 * Binds a list of Product entries to RecyclerView rows, one row per entry in the supplied list.
 * onCreateViewHolder inflates a row, and the ViewHolder caches its text and offer views.
 * onBindViewHolder fills those views from the product at that position and installs a click
 * handler. Clicks go to the single ItemClickListener registered through setClickListener, which
 * must be set before a bound row is tapped.
 */
package com.lordanor.firevpn.ui.activity.purchase

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordanor.firevpn.R
import com.lordanor.firevpn.data.Product

class ProductsAdapter internal constructor(context: Context, private val mData: List<Product>) : RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null


    /**
     * Looks up by list index, so id must be in 0 until getItemCount(); any other value throws
     * IndexOutOfBoundsException.
     */
    internal fun getItem(id: Int): Product {
        return mData[id]
    }


    override fun getItemCount(): Int {
        return mData.size
    }


    internal fun setClickListener(itemClickListener: ItemClickListener) {
        this.mClickListener = itemClickListener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val d = mData[position]

        holder.tvName.text = d.name
        holder.tvOffer.text = d.discount
        holder.tvValue.text = d.value
        holder.tvPer.text = d.per


        // parseColor throws IllegalArgumentException unless discount_color is in a form it
        // accepts, such as "#RRGGBB".
        holder.lnOffer.setBackgroundColor(Color.parseColor(d.discount_color))


        // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a discount
        // keep the same layout; only the exact string "0" hides it.
        if (d.discount == "0")
            holder.lnOffer.visibility = View.INVISIBLE
        else
            holder.lnOffer.visibility = View.VISIBLE

        holder.itemView.setOnClickListener {
            mClickListener!!.onItemClick(
                it,
                position
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // If inflating item_product throws, item_product_normal is used instead; both layouts must
        // contain every id the ViewHolder looks up.
        val view: View = try {
            mInflater.inflate(R.layout.item_product, parent, false)
        } catch (e: java.lang.Exception) {
            mInflater.inflate(R.layout.item_product_normal, parent, false)
        }
        return ViewHolder(view)
    }


    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        internal var tvName: AppCompatTextView = itemView.findViewById(R.id.tvName)
        internal var tvOffer: AppCompatTextView = itemView.findViewById(R.id.tvOffer)
        internal var tvValue: AppCompatTextView = itemView.findViewById(R.id.tvValue)
        internal var tvPer: AppCompatTextView = itemView.findViewById(R.id.tvPer)

        internal var lnOffer: LinearLayoutCompat = itemView.findViewById(R.id.lnOffer)

        override fun onClick(view: View) {
            if (mClickListener != null) mClickListener!!.onItemClick(
                view,
                adapterPosition
            )
        }


        init {
            itemView.setOnClickListener(this)
        }
    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
