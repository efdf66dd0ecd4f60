/*
 * Tracks retry attempts and a delay that each increment multiplies by factor, capped at
 * maxDelayMillis; retrying stays allowed while attempts are below maxAttempts.
 */
package net.quaritor.vpn.util.kotlin

internal class FactorRetryPolicy(
  private var initialDelayMillis: Long = 1000L,
  private var maxDelayMillis: Long = 600000L,
  private val factor: Double = 1.0,
  private val maxAttempts: Long = Long.MAX_VALUE,
) : RetryPolicy {
  private var attempt = 0L
  override var delay = initialDelayMillis
    private set

  override fun increment() {
    attempt += 1
    // toLong truncates the product, so 1000 times 1.5 gives 1500.
    val calculatedDelay = (delay * factor).toLong()
    delay = if (calculatedDelay > maxDelayMillis) maxDelayMillis else calculatedDelay
  }

  override fun isEligibleToRetry() = attempt < maxAttempts
  override fun reset() {
    attempt = 0L
    delay = initialDelayMillis
  }
}
