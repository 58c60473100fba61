/*
 * Lets the user pick a VPN server and returns its connection details to the caller as an activity
 * result. Server lists arrive asynchronously from VPNSDK. Free users fetch the free list and then,
 * on success, the premium list, while premium users fetch only the premium list. Each successful
 * fetch appends to allEntities, the full set, and to countryEntities, what the list shows, and the
 * filter buttons rebuild countryEntities from allEntities. A tapped row either opens the purchase
 * screen when locked or finishes with RESULT_OK and the chosen server's fields.
 */
package com.lordanor.firevpn.ui.activity.country

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.renlalin.vpnsdk.VPNSDK
import com.renlalin.vpnsdk.rest.model.ServerInfo
import com.lordanor.firevpn.R
import com.lordanor.firevpn.ServerSelection
import com.lordanor.firevpn.databinding.ActivityChooseCountryBinding
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.lordanor.firevpn.ui.base.BaseActivity

class ChooseCountryActivity : BaseActivity<ActivityChooseCountryBinding>(ChooseCountryBindingInflater),
        CountriesAdapter.OnItemClickListener {

    /**
     * Holds every server loaded so far, free and premium; the filters read from it and never
     * change it.
     */
    private var allEntities: MutableList<ServerSelection?> = mutableListOf()
    /**
     * The adapter was built with this list and onItemClick indexes it. It is only cleared and
     * refilled in place, never reassigned, so positions in the view and here stay in step.
     */
    private var countryEntities: MutableList<ServerSelection?> = mutableListOf()
    private var adapter: CountriesAdapter? = null


    /**
     * Loads the free list, then chains into getPremiumServers, so free entries come before premium
     * ones in both lists.
     */
    private fun getFreeServers() {
        // Command 24 requests the server list; the flag selects premium servers
        VPNSDK.CmdProc(
                VPNSDK.OVS_CMD_CODES.OVS_CMD_GET_SERVLIST_BYGEO,
                { _, error, servers ->
                    if (!isFinishing && !isDestroyed) {
                        // An error of 0 counts as success. Any other value leaves the list
                        // unchanged and shows the error layout in place of the progress indicator.
                        if (error == 0) {
                            loadServers(
                                    servers as ArrayList<com.renlalin.vpnsdk.rest.model.ServerInfo>,
                                    premium = false
                            )
                            // The premium fetch starts only after the free list has loaded, so a
                            // free-list error shows the error layout without requesting premium
                            // servers.
                            getPremiumServers()
                        } else showError()
                    }
                },
                false
        )
    }

    /**
     * Fetches the premium list and appends it after whatever is already loaded. It is the only
     * fetch for premium users and the second step for free users.
     */
    private fun getPremiumServers() {
        VPNSDK.CmdProc(
                VPNSDK.OVS_CMD_CODES.OVS_CMD_GET_SERVLIST_BYGEO,
                { _, error, servers ->
                    if (!isFinishing && !isDestroyed) {
                        if (error == 0) {
                            loadServers(
                                    servers as ArrayList<com.renlalin.vpnsdk.rest.model.ServerInfo>,
                                    premium = true
                            )
                        } else showError()
                    }
                },
                true
        )
    }

    /**
     * Swaps the progress indicator for the error layout, whose two retry controls are wired in
     * setListeners.
     */
    private fun showError() {
        binding.progress.visibility = View.GONE
        binding.layoutError.consError.visibility = View.VISIBLE
    }

    /**
     * Runs before any fetch in bindView, so loadServers has an adapter to notify. The adapter gets
     * the result of isPremium() and this activity as its click listener.
     */
    private fun initAdapter() {
        binding.rvCountries.layoutManager = LinearLayoutManager(this)
        binding.rvCountries?.itemAnimator = null
        adapter = CountriesAdapter(this, countryEntities, isPremium()).also {
            it.setClickListener(this)
        }
        binding.rvCountries.adapter = adapter
    }

    /**
     * Wraps each ServerInfo in a ServerSelection with the given premium flag and appends it to
     * both lists without clearing them, so a repeated successful fetch adds its entries again. For
     * example, 5 free servers and then 3 premium servers leave 8 entries in each list, free ones
     * first.
     */
    private fun loadServers(serverList: List<ServerInfo>, premium: Boolean) {
        val entities = serverList.mapIndexed { i, it -> ServerSelection(it, premium) }
        countryEntities.addAll(entities)
        allEntities.addAll(entities)
        binding.progress.visibility = View.GONE
        binding.layoutError.consError.visibility = View.GONE
        adapter?.notifyDataSetChanged()
        // The filter buttons appear only once a premium list has loaded, which for free users
        // means both fetches have succeeded.
        if (premium) {
            binding.btnGroup.visibility = View.VISIBLE
        }
    }

    /**
     * Both retry controls repeat the first fetch for the user's tier, so a free user's retry
     * reloads the free list and then the premium list.
     */
    private fun setListeners() {
        binding.layoutError.tvErrorMessage.setOnClickListener {
            if (isPremium()) {
                getPremiumServers()
            } else {
                getFreeServers()
            }
        }
        binding.layoutError.btnTryAgain.setOnClickListener {
            if (isPremium()) {
                getPremiumServers()
            } else {
                getFreeServers()
            }
        }

        // The checked button gets the primary text colour and the other three turn grey, then
        // countryEntities is rebuilt from allEntities. Uncheck events are ignored, so only the
        // newly checked button acts.
        binding.btnGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) {
                return@addOnButtonCheckedListener
            }
            when (checkedId) {
                binding.btnAll.id -> {
                    binding.btnAll.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorPrimary
                            )
                    )
                    binding.btnPremium.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    binding.btnStreaming.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    binding.btnP2P.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    countryEntities.clear()
                    countryEntities.addAll(allEntities)
                    adapter?.notifyDataSetChanged()
                }
                binding.btnPremium.id -> {
                    binding.btnPremium.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorPrimary
                            )
                    )
                    binding.btnAll.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    binding.btnStreaming.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    binding.btnP2P.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    countryEntities.clear()
                    // Keeps entries whose isSelected is true; null entries fail the == true check
                    // and drop out.
                    countryEntities.addAll(allEntities.filter { it?.isSelected == true })
                    adapter?.notifyDataSetChanged()
                }
                binding.btnStreaming.id -> {
                    binding.btnStreaming.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorPrimary
                            )
                    )
                    binding.btnPremium.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    binding.btnAll.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    binding.btnP2P.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    countryEntities.clear()
                    // Matches on server name, ignoring case: a name like "US Streaming 2" is kept,
                    // and entries with a null server or name are dropped.
                    countryEntities.addAll(allEntities.filter {
                        it?.getServer()?.serverName?.contains(
                                "streaming",
                                ignoreCase = true
                        ) == true
                    })
                    adapter?.notifyDataSetChanged()
                }
                binding.btnP2P.id -> {
                    binding.btnP2P.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorPrimary
                            )
                    )
                    binding.btnPremium.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    binding.btnStreaming.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    binding.btnAll.setTextColor(
                            ContextCompat.getColor(
                                    this,
                                    R.color.colorGrey2
                            )
                    )
                    countryEntities.clear()
                    // Uses the same name match as the Streaming filter, with "p2p": "NL P2P" is
                    // kept and "NL" is not.
                    countryEntities.addAll(allEntities.filter {
                        it?.getServer()?.serverName?.contains(
                                "p2p",
                                ignoreCase = true
                        ) == true
                    })
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Finds the toolbar by id rather than through the binding. The back arrow finishes without
     * setting a result, so the caller sees RESULT_CANCELED.
     */
    private fun setToolbar() {
        findViewById<Toolbar>(R.id.toolbarCountry).let { toolbar ->
            setSupportActionBar(toolbar)
            // supportActionBar is non-null here because setSupportActionBar has just installed the
            // toolbar.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            toolbar.setTitle(R.string.choose_country)
            toolbar.setNavigationOnClickListener {
                finish()
            }
        }
    }

    /**
     * Runs setup in this order: toolbar, a screen-visit analytics event, the adapter, the fetch
     * for the user's tier, then the listeners.
     */
    override fun bindView(savedInstanceState: Bundle?) {
        setToolbar()

        val b = Bundle()
        firebaseAnalytics.logEvent("visit_counties_screen", b)

        initAdapter()

        if (isPremium()) {
            // Premium users get only the premium fetch, and the Premium filter button stays hidden
            // for them.
            binding.btnPremium.visibility = View.GONE
            getPremiumServers()
        } else {
            getFreeServers()
        }
        setListeners()
    }

    /**
     * A locked row opens the purchase screen and leaves this one open. Otherwise the row at
     * position in countryEntities, the filtered view, supplies the result and the activity
     * finishes.
     */
    override fun onItemClick(view: View, position: Int, locked: Boolean) {
        if (locked) {
            startActivity(Intent(this, PurchaseActivity::class.java))
        } else {
            val entity = countryEntities[position]
            val server = entity?.getServer()
            val returnIntent = Intent()
            // Each extra falls back to an empty string when the server or field is null, except
            // port. Port takes the first TCP port and falls back to "443" when the port list is
            // null, and flag is the country value lowercased.
            returnIntent.putExtra("serverIP", server?.serverIP ?: "")
            returnIntent.putExtra("port", server?.tcpPorts?.get(0) ?: "443")
            returnIntent.putExtra("serverName", server?.serverName ?: "")
            returnIntent.putExtra("flag", server?.country?.lowercase() ?: "")
            returnIntent.putExtra("wg_public", server?.wg_public ?: "")
            returnIntent.putExtra("ipv6Prefix", server?.ipv6_prefix ?: "")
            returnIntent.putExtra("hostName", server?.hostName ?: "")
            setResult(RESULT_OK, returnIntent)
            finish()
        }
    }
}
