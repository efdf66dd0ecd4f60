/*
 * Reads and writes InterfaceDownMsgJson as a JSON object with keys "someval" and "t". fromJson
 * gathers the keys in any order, skips unknown ones and then applies a parsed type over the
 * constructor default. toJson writes both keys every time.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InterfaceDownMsgJsonJsonAdapter(moshi: Moshi) : JsonAdapter<InterfaceDownMsgJson>() {
    /**
     * Index 0 maps to someVal and index 1 to type; the when branches below rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("someval", "t")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "someVal")

    private val vpnMsgTypeAdapter: JsonAdapter<VpnMsgType> =
            moshi.adapter(VpnMsgType::class.java, emptySet(), "type")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("InterfaceDownMsgJson").append(')')
    }

    override fun fromJson(reader: JsonReader): InterfaceDownMsgJson {
        var someVal: String? = null
        var type: VpnMsgType? = null
        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            0 -> someVal = nullableStringAdapter.fromJson(reader)
            // A JSON null for "t" throws, while a missing "t" is allowed and handled after
            // construction.
            1 -> type = vpnMsgTypeAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("type", "t", reader)
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()
        return InterfaceDownMsgJson(
            someVal = someVal,
        ).apply {
            // For example, {"someval":"x"} gives someVal "x" and keeps INTERFACE_DOWN, because the
            // type local stayed null.
            this.type = type ?: this.type
        }
    }

    /**
     * A null argument throws; a null someVal is passed to the string adapter, which writes it as a
     * JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: InterfaceDownMsgJson?) {
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("someval")
        nullableStringAdapter.toJson(writer, value_.someVal)
        writer.name("t")
        vpnMsgTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
