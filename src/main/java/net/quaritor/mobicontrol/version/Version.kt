/*
 * Holds a four-part version number and orders versions by comparing major, minor, maintenance and
 * build in that order. Instances come from of or fromString, and both fill any missing part with
 * zero through getChunkOrZero, so 1.2 is equal to 1.2.0.0. equals delegates to compareTo, and
 * hashCode mixes the same four fields, so the two stay consistent.
 */
package net.quaritor.mobicontrol.version

import kotlin.jvm.JvmStatic

class Version(
    private val major: Int,
    private val minor: Int,
    private val maintenance: Int,
    private val build: Int) : Comparable<Version> {

    /**
     * The range is half-open: left itself is inside it but right is not, so 2.0 lies between 1.0
     * and 3.0 while 3.0 does not.
     */
    fun between(left: Version, right: Version) = this >= left && this < right

    fun greaterOrEqual(other: Version) = this >= other

    override fun compareTo(other: Version): Int =
        when {
            this.major > other.major -> 1
            this.major < other.major -> -1

            this.minor > other.minor -> 1
            this.minor < other.minor -> -1

            this.maintenance > other.maintenance -> 1
            this.maintenance < other.maintenance -> -1

            this.build > other.build -> 1
            this.build < other.build -> -1

            else -> 0
        }

    fun toCompactString(): String {
        return "$major.$minor.$maintenance"
    }

    fun toFullVersionString(): String {
        return "$major.$minor.$maintenance.$build"
    }

    override fun toString(): String {
        return "Version{" +
                "major=" + major +
                ", minor=" + minor +
                ", maintenance=" + maintenance +
                ", build=" + build +
                '}'
    }

    override fun equals(other: Any?): Boolean =
        other != null && other is Version && this.compareTo(other) == 0

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + maintenance
        result = 31 * result + build
        return result
    }

    companion object {

        private fun fromList(chunks: List<Int>) =
            Version(getChunkOrZero(chunks, 0),
                getChunkOrZero(chunks, 1),
                getChunkOrZero(chunks, 2),
                getChunkOrZero(chunks, 3))

        @JvmStatic
        fun of(vararg chunks: Int): Version =
            chunks.asList().let { this.fromList(it) }

        /**
         * The separator is a regular expression, so a literal dot must be escaped. Unparsable
         * chunks become 0 and chunks past the fourth are dropped, so "5.x.7" split on "\\." gives
         * 5.0.7.0.
         */
        @JvmStatic
        fun fromString(input: String, separatorRegex: String): Version =
            input.split(separatorRegex.toRegex()).map { it.toIntOrNull() ?: 0 }.take(4).let { this.fromList(it) }

        private fun getChunkOrZero(chunks: List<Int>, position: Int): Int {
            return if (position >= 0 && position < chunks.size) {
                chunks[position]
            } else
                0
        }
    }
}
