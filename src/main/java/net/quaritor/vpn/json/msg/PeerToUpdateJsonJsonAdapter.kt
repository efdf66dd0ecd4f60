/*
 * Reads and writes a PeerToUpdateJson as a JSON object with the keys "id" and "fpuk". Both fields
 * go through one nullable String adapter, so either value may be missing or null in either
 * direction.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * A `@Json`-compliant code-generated `JsonAdapter` for [PeerToUpdateJson]
 */
public class PeerToUpdateJsonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PeerToUpdateJson>() {
  /**
   * selectName returns the index into this list: 0 for "id" and 1 for "fpuk". The when branches
   * below depend on that order, so reordering these names would swap the two fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "fpuk")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "identifier")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PeerToUpdateJson").append(')')
  }

  /**
   * A missing key leaves its field null instead of failing. If a key appears twice, the later
   * value wins. Any other key is skipped together with its value.
   */
  override fun fromJson(reader: JsonReader): PeerToUpdateJson {
    var identifier: String? = null
    var futurePublicKey: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> identifier = nullableStringAdapter.fromJson(reader)
        1 -> futurePublicKey = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PeerToUpdateJson(
      identifier = identifier,
      futurePublicKey = futurePublicKey,
    )
  }

  /**
   * Both keys are always written, even when their values are null. A null message is rejected at
   * the top.
   */
  override fun toJson(writer: JsonWriter, value_: PeerToUpdateJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.identifier)
    writer.name("fpuk")
    nullableStringAdapter.toJson(writer, value_.futurePublicKey)
    writer.endObject()
  }
}
