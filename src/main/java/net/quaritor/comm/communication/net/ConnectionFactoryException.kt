/*
 * Wraps socket and TLS setup failures in an IOException for callers.
 */
package net.quaritor.comm.communication.net

import java.io.IOException

class ConnectionFactoryException(e: Throwable) : IOException(e)
