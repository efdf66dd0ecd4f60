/*
 * Backoff contract: increment advances delay, reset restores it, and isEligibleToRetry gates
 * attempts.
 */
package net.quaritor.vpn.util.kotlin

interface RetryPolicy {
  val delay: Long
  fun increment()
  fun isEligibleToRetry(): Boolean
  fun reset()
}
