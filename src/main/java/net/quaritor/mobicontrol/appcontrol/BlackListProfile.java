/*
 * Mutable, chainable description of one named blacklist. The add and remove methods change the
 * blocked and allowed component sets and return the same profile, so calls can be chained. The
 * getters expose read-only views, and three flags ride along. The sets keep insertion order and
 * ignore duplicates, which also fixes the order toString prints.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named application blacklist: the components that may not run, the ones allowed in spite of it, and its flags.
 */
public final class BlackListProfile {
    private final String name;
    /**
     * LinkedHashSet keeps the order components were added and drops repeats; removing an absent
     * entry does nothing.
     */
    private final Set<String> blockedComponents = new LinkedHashSet<>();
    private final Set<String> allowedComponents = new LinkedHashSet<>();
    /**
     * A new profile is in force (lockdown's and application control's profiles are applied as created); a stored
     * one keeps its stored flag.
     */
    private boolean enabled = true;
    /**
     * Starts false, like samsungPackageDisabling below, until a setter changes it.
     */
    private boolean forcePolling;
    private boolean samsungPackageDisabling;

    /**
     * Private, so profiles come only from create().
     */
    private BlackListProfile(final String name) {
        this.name = name;
    }

    public static BlackListProfile create(final String name) {
        return new BlackListProfile(name);
    }

    public String name() {
        return name;
    }

    /**
     * A live read-only view: later adds and removes on this profile show through it, and callers
     * cannot change the set through it.
     */
    public Collection<String> getBlockedComponents() {
        return Collections.unmodifiableSet(blockedComponents);
    }

    public Collection<String> getAllowedComponents() {
        return Collections.unmodifiableSet(allowedComponents);
    }

    /**
     * Returns this for chaining, e.g.
     * create("x").addBlockedComponent("a").addAllowedComponent("b").
     */
    public BlackListProfile addBlockedComponent(final String component) {
        blockedComponents.add(component);
        return this;
    }

    public BlackListProfile removeBlockedComponent(final String component) {
        blockedComponents.remove(component);
        return this;
    }

    public BlackListProfile addAllowedComponent(final String component) {
        allowedComponents.add(component);
        return this;
    }

    public BlackListProfile removeAllowedComponent(final String component) {
        allowedComponents.remove(component);
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isForcePolling() {
        return forcePolling;
    }

    public void setForcePolling(final boolean forcePolling) {
        this.forcePolling = forcePolling;
    }

    public boolean isSamsungPackageDisabling() {
        return samsungPackageDisabling;
    }

    public void setSamsungPackageDisabling(final boolean samsungPackageDisabling) {
        this.samsungPackageDisabling = samsungPackageDisabling;
    }

    @Override
    public String toString() {
        return "BlackListProfile{" + name + ", enabled=" + enabled + ", blocked=" + blockedComponents
                + ", allowed=" + allowedComponents + '}';
    }
}
