/*
 * Reads and writes InterfaceUpMsgJson with Moshi. One nullable string-list adapter serves apps,
 * dns and ssids, a separate non-null adapter handles hubs, and the type goes under "t". Parsing
 * fills local variables from keys in any order and skips unknown ones. It then requires hubs
 * before building the object, and applies any parsed type afterwards.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.wireguard.config.PeerImpl

class InterfaceUpMsgJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InterfaceUpMsgJson>() {
  /**
   * The when branches in fromJson match these positions: 0 apps, 1 dns, 2 hubs, 3 ssids, 4 type.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("apps", "dns", "hubs", "ssids",
      "t")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "apps")

  private val listOfPeerImplAdapter: JsonAdapter<List<PeerImpl>> =
          moshi.adapter(Types.newParameterizedType(List::class.java, PeerImpl::class.java),
      emptySet(), "hubs")

  private val vpnMsgTypeAdapter: JsonAdapter<VpnMsgType> =
          moshi.adapter(VpnMsgType::class.java, emptySet(), "type")

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("InterfaceUpMsgJson").append(')')
  }

  override fun fromJson(reader: JsonReader): InterfaceUpMsgJson {
    var apps: List<String>? = null
    var dns: List<String>? = null
    // Declared nullable even though the property is not, so that after the loop a missing key can
    // be told apart from a parsed list.
    var hubs: List<PeerImpl>? = null
    var ssids: List<String>? = null
    var type: VpnMsgType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> apps = nullableListOfStringAdapter.fromJson(reader)
        1 -> dns = nullableListOfStringAdapter.fromJson(reader)
        // "hubs": null fails here with an unexpected-null error naming both the property and the
        // JSON key.
        2 -> hubs = listOfPeerImplAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("hubs", "hubs", reader)
        3 -> ssids = nullableListOfStringAdapter.fromJson(reader)
        4 -> type = vpnMsgTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "t", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return InterfaceUpMsgJson(
        apps = apps,
        dns = dns,
        hubs = hubs ?: throw Util.missingProperty("hubs", "hubs", reader),
        ssids = ssids,
    ).apply {
        // Keeps the INTERFACE_UP default when "t" was absent; otherwise the parsed type replaces
        // it.
        this.type = type ?: this.type
      }
  }

  /**
   * All five keys are written in the same order as the options list. The optional lists are handed
   * to their adapter even when null.
   */
  override fun toJson(writer: JsonWriter, value_: InterfaceUpMsgJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apps")
    nullableListOfStringAdapter.toJson(writer, value_.apps)
    writer.name("dns")
    nullableListOfStringAdapter.toJson(writer, value_.dns)
    writer.name("hubs")
    listOfPeerImplAdapter.toJson(writer, value_.hubs)
    writer.name("ssids")
    nullableListOfStringAdapter.toJson(writer, value_.ssids)
    writer.name("t")
    vpnMsgTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
