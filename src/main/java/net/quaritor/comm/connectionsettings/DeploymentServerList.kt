package net.quaritor.comm.connectionsettings

import java.util.ArrayList
import java.util.Collections

class DeploymentServerList(source: Collection<DeploymentServer>) : Iterable<DeploymentServer> {

    /**
     * Copies the source, so later changes to the caller's collection do not reach this list.
     */
    private val mutableServers = ArrayList(source)

    /**
     * This is a read-only view of the live list, so it reflects later addServer or clear calls.
     */
    val servers: Collection<DeploymentServer>
        get() = Collections.unmodifiableList(mutableServers)

    override fun iterator(): Iterator<DeploymentServer> {
        return mutableServers.iterator()
    }

    fun addServer(server: DeploymentServer) {
        mutableServers.add(server)
    }

    fun contains(server: DeploymentServer): Boolean {
        return mutableServers.contains(server)
    }

    operator fun get(index: Int): DeploymentServer {
        return mutableServers[index]
    }

    fun isEmpty(): Boolean {
        return mutableServers.isEmpty()
    }

    fun size(): Int {
        return mutableServers.size
    }

    /**
     * Reorders this list in place, unlike the sort methods, which return new lists.
     */
    fun shuffle() {
        mutableServers.shuffle()
    }

    /**
     * Returns a new DeploymentServerList with the given server at the top.
     *
     * @param server  the server to be positioned to the top
     * @return a list server with the requested server at top
     */
    fun withServerAtTop(server: DeploymentServer): DeploymentServerList {
        val newList = ArrayList(mutableServers)
        // Servers equal to the given one move to the front and all others compare as tied. Because
        // sortWith is stable, the rest keep their current order. If the server is absent, the
        // order does not change.
        newList.sortWith(Comparator { lhs, rhs ->
            if (server == lhs) return@Comparator -1
            if (server == rhs) 1 else 0
        })
        return DeploymentServerList(newList)
    }

    fun sortByPriority(): DeploymentServerList {
        val newList = ArrayList(mutableServers)
        // This stable sort looks only at priority, so equal priorities keep their current (for
        // example shuffled) order. Unlike compareTo, it does not push backups after primaries.
        newList.sortWith(Comparator { ds1, ds2 -> ds1.priority - ds2.priority })
        return DeploymentServerList(newList)
    }

    fun clear() {
        this.mutableServers.clear()
    }

    /**
     * Method returns primary (not backup) servers from the server list.
     * @return server list with primary servers
     */
    fun getPrimaryServers(): DeploymentServerList {
        val result = mutableServers.filterNot { it.isBackup }.toMutableList()
        return forCollection(result)
    }

    /**
     * Method returns the preferable server from the server list which is primary (not backup) and with the highest priority
     * If the current list has no primary servers then a backup server with highest priority will be returned
     * @return DeploymentServer item or 'null' if the server list is empty
     */
    fun getBestServer(): DeploymentServer? {
        val primaryServers = getPrimaryServers()
        return if (primaryServers.isEmpty()) {
            if (this.isEmpty()) {
                null
            } else {
                // Only backups are left here, and the one with the smallest priority number is
                // picked.
                sortByPriority()[0]
            }
        } else {
            primaryServers.sortByPriority()[0]
        }
    }

    fun addAll(serverList: DeploymentServerList) {
        mutableServers.addAll(serverList.servers)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as DeploymentServerList
        // Order is ignored: the lists are equal when they have the same size and every server here
        // is contained in the other.
        if (mutableServers.size != that.mutableServers.size) return false
        for (server in mutableServers) {
            if (!that.contains(server)) return false
        }

        return true
    }

    override fun hashCode(): Int {
        return mutableServers.hashCode()
    }

    companion object {

        @JvmStatic
        fun empty(): DeploymentServerList {
            return DeploymentServerList(ArrayList())
        }

        @JvmStatic
        fun forCollection(source: Collection<DeploymentServer>): DeploymentServerList {
            return DeploymentServerList(source)
        }
    }
}
