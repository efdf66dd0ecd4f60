/*
 * Maps PeerJson to and from a JSON object, using adapters fetched from Moshi once at construction
 * and reused on every call. fromJson gathers fields into nullable locals as names arrive in any
 * order, and it requires only "id". toJson writes all seven keys in a fixed order and leaves the
 * handling of null optional values to the writer.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PeerJsonJsonAdapter(moshi: Moshi) : JsonAdapter<PeerJson>() {
  /**
   * Indices returned by selectName follow this order and must line up with the branches in
   * fromJson; the two unrenamed fields use their property names as keys.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "rsr",
      "enp",
      "persistentKeepalive",
      "preSharedKey",
      "puk",
      "pta")

  private val stringAdapter: JsonAdapter<kotlin.String> =
      moshi.adapter(kotlin.String::class.java, emptySet(), "identifier")

  /**
   * Reads "rsr" as a Set, so duplicate addresses in the JSON array collapse into one entry.
   */
  private val nullableSetOfStringAdapter: JsonAdapter<Set<kotlin.String>?> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java),
      emptySet(), "allowedIps")

  /**
   * One nullable String adapter serves all four optional string fields.
   */
  private val nullableStringAdapter: JsonAdapter<kotlin.String?> =
      moshi.adapter(kotlin.String::class.java, emptySet(), "endpoint")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "persistentKeepalive")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("PeerJson").append(')') }

  override fun fromJson(reader: JsonReader): PeerJson {
    var identifier: kotlin.String? = null
    var allowedIps: Set<kotlin.String>? = null
    var endpoint: kotlin.String? = null
    var persistentKeepalive: Int? = null
    var preSharedKey: kotlin.String? = null
    var publicKey: kotlin.String? = null
    var privateAddress: kotlin.String? = null
    reader.beginObject()
    // Later duplicates of a key replace earlier values.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Only identifier rejects an explicit null; every other branch stores a null as is.
        0 -> identifier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identifier",
            "id", reader)

        1 -> allowedIps = nullableSetOfStringAdapter.fromJson(reader)
        2 -> endpoint = nullableStringAdapter.fromJson(reader)
        3 -> persistentKeepalive = nullableIntAdapter.fromJson(reader)
        4 -> preSharedKey = nullableStringAdapter.fromJson(reader)
        5 -> publicKey = nullableStringAdapter.fromJson(reader)
        6 -> privateAddress = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only a missing "id" fails here; for example {"id":"a"} yields a PeerJson with every other
    // field null.
    return PeerJson(
        identifier = identifier ?: throw Util.missingProperty("identifier", "id", reader),
        allowedIps = allowedIps,
        endpoint = endpoint,
        persistentKeepalive = persistentKeepalive,
        preSharedKey = preSharedKey,
        publicKey = publicKey,
        privateAddress = privateAddress
    )
  }

  override fun toJson(writer: JsonWriter, value_: PeerJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in " +
          ".nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.identifier)
    writer.name("rsr")
    nullableSetOfStringAdapter.toJson(writer, value_.allowedIps)
    writer.name("enp")
    nullableStringAdapter.toJson(writer, value_.endpoint)
    // Whether a null optional value appears as null or is dropped depends on the writer's
    // serializeNulls setting.
    writer.name("persistentKeepalive")
    nullableIntAdapter.toJson(writer, value_.persistentKeepalive)
    writer.name("preSharedKey")
    nullableStringAdapter.toJson(writer, value_.preSharedKey)
    writer.name("puk")
    nullableStringAdapter.toJson(writer, value_.publicKey)
    writer.name("pta")
    nullableStringAdapter.toJson(writer, value_.privateAddress)
    writer.endObject()
  }
}
