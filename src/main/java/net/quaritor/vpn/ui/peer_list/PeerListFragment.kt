/*
 * Shows the VPN peer list and swaps it for an error card according to the UI state of the view
 * model shared with the activity. onViewCreated binds the views through init, then collects
 * uiState while the view is resumed and sends each state to one of three show functions.
 * setListData only stores the peers, and they reach the adapter the next time showVpnList runs,
 * while onPeerChanged forwards single-peer updates straight to the adapter. The menu button opens
 * a popup that leads to a send-logs confirmation dialog or an about dialog.
 */
package net.quaritor.vpn.ui.peer_list

import android.app.AlertDialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.wireguard.config.Peer
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import mu.KLogging
import net.quaritor.vpn.R
import net.quaritor.vpn.ui.MainActivityViewModel
import net.quaritor.vpn.ui.MainActivityViewModel.SotiVpnUiState

@AndroidEntryPoint
class PeerListFragment : Hilt_PeerListFragment() {

    /**
     * These views and the adapter are assigned in init from onViewCreated, so touching them
     * earlier, for example through onPeerChanged, throws UninitializedPropertyAccessException.
     */
    private lateinit var vpnListView: RecyclerView
    private lateinit var adapter: PeerListAdapter
    private lateinit var vpnErrorCard: View
    private lateinit var listParent: View
    private lateinit var status: TextView
    private lateinit var yourIpAddr: TextView
    private lateinit var currentIpAddr: TextView

    /**
     * Scoped to the hosting activity, so this fragment reads the same state and sends peer
     * selections to the same instance as the activity.
     */
    internal val viewModel: MainActivityViewModel by activityViewModels()
    /**
     * Starts as an empty list; if setListData passes null, showVpnList skips the adapter update
     * and the adapter keeps its last data.
     */
    private var peers: List<Peer>? = ArrayList()

    companion object : KLogging() {

        @JvmStatic
        fun newInstance(): PeerListFragment {
            return PeerListFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.fragment_vpn_list, container, false)
        val menuButton = layout.findViewById<ImageButton>(R.id.menuButton)
        menuButton.setOnClickListener { showPopupMenu(menuButton) }
        return layout
    }

    private fun showPopupMenu(menuButton: ImageButton) {
        // The theme wrapper makes the popup take its look from popupMenuStyle and not from the
        // activity's default theme.
        val contextWrapper = ContextThemeWrapper(requireActivity(), R.style.popupMenuStyle)
        val popupMenu = PopupMenu(contextWrapper, menuButton, Gravity.START)
        popupMenu.menuInflater.inflate(R.menu.vpn_menu, popupMenu.menu)
        // Returning true marks the click as handled, and any other item id returns false so the
        // menu system may handle it.
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.send_logs -> {
                    showSendLogsDialog()
                    true
                }

                R.id.about -> {
                    showAboutFragment()
                    true
                }

                else -> false
            }
        }
        popupMenu.show()
    }

    private fun showSendLogsDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.popupMenuCustomStyle)
        // The layout is inflated with a null root because the dialog supplies its own parent. Send
        // asks the view model to send logs, and Cancel only dismisses.
        builder.setView(LayoutInflater.from(requireContext()).inflate(R.layout.fragment_send_logs_dialog, null))
            .setPositiveButton("Send") { _, _ ->
                viewModel.sendLogs()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }

        val dialog = builder.create()

        // Set the gravity to center the dialog
        val window = dialog.window
        // The window is nullable, so centering is applied only when one exists.
        window?.setGravity(Gravity.CENTER)

        dialog.show()
    }

    private fun showAboutFragment() {
        val aboutFragment = AboutFragment()
        // Shown through the child fragment manager, so the dialog is tied to this fragment and not
        // to the activity.
        aboutFragment.show(childFragmentManager, "VpnAboutFragment")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)

        // The view lifecycle scope ends with the view, and repeatOnLifecycle stops collecting on
        // pause and starts again on resume. The current state is then applied again, so the
        // visible layout matches the view model after each resume.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collectLatest { state ->
                    when (state) {
                        is SotiVpnUiState.PeerList -> showVpnList()
                        is SotiVpnUiState.NotConfigured -> showNotConfiguredUi(view)
                        is SotiVpnUiState.ConfigurationFailed -> showConfigurationFailedUi(view)
                        else -> logger.error("PeerListFragment started with unwanted state")
                    }
                }
            }
        }
    }

    private fun init(view: View) {
        vpnListView = view.findViewById(R.id.vpn_list)
        vpnErrorCard = view.findViewById(R.id.error_parent)
        listParent = view.findViewById(R.id.list_parent)
        status = view.findViewById(R.id.status_linear_layout)
        yourIpAddr = view.findViewById(R.id.your_ip_addr)
        currentIpAddr = view.findViewById(R.id.current_ip_addr)
        // Each click in the list hands the chosen peer to the view model.
        adapter = PeerListAdapter { viewModel.onPeerSelected(it) }
        vpnListView.adapter = adapter
    }

    fun onPeerChanged(peer: Peer) {
        adapter.onPeerChanged(peer)
    }

    internal fun showVpnList() {
        vpnErrorCard.visibility = View.GONE
        listParent.visibility = View.VISIBLE
        vpnListView.visibility = View.VISIBLE
        status.visibility = View.VISIBLE
        yourIpAddr.visibility = View.VISIBLE
        currentIpAddr.visibility = View.VISIBLE
        // peers is a mutable property, so the null check does not smart-cast it and the !! is
        // needed.
        if (peers != null) {
            adapter.setData(peers!!)
        }
        // Recomputed each time the list is shown, so the address tracks the view model rather than
        // the last value drawn.
        currentIpAddr.text = viewModel.getSanitisedCurrentIpAddress()
    }

    /**
     * Hides the status line and both IP rows along with the list, so only the error card remains
     * visible.
     */
    internal fun showNotConfiguredUi(view: View) {
        vpnErrorCard.visibility = View.VISIBLE
        listParent.visibility = View.GONE
        vpnListView.visibility = View.GONE
        currentIpAddr.visibility = View.GONE
        yourIpAddr.visibility = View.GONE
        status.visibility = View.GONE
        val title = view.findViewById<TextView>(R.id.status_indicator_layout)
        title.setText(context?.getString(R.string.not_configured_heading))
        val error = view.findViewById<TextView>(R.id.error_description)
        error.setText(context?.getString(R.string.not_configured_text))
    }

    /**
     * Unlike the not-configured state, the IP rows stay visible here and show the local address in
     * place of the sanitised current one.
     */
    internal fun showConfigurationFailedUi(view: View) {
        vpnErrorCard.visibility = View.VISIBLE
        listParent.visibility = View.GONE
        vpnListView.visibility = View.GONE
        status.visibility = View.GONE
        yourIpAddr.visibility = View.VISIBLE
        currentIpAddr.visibility = View.VISIBLE
        currentIpAddr.text = viewModel.getLocalIpAddress()
        val title = view.findViewById<TextView>(R.id.status_indicator_layout)
        title.setText(context?.getString(R.string.configuration_failed_heading))
        val error = view.findViewById<TextView>(R.id.error_description)
        error.setText(context?.getString(R.string.configuration_failed_text))
    }

    /**
     * Nothing is redrawn here, and the new list appears only when showVpnList next runs.
     */
    fun setListData(list : List<Peer>?) {
        peers = list
    }
}
