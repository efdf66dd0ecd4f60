/*
 * Shows one WireGuard peer chosen through the activity-scoped view model: its endpoint host, a
 * status icon with label and description, a last-touched timestamp and download and upload totals.
 * onViewCreated binds every view in init and then starts collecting the view model's uiState while
 * the view lifecycle is RESUMED. Each PeerDetail state with a non-null peer repaints the static
 * fields through populateUi and then switches to that peer's transfer flow. Each transfer string
 * has the form "value|unit", and setTransmission splits it into paired text views. The back button
 * asks the view model to return to the list.
 */
package net.quaritor.vpn.ui.peer_detail

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.wireguard.config.Peer
import com.wireguard.config.PeerStatus
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import net.quaritor.vpn.R
import net.quaritor.vpn.ui.MainActivityViewModel
import net.quaritor.vpn.util.DispatcherProvider
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@AndroidEntryPoint
class PeerDetailsFragment : Hilt_PeerDetailsFragment() {

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    private lateinit var peerAddress : TextView
    private lateinit var statusIndicatorText : TextView
    private lateinit var statusIndicatorDescription : TextView
    private lateinit var timeStamp: TextView

    private lateinit var connectionStatusCard: CardView
    private lateinit var dataTransferredCard: CardView
    private lateinit var testConnectionBtn: LinearLayout

    @Inject
    lateinit var dispatcherProvider: DispatcherProvider

    private lateinit var backBtn: CardView
    internal lateinit var downloadDataSizeText: TextView
    internal lateinit var downloadDataUnitTextView: TextView
    internal lateinit var uploadDataSizeText: TextView
    internal lateinit var uploadDataUnitTextView: TextView

    /**
     * activityViewModels returns the instance owned by the host activity, so the selected peer and
     * navigation come from state shared with the activity rather than from fragment arguments.
     */
    internal val viewModel: MainActivityViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_vpn_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init must run before the click listener is set, because backBtn and the other lateinit
        // views throw on access until they are assigned there.
        init(view)
        backBtn.setOnClickListener {
            viewModel.navigateToList()
        }

    }

    private fun init(view: View) {
        peerAddress = view.findViewById(R.id.vpn_ip_addr)
        statusIndicatorText = view.findViewById(R.id.indicator_text)
        connectionStatusCard = view.findViewById(R.id.status_card)
        backBtn = view.findViewById(R.id.back_btn)

        downloadDataSizeText = view.findViewById(R.id.download_tv)
        downloadDataUnitTextView = view.findViewById(R.id.download_unit)

        uploadDataSizeText = view.findViewById(R.id.upload_tv)
        uploadDataUnitTextView = view.findViewById(R.id.upload_unit)

        testConnectionBtn = view.findViewById(R.id.test_button)

        timeStamp = view.findViewById(R.id.data_transfer_time_stamp)
        dataTransferredCard = view.findViewById(R.id.data_transfer_card)

        statusIndicatorDescription = view.findViewById(R.id.status_indicator_description)

        // The test button stays hidden on every render of this screen, since nothing below makes
        // it visible again.
        testConnectionBtn.visibility = View.GONE

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view reaches RESUMED and is cancelled when it falls
            // below, so no view is written while the fragment is paused or its view is gone.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED){
                // States of any other type are dropped, and so are PeerDetail states whose
                // currentPeer is null, which leaves the last shown peer on screen.
                viewModel.uiState.filterIsInstance<MainActivityViewModel.SotiVpnUiState.PeerDetail>()
                    .map { it.currentPeer }
                    .filterNotNull()
                    .transformLatest { peer ->
                        populateUi(peer)
                        // emitAll suspends for as long as the peer's transfer flow runs, and
                        // transformLatest cancels it when a newer peer arrives, so counters from
                        // the old peer never overwrite the new one.
                        emitAll(viewModel.getTxAndRxForPeer(peer))
                    }
                    .collectLatest { transmissionPair ->
                        val downloadStringInBytes: String = transmissionPair?.first.orEmpty()
                        setTransmission(downloadStringInBytes, downloadDataSizeText, downloadDataUnitTextView )
                        val uploadStringInBytes: String = transmissionPair?.second.orEmpty()

                        setTransmission(uploadStringInBytes, uploadDataSizeText, uploadDataUnitTextView )

                    }
            }
        }
    }

    private fun getStatusData(peer: Peer): Triple<Drawable?, String, String>? {
        // The when covers every PeerStatus value and each branch builds a Triple of icon, label
        // and description, so the nullable return type never carries null here.
        return when (peer.peerStatus.value!!) {
            PeerStatus.ACTIVE -> Triple(
                AppCompatResources.getDrawable(requireActivity(), R.drawable.success),
                requireActivity().getString(R.string.active),
                requireActivity().getString(R.string.active_description)
            )

            PeerStatus.FAILED, PeerStatus.FAILED_FQDN -> Triple(
                AppCompatResources.getDrawable(requireActivity(), R.drawable.error),
                requireActivity().getString(R.string.failed),
                requireActivity().getString(R.string.failed_description)
            )

            PeerStatus.INACTIVE -> {
                val activity = requireActivity()
                // For INACTIVE peers, the last active time is formatted from the status change
                // timestamp and inserted into the description string.
                val lastActiveTime = viewModel.getLastActiveTime(activity, peer.peerStatusChangeTimestamp)
                Triple(
                    AppCompatResources.getDrawable(requireActivity(), R.drawable.no_recent),
                    requireActivity().getString(R.string.no_recent_activity),
                    requireActivity().getString(R.string.no_recent_activity_description, lastActiveTime)
                )
            }

        }
    }


    /*
    * the received data string is in the format of "format_string|unit_string"
    * */
    internal fun setTransmission(formattedString: String, dataTextView: TextView, unitTextView: TextView) {
        // The split uses a literal "|" and not a regex, so "12.5|MB" shows "12.5" and "MB", and
        // any parts after the second are ignored.
        val (sentRcvd, unit) = formattedString.split("|")
        dataTextView.text = sentRcvd
        unitTextView.text = unit
    }

    internal fun populateUi(peer: Peer) {
        // A peer without an endpoint leaves whatever host text was shown before.
        peer.endpoint?.let {
            peerAddress.text = it.host
        }

        getStatusData(peer)?.apply {
            // The status icon is placed at the start (left) of the label, at its intrinsic size.
            statusIndicatorText.setCompoundDrawablesWithIntrinsicBounds(
                this.first,
                null,
                null,
                null
            )
            statusIndicatorText.text = this.second
            statusIndicatorDescription.text = this.third
        }

        // The transfer card shows only for ACTIVE and INACTIVE peers, and FAILED and FAILED_FQDN
        // hide it.
        if(peer.peerStatus.value == PeerStatus.ACTIVE || peer.peerStatus.value == PeerStatus.INACTIVE){
            dataTransferredCard.visibility = View.VISIBLE
            // getLastTouchedDateTime returns a pair, and its first and second elements fill the
            // two placeholders of the timestamp string in that order.
            with(viewModel.getLastTouchedDateTime(peer.peerStatusChangeTimestamp)){
                timeStamp.text =
                    getString(
                        R.string.peer_last_touched_time_stamp,
                        this.first,
                        this.second
                    )
            }
        } else {
            dataTransferredCard.visibility = View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): PeerDetailsFragment {
            return PeerDetailsFragment()
        }
    }
}
