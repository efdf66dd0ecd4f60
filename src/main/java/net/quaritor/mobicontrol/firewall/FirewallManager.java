package net.quaritor.mobicontrol.firewall;

/**
 * Firewall of a container; rules are stored per {@link RuleType}.
 */
public interface FirewallManager {
    enum RuleType {
        RULE_ALLOW,
        RULE_DENY,
        RULE_REROUTE,
        RULE_EXCEPTIONS
    }
}
