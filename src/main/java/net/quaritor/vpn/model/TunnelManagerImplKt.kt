package net.quaritor.vpn.model

private const val ACCESS_CONFIG_STORE_RETRY_DELAY = 500L
private const val MAX_EXCEPTION_IN_A_ROW_COUNT = 10
private const val TUNNEL_UP_ATTEMPTS = 5
private const val TUNNEL_UP_RETRY_INITIAL_DELAY = 2000L
private const val DNS_RESOLUTION_RETRIES = 10
/**
 * 5 * 60 * 1000 = 300000 ms. This one is an Int, while the other intervals are Long.
 */
private const val UPDATE_PEER_STATE_TO_INACTIVE_INTERVAL = 5 * 60 * 1000 // 5min
private const val MAX_FAILS_BEFORE_FAIL_OVER = 2
/**
 * 15 * 1000 = 15000 ms.
 */
private const val FAILOVER_CHECK_INTERVAL = 15 * 1000L // 15sec
private const val REVOKE_RECOVERY_MAX = 3
private const val REVOKE_RECOVERY_RECONCILE_DELAY = 3000L
private const val REVOKE_RECOVERY_WINDOW_MS = 5 * 60 * 1000L  // 5 minutes
