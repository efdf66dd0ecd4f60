/*
 * Reads and writes PeerToRemoveJson as a JSON object, using one shared nullable String adapter for
 * both fields, so no key is required.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PeerToRemoveJsonJsonAdapter(moshi: Moshi) : JsonAdapter<PeerToRemoveJson>() {
  /**
   * Index 0 is "id" and 1 is "puk", matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "puk")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "identifier")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PeerToRemoveJson").append(')') }

  override fun fromJson(reader: JsonReader): PeerToRemoveJson {
    var identifier: String? = null
    var publicKey: String? = null
    reader.beginObject()
    // An empty object {} passes through this loop untouched and yields a PeerToRemoveJson with
    // both fields null.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> identifier = nullableStringAdapter.fromJson(reader)
        1 -> publicKey = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PeerToRemoveJson(
        identifier = identifier,
        publicKey = publicKey
    )
  }

  override fun toJson(writer: JsonWriter, value_: PeerToRemoveJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in " +
          ".nullSafe() to write nullable values.")
    }
    // Both keys are always named; null values follow the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.identifier)
    writer.name("puk")
    nullableStringAdapter.toJson(writer, value_.publicKey)
    writer.endObject()
  }
}
