package net.quaritor.vpn.comm

/** State of the link to the server through the agent's mux. */
sealed class CommConnectionState

object Disconnected : CommConnectionState() {
    override fun toString() = "Disconnected"
}

object Connecting : CommConnectionState() {
    override fun toString() = "Connecting"
}

object Connected : CommConnectionState() {
    override fun toString() = "Connected"
}
