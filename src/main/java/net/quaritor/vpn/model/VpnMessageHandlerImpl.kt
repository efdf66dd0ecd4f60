/*
 * Turns VPN control messages from a flow into changes to a named WireGuard tunnel's stored config,
 * then acknowledges each message to its sender. A coroutine started at construction collects the
 * flow and picks a handler by message type. Each handler builds a partial config outside the lock.
 * Under the shared tunnelMutex it then looks up the tunnel, merges into it or creates it through
 * mergeOrCreateConfig, and calls applyConfigIfPossible, which brings the tunnel up only when
 * ConfigurationVerifier accepts the config. If one message fails, the error is logged and
 * collection continues with the next.
 */
package net.quaritor.vpn.model

import com.wireguard.android.backend.Tunnel
import com.wireguard.config.ConfigImpl
import com.wireguard.config.InetAddresses
import com.wireguard.config.InterfaceImpl
import com.wireguard.crypto.KeyPair

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import net.quaritor.comm.CommMessageSenderAndroid
import net.quaritor.comm.CommMuxMsg
import net.quaritor.comm.CommMuxPayloadType
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus
import net.quaritor.vpn.comm.InstallStatusSender
import net.quaritor.vpn.json.msg.ChangePeersMsgJson
import net.quaritor.vpn.json.msg.InterfaceDownMsgJson
import net.quaritor.vpn.json.msg.InterfaceUpMsgJson
import net.quaritor.vpn.json.msg.KeyNotifyMsgJson
import net.quaritor.vpn.json.msg.UnknownMsgJson
import net.quaritor.vpn.util.DispatcherProvider
import net.quaritor.vpn.util.logMutex

import org.slf4j.LoggerFactory

