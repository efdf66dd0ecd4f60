/*
 * Error reported by content library callbacks; the downloader catches and logs it.
 */
package net.quaritor.mobicontrol.contentlibrary

class ContentLibraryRemoteException(message: String) : Exception(message)
