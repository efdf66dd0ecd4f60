/*
 * Reads and writes firewall configuration per container through the storage inherited from
 * BasePayloadStorage. Each container has its own sections, named by suffixing the container id
 * onto "Firewall" for active data or onto "Firewall_Recovery" for saved rules. Inside a section,
 * rules of one type are stored under keys that begin with that type's head plus an index, for
 * example Allow0 and Allow1. registerRecoveryRules writes these keys, getRecoveryRules reads them
 * back, and cleanRecoveryRules deletes them.
 */
package net.quaritor.mobicontrol.firewall;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class FirewallSettingsStorage extends BasePayloadStorage {

    /**
     * Returned by getRulesSetup when no rule mask is stored for the container.
     */
    static final String RULES_NONE = "None";

    static final String KEY_URL_FILTER_HEAD = "BlockedURLs";
    static final String KEY_EXCEPTIONS_HEAD = "Exceptions";
    static final String KEY_REROUTE_HEAD = "Reroute";
    static final String KEY_DENY_HEAD = "Deny";
    static final String KEY_ALLOW_HEAD = "Allow";

    static final String SECTION_FIREWALL = "Firewall";
    static final String SECTION_FIREWALL_RECOVERY = "Firewall_Recovery";

    static final StorageKey KEY_URL_FILTER = StorageKey.forSectionAndKey(SECTION_FIREWALL, "URLFilter");
    static final StorageKey KEY_RULE_MASK = StorageKey.forSectionAndKey(SECTION_FIREWALL, "Rules");

    @Inject
    public FirewallSettingsStorage(final SettingsStorage settingsStorage) {
        super(SECTION_FIREWALL, settingsStorage);
    }

    /**
     * The mask is read from key "Rules" of section "Firewall", suffixed with the container id.
     */
    public String getRulesSetup(final Container container) {
        return storage.getValue(KEY_RULE_MASK.withSuffix(container.getId()))
                .getString()
                .or(FirewallSettingsStorage.RULES_NONE);
    }

    /**
     * Only a stored integer of exactly 1 enables the report, and an absent value is read as 0,
     * which gives false.
     */
    public boolean isEnabledURLFilterReport(final Container container) {
        return storage.getValue(KEY_URL_FILTER.withSuffix(container.getId()))
                .getInteger().or(0) == 1;
    }

    public List<String> getRules(final Container container, final FirewallManager.RuleType type) {
        return getSectionData(container, SECTION_FIREWALL, getSectionId(type));
    }

    public List<String> getRecoveryRules(final Container container, final FirewallManager.RuleType type) {
        return getSectionData(container, SECTION_FIREWALL_RECOVERY, getSectionId(type));
    }

    public void registerRecoveryRules(final Container container, final FirewallManager.RuleType type,
            final List<String> rules) {
        setRules(container, SECTION_FIREWALL_RECOVERY, getSectionId(type), rules);
    }

    public void cleanRecoveryRules(final Container container, final FirewallManager.RuleType type) {
        cleanRule(container, SECTION_FIREWALL_RECOVERY, getSectionId(type));
    }

    public List<String> getBlockedUrls(final Container container) {
        return getSectionData(container, SECTION_FIREWALL, KEY_URL_FILTER_HEAD);
    }

    /**
     * Maps each rule type to its key prefix. Any other type throws UnsupportedOperationException.
     */
    private static String getSectionId(final FirewallManager.RuleType ruleType) {
        switch (ruleType) {
            case RULE_ALLOW:
                return KEY_ALLOW_HEAD;
            case RULE_DENY:
                return KEY_DENY_HEAD;
            case RULE_REROUTE:
                return KEY_REROUTE_HEAD;
            case RULE_EXCEPTIONS:
                return KEY_EXCEPTIONS_HEAD;
            default:
                throw new UnsupportedOperationException(String.format("[FirewallSettingsStorage][getSectionId]'%s' rule type is not supported", ruleType.toString()));
        }
    }

    /**
     * Takes every key in the container's section that starts with keyPrefix and skips values with
     * no string form. Matching is by prefix only, so "Allow" also matches a key such as
     * "AllowList". The result order follows the section's keySet iteration, not the numeric
     * suffix.
     */
    private List<String> getSectionData(final Container container,
                                        final String sectionIdWoContainer,
                                        final String keyPrefix) {
        final SettingsStorageSection section = storage.getSection(StorageKey.forSection(sectionIdWoContainer)
                .withSuffix(container.getId()).toKeyString());
        final List<String> result = new ArrayList<>();
        for (final String key : section.keySet()) {
            if (!key.startsWith(keyPrefix)) {
                continue;
            }
            final Optional<String> value = section.get(key).getString();
            if (!value.isPresent()) {
                continue;
            }
            result.add(value.get());
        }
        return result;
    }

    private void cleanRule(final Container container,
                           final String parentSectionId,
                           final String keyPrefix) {
        final SettingsStorageSection section = storage.getSection(StorageKey.forSection(parentSectionId)
                .withSuffix(container.getId()).toKeyString());

        // Deletes each key that matches the prefix, using the section's full suffixed name so that
        // only this container is affected.
        for (final String key : section.keySet()) {
            if (!key.startsWith(keyPrefix)) {
                continue;
            }
            storage.deleteKey(StorageKey.forSectionAndKey(section.getName(), key));
        }
    }

    /**
     * Example: rules ["a","b"] under the Deny prefix store Deny0="a" and Deny1="b". Keys with
     * higher indices that already exist are left in place, and cleanRecoveryRules removes them.
     */
    private void setRules(final Container container,
                          final String parentSectionId,
                          final String keyPrefix,
                          final List<String> rules) {
        final SettingsStorageSection section = storage.getSection(StorageKey.forSection(parentSectionId)
                .withSuffix(container.getId()).toKeyString());
        for (int i = 0; i < rules.size(); i++) {
            final String rule = rules.get(i);
            final StorageKey key = StorageKey.forSectionAndKey(section.getName(), keyPrefix + i);
            final StorageValue value = StorageValue.fromString(rule);
            storage.setValue(key, value);
        }
    }
}
