package net.quaritor.comm.connectionsettings

import net.quaritor.comm.util.NumberUtils
import java.net.InetSocketAddress
import java.net.SocketAddress

class DeploymentServer(val host: String, val port: Int, val priority: Int, val isBackup: Boolean) : Comparable<DeploymentServer> {

    val address: String
        get() = "$host:$port"

    val socketAddress: SocketAddress
        get() = InetSocketAddress(host, port)

    override fun toString(): String {
        return "DeploymentServer{" +
                "host='" + host + '\''.toString() +
                ", port=" + port +
                ", priority=" + priority +
                ", backup=" + isBackup +
                '}'.toString()
    }

    /**
     * Primary servers sort before backups, then lower priority numbers come first, then host names
     * in order. Port is not compared, so two servers that differ only by port compare as 0 even
     * though equals says they differ.
     */
    override fun compareTo(other: DeploymentServer): Int {
        var result = if (isBackup)
            if (other.isBackup) 0 else 1
        else if (other.isBackup) -1 else 0
        if (result == 0)
            result = priority - other.priority
        if (result == 0)
            result = host.compareTo(other.host)

        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as DeploymentServer?

        if (isBackup != other.isBackup) return false
        if (port != other.port) return false
        if (priority != other.priority) return false
        return host == other.host

    }

    /**
     * Mixes the same four fields that equals compares, so equal servers always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = host.hashCode()
        result = 31 * result + port
        result = 31 * result + priority
        result = 31 * result + if (isBackup) 1 else 0
        return result
    }

    companion object {
        /**
         * Factory with support for optional port in the server address.
         *
         *
         * If the port is missing in the address, the default 5494 port will be applied
         *
         * @param host  the DS address, may optionally contain colon if the port number is specified, e.g. "server:1234"
         * @param priority  the priority of the DS
         * @param backup  the backup flag
         * @return  a DS server instance
         */
        @JvmStatic
        fun newInstance(host: String, priority: Int, backup: Boolean): DeploymentServer {
            var host = host
            val port: Int
            // "server:1234" gives host "server" and port 1234, while "server" alone gets port
            // 5494. Only the first two parts of the split are used.
            if (host.contains(":")) {
                val addressParts = host.split(":".toRegex()).toTypedArray()
                host = addressParts[0]
                port = NumberUtils.convertToInt(addressParts[1])
            } else {
                port = DEFAULT_PORT
            }
            return DeploymentServer(host, port, priority, backup)
        }

        private const val DEFAULT_PORT = 5494
    }
}
