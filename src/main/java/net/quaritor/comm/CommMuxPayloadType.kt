/*
 * Maps payload kinds to short wire codes; lookup goes by declaration position.
 */
package net.quaritor.comm

/**
 * Kinds of payload carried by a [CommMuxMsg]
 */
enum class CommMuxPayloadType(var value: Short) {
    MESSAGE(0),
    BINARY(1);

    companion object {
        fun fromShort(value: Short): CommMuxPayloadType {
            try {
                // This indexes by ordinal, not by value, so 1 gives BINARY, and 2 or -1 falls out
                // of range and becomes IllegalArgumentException.
                return values()[value.toInt()]
            } catch (e: ArrayIndexOutOfBoundsException) {
                throw IllegalArgumentException("The value [$value] could not be converted to CommMuxPayloadType")
            }
        }
    }
}
