/*
 * Exposes one module-internal SLF4J logger named after the CommNotifyMsgSender class.
 */
@file:JvmName("CommNotifyMsgSenderKt")

package net.quaritor.comm

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal val LOGGER: Logger = LoggerFactory.getLogger(CommNotifyMsgSender::class.java)
