/*
 * Converts KeyNotifyMsgJson to and from a JSON object by hand. Each field's value goes through an
 * adapter that is fetched from the Moshi instance once, at construction. Reading collects fields
 * into nullable locals in whatever order the keys arrive, then builds the object, and finally
 * overrides its type if a "t" key was present. Writing emits all four keys in a fixed order.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.wireguard.config.InetNetwork
import com.wireguard.crypto.Key

class KeyNotifyMsgJsonJsonAdapter(moshi: Moshi) : JsonAdapter<KeyNotifyMsgJson>() {
  /**
   * selectName returns the position of a name in this list, so the order here must match the
   * numbered branches in fromJson; adding a key means adding a branch with the same index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pta",
      "prk",
      "ked",
      "t")

  private val inetNetworkAdapter: JsonAdapter<InetNetwork> =
      moshi.adapter(InetNetwork::class.java, emptySet(), "privateTunnelAddress")

  private val keyAdapter: JsonAdapter<Key> = moshi.adapter(Key::class.java, emptySet(),
      "privateKey")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "keyExpiryDate")

  private val vpnMsgTypeAdapter: JsonAdapter<VpnMsgType> =
      moshi.adapter(VpnMsgType::class.java, emptySet(), "type")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("KeyNotifyMsgJson").append(')') }

  override fun fromJson(reader: JsonReader): KeyNotifyMsgJson {
    var privateTunnelAddress: InetNetwork? = null
    var privateKey: Key? = null
    var keyExpiryDate: Long? = null
    var type: VpnMsgType? = null
    reader.beginObject()
    // A repeated key simply overwrites the earlier value, so the last occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Required fields throw at once on an explicit JSON null; a key that never appears is
        // caught after the loop instead.
        0 -> privateTunnelAddress =
            inetNetworkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privateTunnelAddress",
                "pta", reader)

        1 -> privateKey = keyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privateKey",
            "prk", reader)

        2 -> keyExpiryDate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("keyExpiryDate",
            "ked", reader)

        3 -> type = vpnMsgTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
            "t", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = KeyNotifyMsgJson(
        privateTunnelAddress = privateTunnelAddress ?: throw Util.missingProperty("privateTunnelAddress", "pta", reader),
        privateKey = privateKey ?: throw Util.missingProperty("privateKey", "prk", reader),
        keyExpiryDate = keyExpiryDate ?: throw Util.missingProperty("keyExpiryDate", "ked",
            reader)
    )
    // type is only set after construction, so when "t" is absent the value the constructor left in
    // place is kept.
    result.type = type ?: result.type
    return result
  }

  override fun toJson(writer: JsonWriter, value_: KeyNotifyMsgJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in " +
          ".nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pta")
    inetNetworkAdapter.toJson(writer, value_.privateTunnelAddress)
    writer.name("prk")
    keyAdapter.toJson(writer, value_.privateKey)
    writer.name("ked")
    longAdapter.toJson(writer, value_.keyExpiryDate)
    writer.name("t")
    vpnMsgTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
