/*
 * Immutable pair of an MDM API configuration and an RC configuration, exposed through getters,
 * with value equality and hashing built from both parts.
 */
package net.quaritor.mobicontrol.configuration;

/**
 * Agent configuration. Combines MDM API and RC configuration.
 */
public class AgentConfiguration {
    private final ApiConfiguration apiConfiguration;
    private final RcConfiguration rcConfiguration;

    public AgentConfiguration(ApiConfiguration apiConfiguration, RcConfiguration rcConfiguration) {
        this.apiConfiguration = apiConfiguration;
        this.rcConfiguration = rcConfiguration;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public RcConfiguration getRcConfiguration() {
        return rcConfiguration;
    }

    @Override
    public String toString() {
        return "AgentConfiguration{" + "apiConfiguration=" + apiConfiguration + ", rcConfiguration=" + rcConfiguration + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentConfiguration that = (AgentConfiguration) o;

        // Both parts are dereferenced here and in hashCode, so equality and hashing expect
        // non-null fields; the exact class match keeps subclasses unequal.
        return apiConfiguration.equals(that.apiConfiguration) && rcConfiguration.equals(that.rcConfiguration);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination over the same two fields equals compares, so
        // equal objects hash alike.
        int result = apiConfiguration.hashCode();
        result = 31 * result + rcConfiguration.hashCode();
        return result;
    }
}
