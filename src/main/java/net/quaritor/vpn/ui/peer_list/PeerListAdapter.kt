/*
 * RecyclerView adapter that shows each peer's endpoint host with a status icon and text, and
 * reports taps through onItemClick. setData swaps the whole list and redraws every row, while
 * onPeerChanged redraws only one peer's row. Binding reads peerStatus.value each time, so a redraw
 * shows the status at that moment.
 */
package net.quaritor.vpn.ui.peer_list

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.wireguard.config.Peer
import com.wireguard.config.PeerStatus
import net.quaritor.vpn.R

class PeerListAdapter(
    val onItemClick: (Peer) -> Unit
    ) :
    RecyclerView.Adapter<PeerListAdapter.PeerViewHolder>() {
    /**
     * setData replaces this reference with the caller's list without copying it.
     */
    private var peerList: List<Peer> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeerViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.vpn_list_item, parent, false)
        return PeerViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return peerList.size
    }

    override fun onBindViewHolder(holder: PeerViewHolder, position: Int) {
        holder.onBind(position)
    }

    fun setData(vpnDataList: List<Peer>) {
        peerList = vpnDataList
        // All rows are redrawn because no diff is computed.
        notifyDataSetChanged()
    }

    fun onPeerChanged(peer: Peer) {
        // indexOf uses Peer.equals; a peer not in the list gives -1 and nothing is redrawn.
        val position = peerList.indexOf(peer)
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    inner class PeerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(position: Int) {
            val item = itemView
            val endpointTextView = item.findViewById<TextView>(R.id.endpoint)
            val endpoint = peerList[position].endpoint
            // A peer with no endpoint shows empty text.
            endpointTextView.text = endpoint?.host
            val statusIcon = item.findViewById<ImageView>(R.id.status_linear_layout)
            statusIcon.setImageDrawable(getStatusDrawable(item, position))
            val statusTextView = item.findViewById<TextView>(R.id.status)
            val context = item.context
            statusTextView.text = getStatusText(context, position)
            // The tap looks up peerList[position] at click time, using the position captured when
            // the row was bound.
            itemView.setOnClickListener { onItemClick(peerList[position]) }
        }

        /**
         * This must cover the same cases as getStatusDrawable, so that the text and the icon stay
         * matched when statuses change.
         */
        private fun getStatusText(context: Context, position: Int): CharSequence? {
            // FAILED_FQDN shares the failed text and icon.
            return when (peerList[position].peerStatus.value) {
                PeerStatus.ACTIVE -> context.getString(R.string.active)
                PeerStatus.FAILED, PeerStatus.FAILED_FQDN -> context.getString(
                    R.string.failed
                )
                PeerStatus.INACTIVE -> context.getString(R.string.no_recent_activity)
            }
        }

        private fun getStatusDrawable(item: View, position: Int): Drawable? {
            return when (peerList[position].peerStatus.value) {
                PeerStatus.ACTIVE ->
                    AppCompatResources.getDrawable(item.context, R.drawable.list_item_success)
                PeerStatus.FAILED, PeerStatus.FAILED_FQDN ->
                    AppCompatResources.getDrawable(item.context, R.drawable.list_item_error)
                PeerStatus.INACTIVE ->
                    AppCompatResources.getDrawable(item.context, R.drawable.list_icon_no_recent_activity)
            }
        }
    }

}
