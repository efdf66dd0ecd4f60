package net.quaritor.vpn.model

/**
 * Transaction layout of Agent's [ISotiVpnServiceCallback] binder
 */
internal enum class SotiVpnCallbackLayout(
    private val listenerBase: Int,
    private val privateDnsBase: Int
) {
    /**
     * The listener methods come before the private-DNS ones
     */
    LISTENER_FIRST(listenerBase = 2, privateDnsBase = 5),

    /**
     * The private-DNS methods come before the listener ones
     */
    PRIVATE_DNS_FIRST(listenerBase = 9, privateDnsBase = 2);

    val releaseService = listener(0)
    val registerNetworkChangeListener = listener(1)
    val unregisterNetworkChangeListener = listener(2)
    val getGlobalPrivateDnsMode = privateDns(0)
    val getGlobalPrivateDnsHost = privateDns(1)
    val setGlobalPrivateDnsModeOff = privateDns(2)
    val setGlobalPrivateDnsModeSpecifiedHost = privateDns(3)
    val setGlobalPrivateDnsModeOpportunistic = privateDns(4)
    val disallowConfigPrivateDns = privateDns(5)
    val allowConfigPrivateDns = privateDns(6)

    /**
     * LISTENER_FIRST gives listener codes 3..5 and private-DNS codes 6..12. PRIVATE_DNS_FIRST
     * gives private-DNS 3..9 and listener 10..12; e.g. register = 9 + 1 + 1 = 11.
     */
    private fun listener(index: Int) = listenerBase + 1 + index

    private fun privateDns(index: Int) = privateDnsBase + 1 + index
}