class VpnMessageHandlerImpl(
    dispatchers: DispatcherProvider,
    private val vpnMsgFlow: Flow<VpnMsgHolder>,
    private val tunnelManager: TunnelManagerImpl,
    private val commMessageSender: CommMessageSenderAndroid,
    private val tunnelMutex: Mutex,
    private val installStatusSender: InstallStatusSender
) : VpnMessageHandler {

    /**
     * SupervisorJob keeps a failed child from cancelling the scope; the io dispatcher is used
     * because handlers save configs and change tunnel state.
     */
    private var scope = CoroutineScope(dispatchers.io() + SupervisorJob())

    private val logger = LoggerFactory.getLogger(this.javaClass)

    init {
        logger.info("init")
        scope.launch {
            // collect runs its block for one message at a time, so handlers never overlap within
            // this class; the mutex guards against other users of the same tunnels.
            vpnMsgFlow.collect { vpnMsgHolder ->
                val (json, msg) = vpnMsgHolder
                logger.info("new message: $json")
                try {
                    when (json) {
                        is KeyNotifyMsgJson -> handleKeyNotify(json, msg)
                        is InterfaceUpMsgJson -> handleInterfaceUp(json, msg)
                        is ChangePeersMsgJson -> handleChangePeers(json, msg)
                        is InterfaceDownMsgJson -> handleInterfaceDown(json, msg)
                        // UnknownMsgJson is matched as a single object by equality, not by type.
                        UnknownMsgJson -> logger.error("Unknown message received")
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that cancelling the scope ends collection
                    // instead of being logged and swallowed by the catch below.
                    throw e
                } catch (e: Exception) {
                    // A handler that throws sends no ack, except interface-down, which acks before
                    // doing any work.
                    logger.error("Failed to handle message", e)
                }
            }
        }
    }

    private suspend fun handleKeyNotify(keyNotifyMsg: KeyNotifyMsgJson, commMuxMsg: CommMuxMsg) {
        logger.info("handleKeyNotify")
        val keyPair = keyNotifyMsg.privateKey.let { KeyPair(it) }
        val emptyInterface = InterfaceImpl.Builder().setKeyPair(keyPair)
        emptyInterface.addAddress(keyNotifyMsg.privateTunnelAddress)
        val emptyConfig = ConfigImpl.Builder().setInterface(emptyInterface.build()).build()
        tunnelMutex.withLock {
            val tunnelBefore = tunnelManager.getTunnels()[keyNotifyMsg.name]
            val oldConfig = tunnelBefore?.config?.value
            logger.info("handleKeyNotify oldConfig: ${oldConfig?.toLogString()}")

            // An existing tunnel with a config gets oldConfig.merge(emptyConfig). An existing
            // tunnel without a config gets the new config saved as is. A missing name creates a
            // tunnel.
            val tunnelAfter = mergeOrCreateConfig(
                keyNotifyMsg.name,
                tunnelBefore,
                oldConfig,
                emptyConfig,
                oldConfig?.let { it::merge },
            )
            // The Boolean result is ignored, and the ack below is sent whether or not the tunnel
            // came up.
            applyConfigIfPossible(tunnelAfter)

        }
        sendAck(commMuxMsg)
    }

    private suspend fun handleInterfaceUp(interfaceUpMsg: InterfaceUpMsgJson, commMuxMsg: CommMuxMsg) {
        logger.info("handleInterfaceUp")
        val interfaceBuilder = InterfaceImpl.Builder()
        // Blank app names and blank DNS entries are skipped. A malformed DNS string makes
        // InetAddresses.parse throw, which ends the handler before any ack is sent.
        interfaceUpMsg.apps?.forEach {
            if (it.isNotEmpty()) {
                interfaceBuilder.includeApplication(it)
            }
        }
        interfaceUpMsg.dns?.forEach {
            if (it.isNotEmpty()) {
                interfaceBuilder.addDnsServer(InetAddresses.parse(it))
            }
        }
        //SSIDs on which the VPN is bypassed
        interfaceUpMsg.ssids?.let { interfaceBuilder.addSsidsToBypassVPN(it) }
        val interfaceConfig = interfaceBuilder.build()
        // The hubs from the message become the peers of the new config.
        val sizeOneCongig =
            ConfigImpl.Builder().setInterface(interfaceConfig).addPeers(interfaceUpMsg.hubs).build()

        val configApplied = tunnelMutex.withLock {
            val tunnelBefore = tunnelManager.getTunnels()[interfaceUpMsg.name]
            val oldConfig = tunnelBefore?.config?.value
            logger.info("handleInterfaceUp oldConfig: ${oldConfig?.toLogString()}")
            // An identical config returns true from the lock block and skips save and apply. This
            // is the only path that yields true.
            if (sizeOneCongig.isIdentical(oldConfig)) return@withLock true
            val tunnelAfter = mergeOrCreateConfig(
                interfaceUpMsg.name,
                tunnelBefore,
                oldConfig,
                sizeOneCongig,
                oldConfig?.let { it::mergeNewInterfacePriority },
            )

            // Apply's result is discarded; the block yields false whether or not the tunnel came
            // up.
            applyConfigIfPossible(tunnelAfter)
            false
        }
        sendAck(commMuxMsg)
        //Success is reported here only when the received config is identical to the current one
        if (configApplied) {
            installStatusSender.sendStatus(FeatureConfigurationStatus.SUCCESS)
        }
    }

    private suspend fun handleChangePeers(changePeersMsg: ChangePeersMsgJson, commMuxMsg: CommMuxMsg) {
        logger.info("handleChangePeers")
        val emptyInterface = InterfaceImpl.Builder().build()
        // The interface is empty, so the partial config carries only the added peers, or no peers
        // when peersToAdd is null.
        val sizeOneCongig = ConfigImpl.Builder()
            .setInterface(emptyInterface)
            .also { changePeersMsg.peersToAdd?.let { peers -> it.addPeers(peers) } }
            .build()
        tunnelMutex.withLock {
            val tunnelBefore = tunnelManager.getTunnels()[changePeersMsg.name]
            val oldConfig = tunnelBefore?.config?.value
            logger.info("handleChangePeers oldConfig: ${oldConfig?.toLogString()}")
            // Removal changes oldConfig in place before the merge, so removed peers are already
            // gone from the merge input. A missing tunnel has nothing to remove.
            oldConfig?.removePeersByIdOrPublicKey(changePeersMsg.peersToRemove)
            val tunnelAfter = mergeOrCreateConfig(
                changePeersMsg.name,
                tunnelBefore,
                oldConfig,
                sizeOneCongig,
                oldConfig?.let { it::merge },
            )
            if (tunnelAfter == null) {
                logger.error("Can not proceed with ChangePeers. Tunnel is null.")
                // withLock is inline, so this return leaves handleChangePeers entirely and no ack
                // is sent.
                return
            }
            // Updates are applied after the merge, to the config the tunnel now holds, so they can
            // also reach peers added by this same message.
            tunnelAfter.config.let { config ->
                config.value.updatePeers(changePeersMsg.peersToUpdate)
            }
            applyConfigIfPossible(tunnelAfter)
        }
        sendAck(commMuxMsg)
    }


    private suspend fun handleInterfaceDown(interfaceDownMsg: InterfaceDownMsgJson, commMuxMsg: CommMuxMsg) {
        logger.info("handleInterfaceDown")
        // The ack is sent before the lock is taken, so it goes out even when the name matches no
        // tunnel.
        sendAck(commMuxMsg)
        tunnelMutex.withLock {
            val tunnelBefore = tunnelManager.getTunnels()[interfaceDownMsg.name]
            logger.info("handleInterfaceDown tunnel:$tunnelBefore")
            val oldConfig = tunnelBefore?.config?.value
            if (tunnelBefore == null) {
                logger.info("Interface down tunnel name is not match any tunnel name. Do nothing.")
                return
            }
            if (oldConfig == null) {
                logger.info("Interface down no config. Do nothing.")
                return
            }
            logger.info("handleInterfaceDown oldConfig: ${oldConfig.toLogString()}")
            // Only the key and addresses are kept in the saved config; the tunnel's other settings
            // are dropped.
            val justKeyConfig = oldConfig.justKeyAndAddresses()
            logger.info("handleInterfaceDown justKeyConfig:${justKeyConfig.toLogString()}")
            tunnelManager.saveConfig(tunnelBefore, justKeyConfig)
            // The reduced config is saved before the state is set to DOWN.
            tunnelManager.setTunnelState(tunnelBefore, Tunnel.State.DOWN)

        }
    }

    //Replies to the given message with an empty response
    private fun sendAck(commMuxMsg: CommMuxMsg) {
        logger.info("sendAck")
        // Built from a copy of the request header and marked as a response, with an empty MESSAGE
        // payload addressed to "DS".
        val ack = CommMuxMsg(commMuxMsg.header.copy)
        ack.setResponse()
        ack.payloadType = CommMuxPayloadType.MESSAGE
        ack.destination = "DS"
        ack.payload = ByteArray(0)
        logger.info("sendAck ack: $ack")
        commMessageSender.sendMessage(ack)
        logger.info("sendAck done")
    }

    /**
     * Existing tunnel with both a merger and an old config: saves merger(newConfig). Existing
     * tunnel lacking either: saves newConfig unchanged. No tunnel: returns whatever createTunnel
     * gives, which may be null. The first two cases always return oldTunnel.
     */
    private suspend fun mergeOrCreateConfig(
        name: String,
        oldTunnel: TunnelImpl?,
        oldConfig: ConfigImpl?,
        newConfig: ConfigImpl,
        merger: ((ConfigImpl) -> ConfigImpl)?
    ): TunnelImpl? {
        logger.info("mergeOrCreateConfig newConfig: ${newConfig.toLogString()}")
        if (oldTunnel != null) {
            if (merger != null && oldConfig != null) {
                val mergedConfig = merger.invoke(newConfig)
                logger.info("mergeOrCreateConfig setTunnelConfig mergedConfig: ${mergedConfig.toLogString()}")
                tunnelManager.saveConfig(oldTunnel, mergedConfig)

            } else {
                logger.info("mergeOrCreateConfig setTunnelConfig newConfig: ${newConfig.toLogString()}")
                tunnelManager.saveConfig(oldTunnel, newConfig)
            }
            return oldTunnel
        } else {
            logger.info("mergeOrCreateConfig create newConfig: ${newConfig.toLogString()}")
            return tunnelManager.createTunnel(name, newConfig)
        }
    }

    /**
     * Returns true only when the tunnel is non-null, its config passes verification, and the save,
     * shuffle and state calls all complete without throwing. Every caller holds tunnelMutex.
     */
    private suspend fun applyConfigIfPossible(tunnel: TunnelImpl?): Boolean {
        logger.logMutex(tunnelMutex)
        if (tunnel == null) {
            logger.error("Tunnel is null. Can not apply.")
            return false
        }
        val config = tunnel.config.value
        logger.debug("applyConfigIfPossible config: ${config.toLogString()}")

        if (!ConfigurationVerifier.isConfigValid(config)) {
            logger.debug("applyConfigIfPossible isConfigValid: false")
            // An invalid config is not applied; the tunnel is put in DOWN_RESTART instead of UP.
            tunnelManager.setTunnelState(tunnel, Tunnel.State.DOWN_RESTART)
            return false
        }
        logger.debug("applyConfigIfPossible isConfigValid: true")

        try {
            // UP is recorded on the interface before saving, so the saved config carries the
            // requested state. The tunnel state is only set after the save and shuffle request
            // succeed.
            config.`interface`.setRequestedState(Tunnel.State.UP)
            tunnelManager.saveConfig(tunnel, config)
            tunnelManager.requestShuffling()
            tunnelManager.setTunnelState(tunnel, Tunnel.State.UP)
        } catch (e: Exception) {
            // Errors from these calls are logged and reported as false, not passed on to the
            // caller.
            logger.error("applyConfigIfPossible error", e)
            return false
        }
        return true
    }
}
