package net.quaritor.testcategories;

/**
 * Tests that extend tests from RoboTest, and contain slow tests
 */
public interface RoboSlowTest extends SlowTest {
}
