/*
 * Fixed negative error codes, each a distinct compile-time integer constant.
 */
package net.quaritor.comm

object CommMuxError {
    const val ERROR_NO_SERVER: Int = -1
    const val ERROR_INTERRUPTED: Int = -2
    const val ERROR_NO_INJECTION: Int = -3
    const val ERROR_ACCESS_DENY: Int = -4
}
