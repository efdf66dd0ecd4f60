/*
 * Converts ChangePeersMsgJson to and from a JSON object with Moshi. The three peer lists go
 * through list adapters built from the shared Moshi instance, and the message type goes under key
 * "t". Reading collects each known key into a local variable, skips unknown keys, then builds the
 * object. Writing always emits all four keys in a fixed order.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.wireguard.config.PeerImpl
import com.wireguard.config.PeerToRemove
import com.wireguard.config.PeerToUpdate

class ChangePeersMsgJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChangePeersMsgJson>() {
    /**
     * selectName returns the index of a matching key in this list. The when branches in fromJson
     * depend on this exact order, so reordering or inserting a key here means renumbering those
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("peta", "petr", "petu", "t")

    private val nullableListOfPeerImplAdapter: JsonAdapter<List<PeerImpl>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PeerImpl::class.java),
            emptySet(), "peersToAdd")

    private val nullableListOfPeerToRemoveAdapter: JsonAdapter<List<PeerToRemove>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PeerToRemove::class.java),
            emptySet(), "peersToRemove")

    private val nullableListOfPeerToUpdateAdapter: JsonAdapter<List<PeerToUpdate>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PeerToUpdate::class.java),
            emptySet(), "peersToUpdate")

    private val vpnMsgTypeAdapter: JsonAdapter<VpnMsgType> =
            moshi.adapter(VpnMsgType::class.java, emptySet(), "type")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ChangePeersMsgJson").append(')')
    }

    /**
     * Any key may be absent. For example, {"petr":[]} yields peersToAdd null, peersToRemove an
     * empty list, peersToUpdate null and the type from the constructor default.
     */
    override fun fromJson(reader: JsonReader): ChangePeersMsgJson {
        var peersToAdd: List<PeerImpl>? = null
        var peersToRemove: List<PeerToRemove>? = null
        var peersToUpdate: List<PeerToUpdate>? = null
        var type: VpnMsgType? = null
        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            0 -> peersToAdd = nullableListOfPeerImplAdapter.fromJson(reader)
            1 -> peersToRemove = nullableListOfPeerToRemoveAdapter.fromJson(reader)
            2 -> peersToUpdate = nullableListOfPeerToUpdateAdapter.fromJson(reader)
            // Type is non-null, so a "t" key present with a JSON null fails here rather than
            // falling back to the default.
            3 -> type = vpnMsgTypeAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("type", "t", reader)
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()
        return ChangePeersMsgJson(
            peersToAdd = peersToAdd,
            peersToRemove = peersToRemove,
            peersToUpdate = peersToUpdate,
        ).apply {
            // When "t" is absent, the type chosen by the constructor is kept. When it is present,
            // the parsed value replaces it, even if it is not CHANGE_PEERS.
            this.type = type ?: this.type
        }
    }

    /**
     * Writes the key names exactly as fromJson reads them, so a written message can be read back
     * by this adapter. A null message is rejected; wrap the adapter in nullSafe to write nulls.
     */
    override fun toJson(writer: JsonWriter, value_: ChangePeersMsgJson?) {
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("peta")
        nullableListOfPeerImplAdapter.toJson(writer, value_.peersToAdd)
        writer.name("petr")
        nullableListOfPeerToRemoveAdapter.toJson(writer, value_.peersToRemove)
        writer.name("petu")
        nullableListOfPeerToUpdateAdapter.toJson(writer, value_.peersToUpdate)
        // The type is written last, from the object's current type value, so any type assigned
        // after construction is what appears in the JSON.
        writer.name("t")
        vpnMsgTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
