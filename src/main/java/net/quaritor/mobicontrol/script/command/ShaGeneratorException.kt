/*
 * Checked failure raised when a SHA hash cannot be computed.
 */
package net.quaritor.mobicontrol.script.command

class ShaGeneratorException(detailMessage: String, throwable: Throwable) : Exception(detailMessage, throwable)
