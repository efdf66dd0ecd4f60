package net.quaritor.testcategories;

/**
 * Tests that take long time to complete.
 *
 * This category is used to separate slow tests (e.g. that require 10 minutes to complete)
 * from tests that are clearly unit (take few seconds to complete).
 *
 */
public interface SlowTest {
}
