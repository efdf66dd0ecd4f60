/*
 * Holds a growable byte array with a cursor (position) and a logical end (length), and encodes
 * numbers, strings and blobs into it and decodes them back out. The version field picks one of two
 * formats: version 1 writes ints, shorts and length prefixes as fixed-width fields in the
 * isBigEndian byte order, while version 2 writes them as 7-bit variable-length integers and uses a
 * compressed string header. Most writes pass through writeByte or write, which grow the array
 * through reallocate and advance position, and most reads pass through read or skipBytes, which
 * stop at length. Neither version nor byte order is stored in the data, so the reader must be set
 * up the same way as the writer.
 */
package net.quaritor.comm.misc

import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.util.Arrays

import net.quaritor.comm.util.ByteUtils
import net.quaritor.comm.util.NumberUtils

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SotiDataBuffer {

  /**
   * Setting a length past the capacity grows the array first; a smaller length only moves the
   * logical end and never shrinks the array.
   */
  var length: Int = 0
    set(len) {
      if (len > buffer.size) {
        reallocate(len)
      }
      field = len
    }

  /**
   * The setter checks against capacity (buffer.size), not length, so position may sit past length;
   * reads then fail in read or skipBytes.
   */
  var position: Int = 0
    @Throws(IOException::class)
    set(offset) {
      if (offset > buffer.size || offset < 0) {
        throw IOException(String.format("setPosition failed. pos[%d] length[%d]", offset, buffer.size))
      }
      field = offset
    }

  var isBigEndian: Boolean = true

  /**
   * Values other than 1 or 2 are logged and dropped, so the previous version stays in effect.
   */
  var version = 1
    set(ver) {
      if (ver != 1 && ver != 2) {
        LOGGER.error("Version {} should be only COMM or COMM2", ver)
        return
      }
      field = ver
    }

  /**
   * The initializer runs before any constructor body, so every instance starts with at least
   * DEFAULT_CAPACITY bytes; init cannot shrink it because reallocate only grows.
   */
  var buffer: ByteArray = ByteArray(DEFAULT_CAPACITY)
    private set

  constructor() {
    init(DEFAULT_CAPACITY)
  }

  constructor(bufferSize: Int) {
    init(bufferSize)
  }

  constructor(bigEndian: Boolean) {
    init(DEFAULT_CAPACITY)
    isBigEndian = bigEndian
  }

  /**
   * With wrap set, the caller's array is shared rather than copied, so writes show up in it until
   * a reallocation replaces buffer. Length is taken as given and is not added to offset.
   */
  constructor(wrap: Boolean, array: ByteArray, offset: Int, length: Int) {
    if (wrap) {
      this.buffer = array
      position = offset
      this.length = length
    } else {
      init(length)
      System.arraycopy(array, offset, buffer, 0, length)
      this.length = length
    }
  }

  constructor(contents: ByteArray) : this(contents, 0, contents.size)

  constructor(contents: ByteArray, offset: Int, numBytes: Int) : this(contents, offset, numBytes, true)

  /**
   * Copies numBytes from contents into a fresh array, so later changes to contents do not reach
   * this buffer.
   */
  constructor(contents: ByteArray, offset: Int, numBytes: Int, bigEndianFlag: Boolean) {
    init(numBytes)
    System.arraycopy(contents, offset, buffer, 0, numBytes)
    length = numBytes
    isBigEndian = bigEndianFlag
  }

  @Throws(IOException::class)
  private fun read(): Byte {
    if (position >= length) {
      throw IOException(String.format("read failed. Position [%d] Length[%d]", position, length))
    }
    return buffer[position++]
  }

  /**
   * Both checks run before any copying, so a failing call leaves position unchanged.
   */
  @JvmOverloads
  @Throws(IOException::class)
  fun read(bytes: ByteArray, offset: Int = 0, count: Int = bytes.size): Int {
    if (bytes.size < offset + count) {
      throw IOException(String.format("Index out of bound. Index[%d] bufferLen[%d]" +
              "", offset + count, bytes.size))
    }

    if (position + count > length) {
      throw IOException(String.format("Index out of bound. Internal buffer Index[%d] size[%d]" +
              "", position + count, length))
    }
    System.arraycopy(buffer, position, bytes, offset, count)
    this.position += count
    return count
  }

  fun writeByte(oneByte: Int) {
    // When the cursor is at the end of capacity, the array grows by BUFFER_GROWTH_VALUE rather
    // than by one byte, so long runs of single-byte writes reallocate only every 500 bytes.
    if (position >= buffer.size) {
      reallocate(buffer.size + BUFFER_GROWTH_VALUE)
    }
    buffer[position++] = oneByte.toByte()
    // length only moves forward here, so overwriting bytes in the middle keeps the data after
    // them.
    if (position > length) {
      this.length = position
    }
  }

  @Throws(IOException::class)
  fun write(buffer: ByteArray, offset: Int, count: Int) {
    if (buffer.size < offset + count) {
      throw IOException(String.format("write failed. Index[%d] Length[%d]", buffer.size, offset + count))
    }

    // ensureCapacity grows the array to exactly position + count when that is at least the current
    // capacity.
    ensureCapacity(position + count)

    System.arraycopy(buffer, offset, this.buffer, position, count)
    this.position += count
    // Unlike writeByte, this sets length to the new position even when it is lower, so writing in
    // the middle cuts off the data after it: with length 10 and position 2, writing 3 bytes leaves
    // length 5.
    this.length = position
  }

  @Throws(IOException::class)
  fun skipBytes(count: Int): Int {
    val available = available()
    if (count > available) {
      throw IOException(String.format("write failed. available[%d] count[%d]", available, count))
    }
    this.position += count
    return count
  }

  fun ensureCapacity(size: Int) {
    reallocate(size)
  }

  fun getCopyInRawData(): ByteArray? {
    return ByteUtils.copy(buffer)
  }

  fun available(): Int {
    return length - position
  }

  fun clear() {
    position = 0
    length = 0
  }

  fun rewind() {
    position = 0
  }

  /**
   * Position and length are set to zero before reallocate, so the length setter never needs to
   * grow the array during construction.
   */
  private fun init(capacity: Int) {
    position = 0
    length = 0
    reallocate(capacity)
  }

  @Throws(IOException::class)
  private fun fill(size: Int, value: Int) {
    // Setting length first makes the zeroed span count as available, so the skipBytes call that
    // follows succeeds; any data past the new end is dropped.
    length = position + size
    Arrays.fill(buffer, position, length, value.toByte())
    skipBytes(size)
  }

  /**
   * A plength of zero or less, or one larger than data, means the whole of data is used. Data is
   * always copied from index 0, and only into bytes already inside length. Example: with length 10
   * and 4 bytes of data, poffset 6 writes 4 bytes and returns 4, while poffset 7 writes nothing
   * and returns 0.
   */
  fun updateData(data: ByteArray, poffset: Int, plength: Int): Int {
    val len = if (plength <= 0 || plength > data.size) data.size else plength
    val availableBytes = if (len + poffset <= length) len else 0
    if (availableBytes > 0) {
      System.arraycopy(data, 0, buffer, poffset, availableBytes)
    }
    return availableBytes
  }

  @Throws(IOException::class)
  fun updateInt(value: Int, offset: Int) {
    if (offset < 0 || offset + INT_SIZE > length) {
      throw IndexOutOfBoundsException(String.format(
              "updateInt failed. offset[%d] size[%d]", offset, length))
    }
    // The cursor is saved and restored, so patching a field already written (such as a size
    // header) does not disturb the position for later writes.
    val temp = position
    position = offset
    writeFixedInt(value)
    position = temp
  }

  @Throws(IOException::class)
  fun updateShort(v: Short, offset: Int): Boolean {
    // Reports an out-of-range offset by returning false, where updateInt throws
    // IndexOutOfBoundsException.
    if (offset >= 0 && offset + 2 <= length) {
      val temp = position
      position = offset
      writeFixedShort(v.toInt())
      position = temp
      return true
    }
    return false
  }

  @Throws(IOException::class)
  fun writeString(sText: String) {
    // The prefix 2 * (chars + 1) counts the UTF-16LE bytes plus a two-byte terminator, and
    // writeChar(0) supplies that terminator. Example: "ab" gives prefix 6, then 4 text bytes, then
    // 00 00.
    if (version == 1) {
      writeInt(2 * (sText.length + 1))
      val charToByte = sText.toByteArray(Charset.forName(UTF_16_LE_ENCODING))
      write(charToByte)
      writeChar(0)
    } else {
      writeCompressedString(sText)
    }
  }

  @Throws(IOException::class)
  fun writeCompressedString(sText: String) {
    var utf8EncodedString = sText.toByteArray(Charset.forName(UTF_8))
    val isUnicode: Boolean = utf8EncodedString.size > sText.length * STRING_TERMINATION_NULL_LENGTH // we assume all other char's are more than 1byte
    if (isUnicode) {
      utf8EncodedString = sText.toByteArray(Charset.forName(UTF_16_LE_ENCODING))
    }

    // The header packs the byte count above a low flag bit. Example: "abc" encodes to 3 UTF-8
    // bytes, which is not more than 6, so it stays UTF-8 and the header is (3 shl 1) + 0 = 6.
    val unicodeBit: Int = if (isUnicode) 1 else 0
    val cnt = utf8EncodedString.size
    writeCompressedInt((cnt shl 1) + unicodeBit)
    write(utf8EncodedString)
  }

  @Throws(IOException::class)
  fun readString(): String {
    if (version == 1) {
      val len = readInt()
      if (len < 0 || len > available()) {
        throw IOException("Invalid length for string")
      }
      // Lengths 0 and 1 return an empty string without skipping any bytes.
      if (len < 2) {
        return ""
      }
      val start = position
      // The decoded span is len - 2 bytes so that the terminator is left out, yet skipBytes moves
      // past all len bytes.
      val str = String(buffer, start, len - 2, Charset.forName(UTF_16_LE_ENCODING))
      skipBytes(len)
      return str
    }
    return readCompressedString()
  }

  @Throws(IOException::class)
  fun readCompressedString(): String {

    val cnt: Int = readCompressedInt()
    // This splits the header built by writeCompressedString: the low bit chooses UTF-16LE or
    // UTF-8, and the rest is the byte count.
    val isUnicode = (cnt and 1) == 1
    val len = cnt shr 1

    if (len < 0 || len > available()) {
      throw IOException("Invalid length for string")
    }
    if (len == 0) {
      return ""
    }
    val start = position
    val enc: String = if (isUnicode) UTF_16_LE_ENCODING else UTF_8
    val s = String(buffer, start, len, Charset.forName(enc))

    skipBytes(len)
    return s
  }

  @Throws(IOException::class)
  fun writeCharArray(data: String?, pcount: Int) {
    // The field always takes exactly 2 * pcount bytes. Example: pcount 4 with "ab" writes 4 text
    // bytes and then 4 zero bytes; longer text is cut off at 8 bytes.
    val maxBytes = 2 * pcount // The data part 2 * pcount
    var toWrite = 0 // The data bytes written

    if (data != null && data.length > 0) {
      val charToByte = data.toByteArray(Charset.forName(UTF_16_LE_ENCODING))
      toWrite = Math.min(charToByte.size, maxBytes)
      write(charToByte, 0, toWrite)
    }

    // If data bytes short, fill with NULL ASCII characters
    if (toWrite < maxBytes) {
      fill(maxBytes - toWrite, 0)
    }
  }

  @Throws(IOException::class)
  fun readCharArray(pcount: Int): String {
    var tempString: String? = null

    val readLength = 2 * pcount
    if (readLength > available()) {
      throw EOFException("Not enough chars: $readLength")
    }
    val dataBuff = buffer
    var i = 0
    var j = position
    // Walks the field two bytes at a time and stops at the first 00 00 pair or at the field's end,
    // so i is the byte count of the text before the terminator.
    while (j < readLength + position &&
            j + 1 < dataBuff.size) {
      if (dataBuff[j].toInt() == 0 && dataBuff[j + 1].toInt() == 0) {
        break
      }
      ++i
      ++i
      ++j
      ++j
    }
    tempString = String(buffer, position, i, Charset.forName(UTF_16_LE_ENCODING))

    // The whole fixed-width field is skipped whatever the text length, which keeps the following
    // fields aligned.
    skipBytes(readLength)
    return tempString
  }

  @Throws(IOException::class)
  fun writeBytes(buffer: ByteArray) {
    write(buffer)
  }

  @Throws(IOException::class)
  fun readBlob(): ByteArray {
    // The prefix uses readInt, so it is fixed-width in version 1 and compressed in version 2,
    // matching writeBlob.
    val len = readInt()
    if (len < 0 || len > available()) {
      throw IOException("buffer is not enough to hold binary")
    }
    val b = ByteArray(len)
    read(b, 0, b.size)
    return b
  }

  // 7 bits per byte, high bit set while more bytes follow
  fun writeCompressedInt(value: Int) {
    var value = value
    // Emits low 7-bit groups first. Example: 300 writes 0xAC (0x2C with the high bit set), then
    // 300 ushr 7 = 2 as 0x02. Because of ushr, a negative value always takes 5 bytes.
    while (value and LOWER_7_BITS.inv().toInt() != 0) {
      writeByte(value and LOWER_7_BITS or HIGH_BIT)
      value = value ushr BITS_PER_GROUP
    }
    writeByte(value and LOWER_7_BITS)
  }

  @Throws(IOException::class)
  fun readCompressedInt(): Int {
    // ch starts with the high bit set so the loop body runs at least once.
    var ch: Byte = HIGH_BIT.toByte()
    var sum = 0
    var shift = 0

    while (ch.toInt() and HIGH_BIT != 0) {
      ch = read()
      // Each group is masked to 7 bits and then shifted by 7 times its index: 0xAC, 0x02 gives 44
      // + (2 shl 7) = 300.
      sum = sum or (ch.toInt() and LOWER_7_BITS shl shift * BITS_PER_GROUP)
      shift++
    }

    return sum
  }

  val arrayPosition: Int
    get() {
      return position
    }

  @Throws(IOException::class)
  fun readByte(): Byte {
    return read()
  }

  @Synchronized
  fun writeBoolean(value: Boolean) {
    writeByte(if (value) 1 else 0)
  }

  @Throws(IOException::class)
  fun setData(byteArray: ByteArray, position: Int, size: Int) {
    write(byteArray, position, size)
  }

  fun toArray(): ByteArray {
    val copy = ByteArray(length)
    System.arraycopy(buffer, 0, copy, 0, length)
    return copy
  }

  fun hasInt(): Boolean {
    return position + INT_SIZE <= length
  }

  @Throws(IOException::class)
  fun writeBlob(dataToWrite: ByteArray, startPos: Int, length: Int) {
    if (version == 1) {
      writeInt(length)
      write(dataToWrite, startPos, length)
    } else {
      writeCompressedBlob(dataToWrite, startPos, length)
    }
  }

  @Throws(IOException::class)
  fun writeCompressedBlob(dataToWrite: ByteArray, startPos: Int, length: Int) {
    writeCompressedInt(length)
    write(dataToWrite, startPos, length)
  }

  @Throws(IOException::class)
  fun writeBlob(blob: ByteArray) {
    writeBlob(blob, 0, blob.size)
  }

  fun readBuffer(): SotiDataBuffer {
    // On a read failure the error is logged and an empty buffer is returned, so callers get no
    // exception.
    val buf = net.quaritor.comm.misc.SotiDataBuffer()

    try {
      val temp = readBlob()
      buf.setData(temp, 0, temp.size)
    } catch (e: IOException) {
      LOGGER.error("readBuffer failed", e)
    }

    // setData leaves the cursor at the end of the copied bytes, so rewinding lets the caller read
    // the new buffer from the start.
    buf.rewind()
    return buf
  }

  @Throws(IOException::class)
  fun writeBlob(data: SotiDataBuffer) {
    // Sends bytes 0 to length of the other buffer, whatever its position is.
    writeBlob(data.buffer, 0, data.length)
  }

  @Throws(IOException::class)
  fun writeBuffer(data: SotiDataBuffer) {
    writeBlob(data.buffer, 0, data.length)
  }

  @Throws(IOException::class)
  fun readLong(): Long {
    var high: Int
    var low: Int
    if (version == 1) {
      high = readFixedInt()
      low = readFixedInt()
    } else {
      low = readFixedInt()
      high = readFixedInt()
    }
    return NumberUtils.convertToLong(low, high)
  }

  fun writeLong(value: Long) {
    val low = NumberUtils.getLowIntegerFromLong(value)
    val high = NumberUtils.getHighIntegerFromLong(value)
    // Version 1 goes through writeInt, which is fixed-width in that version, so a long takes 8
    // bytes in both versions.
    if (version == 1) {
      writeInt(low)
      writeInt(high)
    } else {
      writeFixedInt(high)
      writeFixedInt(low)
    }
  }

  fun writeUnsignedInt(value: Long) {
    writeInt(NumberUtils.getLowIntegerFromLong(value))
  }

  fun writeChar(value: Int) {
    writeShort(value)
  }

  fun writeDouble(value: Double) {
    val raw = java.lang.Double.doubleToRawLongBits(value)
    if (version == 1) {
      // Splits the raw bits into the low and high 32 bits and writes the low half first.
      val temp = (LOWER_HALF_OF_LONG and raw).toInt()
      writeFixedInt(temp)
      writeFixedInt(((HIGHER_HALF_OF_LONG and raw) shr BITS_IN_INT).toInt())
    } else {
      writeLong(raw)
    }

  }

  @Throws(IOException::class)
  fun readDouble(): Double {
    var ival: Long = 0
    if (version == 1) {
      val low = readFixedInt()
      val high = readFixedInt()
      ival = NumberUtils.convertToLong(high, low)
    } else {
      ival = readLong()
    }
    return java.lang.Double.longBitsToDouble(ival)
  }

  fun writeFloat(value: Float) {
    // A float is always a fixed 4-byte int, in either version.
    val ival = java.lang.Float.floatToRawIntBits(value)
    writeFixedInt(ival)
  }

  fun writeInt(value: Int) {
    if (version == 1) {
      writeFixedInt(value)
    } else {
      writeCompressedInt(value)
    }
  }

  fun writeFixedInt(value: Int) {
    // Rotating right by 8n and masking picks byte n. Example: 0x12345678 is written as 12 34 56 78
    // big-endian and as 78 56 34 12 little-endian.
    val byteOne = value and BYTE_MASK
    val byteTwo = Integer.rotateRight(value, BITS_PER_BYTE) and BYTE_MASK
    val byteThree = Integer.rotateRight(value, 2 * BITS_PER_BYTE) and BYTE_MASK
    val byteFour = Integer.rotateRight(value, 3 * BITS_PER_BYTE) and BYTE_MASK

    if (isBigEndian == true) {
      writeByte(byteFour)
      writeByte(byteThree)
      writeByte(byteTwo)
      writeByte(byteOne)

    } else {
      writeByte(byteOne)
      writeByte(byteTwo)
      writeByte(byteThree)
      writeByte(byteFour)
    }
  }

  fun writeShort(value: Int) {
    if (version == 1) {
      writeFixedShort(value)
    } else {
      // toShort().toInt() sign-extends, so 0xFFFF becomes -1 and takes 5 compressed bytes.
      writeCompressedInt(value.toShort().toInt())
    }
  }

  fun writeFixedShort(value: Int) {
    val byteOne = value and BYTE_MASK
    val byteTwo = Integer.rotateRight(value, BITS_PER_BYTE) and BYTE_MASK
    if (isBigEndian == true) {
      writeByte(byteTwo)
      writeByte(byteOne)

    } else {
      writeByte(byteOne)
      writeByte(byteTwo)
    }
  }

  @Throws(IOException::class)
  fun readInt(): Int {
    if (version == 1) {
      return readFixedInt()
    } else {
      return readCompressedInt()
    }
  }

  @Throws(IOException::class)
  fun readFixedInt(): Int {
    val ch1 = read().toInt() and BYTE_MASK
    val ch2 = read().toInt() and BYTE_MASK
    val ch3 = read().toInt() and BYTE_MASK
    val ch4 = read().toInt() and BYTE_MASK
    if (isBigEndian == true) {
      // Int arithmetic wraps, so a first byte of 0x80 or more produces a negative result, giving
      // the signed value.
      return ((((ch1 * BYTE_SHIFT + ch2) * BYTE_SHIFT + ch3) * BYTE_SHIFT + ch4))
    } else {
      return ((((ch4 * BYTE_SHIFT + ch3) * BYTE_SHIFT + ch2) * BYTE_SHIFT + ch1))
    }
  }

  @Throws(IOException::class)
  fun readShort(): Short {
    if (version == 1) {
      return readFixedShort()
    } else {
      return readCompressedInt().toShort()
    }
  }

  @Throws(IOException::class)
  fun readFixedShort(): Short {
    val ch1 = read().toInt() and BYTE_MASK
    val ch2 = read().toInt() and BYTE_MASK
    if (isBigEndian == true) {
      return (((ch1 * BYTE_SHIFT + ch2) and SHORT_MASK)).toShort()
    } else {
      return (((ch2 * BYTE_SHIFT + ch1) and SHORT_MASK)).toShort()
    }
  }

  @Synchronized
  @Throws(IOException::class)
  fun write(bytes: ByteArray) {
    write(bytes, 0, bytes.size)
  }

  @Throws(IOException::class)
  fun readBoolean(): Boolean {
    return read().toInt() != 0
  }

  @Throws(IOException::class)
  fun readUnsignedShort(): Int {
    var ch2 = 0
    // Version 1 always combines the bytes high-first, whatever isBigEndian says.
    if (version == 1) {
      var ch1 = read().toInt()
      ch2 = read().toInt()
      ch1 = ch1 and BYTE_MASK
      ch2 = ch2 and BYTE_MASK
      return (((ch1 shl BITS_PER_BYTE) + ch2) and SHORT_MASK)
    } else {
      return ((readCompressedInt() and SHORT_MASK) and SHORT_MASK)
    }
  }

  @Throws(IOException::class)
  fun append(from: SotiDataBuffer) {
    // The bytes are copied at the current position, not at length, so they land at the end only
    // when position equals length.
    ensureCapacity(length + from.length)
    write(from.buffer, 0, from.length)
  }

  @Synchronized
  private fun reallocate(newsize: Int) {
    // Only grows; a size equal to the current capacity still makes a new array of the same size.
    // The whole old array is copied, not just up to length.
    if (newsize < buffer.size) {
      return
    }
    val newBuf = ByteArray(newsize)
    System.arraycopy(buffer, 0, newBuf, 0, buffer.size)
    buffer = newBuf
  }

  fun equalsExceptTime(another: SotiDataBuffer?): Boolean {
    if (another == null) {
      return false
    }

    // After matching lengths, compares the data from offset 8 to its length; bytes past length and
    // the capacity do not count.
    if (length != another.length) {
      return false
    }

    // The leading 8 bytes are left out of the comparison
    val b1 = Arrays.copyOfRange(this.buffer, 8, length)
    // Both lengths must be at least 8, because copyOfRange throws when its start is past its end.
    val b2 = Arrays.copyOfRange(another.buffer, 8, another.length)
    return Arrays.equals(b1, b2)
  }

  @Throws(IOException::class)
  fun reset() {
    // Unlike clear, this also puts version back to 1; isBigEndian and the capacity stay as they
    // were.
    length = 0
    position = 0
    version = 1
  }

  companion object {
    private val LOGGER: Logger = LoggerFactory.getLogger(SotiDataBuffer::class.java)

    const val LONG_SIZE = 8
    private const val BITS_IN_INT = 4 * 8
    private const val LOWER_HALF_OF_LONG = 0xFFFFFFFFL
    private const val HIGHER_HALF_OF_LONG = -0x100000000L
    const val INT_SIZE = 4
    const val SHORT_SIZE = 2

    const val BYTE_SHIFT = 256

    const val DEFAULT_CAPACITY = 32
    private const val BUFFER_GROWTH_VALUE = 500
    private const val STRING_TERMINATION_NULL_LENGTH = 2
    const val LOWER_7_BITS = (1 shl 7) - 1
    const val HIGH_BIT = (1 shl 7)
    private const val BITS_PER_GROUP = 7
    const val UTF_16_LE_ENCODING = "UTF-16LE"
    const val UTF_8 = "UTF-8"
    private const val BITS_PER_BYTE = 8
    private const val BYTE_MASK = 255
    private const val INT_MASK1 = 0x1FFFFFF
    private const val SHORT_MASK = 0xFFFF


    @JvmStatic
    fun wrap(array: ByteArray, offset: Int, length: Int): SotiDataBuffer {
      return SotiDataBuffer(true, array, offset, length)
    }
  }
}
