/*
 * Holds one container's program-control settings: an optional mode plus lists of package names,
 * permissions and signatures. Each list is copied on construction, so later changes to the
 * caller's lists don't reach it. The getters hand out unmodifiable views, while excludePackages
 * and includePackages rewrite the package list in place, so a view taken earlier shows later
 * edits.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.container.Container;

public class ApplicationList {
    private final Container container;
    private final Optional<ProgramControlMode> mode;
    private final List<String> packageNames;
    private final List<String> permissions;
    private final List<String> signatures;

    /**
     * Package-private, so outside code goes through of, which always sets a mode; same-package
     * code can pass Optional.absent(), and isSameMode then never matches.
     */
    ApplicationList(final Container container, final Optional<ProgramControlMode> mode, final List<String> packageNames,
                    final List<String> permissions, final List<String> signatures) {
        this.container = container;
        this.mode = mode;
        this.packageNames = new ArrayList<>(packageNames);
        this.permissions = new ArrayList<>(permissions);
        this.signatures = new ArrayList<>(signatures);
    }

    public static ApplicationList of(final Container container, final ProgramControlMode mode, final List<String> packageNames,
                                     final List<String> permissions, final List<String> signatures) {
        // Guava's Optional.of rejects null, so a null mode fails here with a NullPointerException
        // instead of surfacing later in isSameMode.
        return new ApplicationList(container, Optional.of(mode), packageNames, permissions, signatures);
    }

    public Container getContainer() {
        return container;
    }

    public boolean isEmpty() {
        // True only when all three lists are empty; a list holding just one permission or one
        // signature is not empty.
        return packageNames.isEmpty() && permissions.isEmpty() && signatures.isEmpty();
    }

    public boolean isSameMode(final ProgramControlMode mode) {
        return this.mode.isPresent() && this.mode.get() == mode;
    }

    public List<String> getPackageNames() {
        return Collections.unmodifiableList(packageNames);
    }

    /**
     * Replaces each stored name by every name ApplicationMacroResolver returns for it, dropping
     * those found in except; e.g. [a] resolving to [a, b] with except {b} leaves [a]. The check
     * runs on resolved names, so except must hold resolved names, and duplicates produced by
     * different stored names are kept.
     */
    public void excludePackages(final Collection<String> except) {
        final Collection<String> resolvedExcept = new ArrayList<>();

        for (final String packageName : packageNames) {
            for (final String resolvedPackageName : ApplicationMacroResolver.resolvePackageName(packageName)) {
                if (!except.contains(resolvedPackageName)) {
                    resolvedExcept.add(resolvedPackageName);
                }
            }
        }

        packageNames.clear();
        packageNames.addAll(resolvedExcept);
    }

    public void includePackages(Collection<String> packageNames) {
        this.packageNames.addAll(packageNames);
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public List<String> getSignatures() {
        return Collections.unmodifiableList(signatures);
    }

    public boolean containsPackageName(final String packageName) {
        return packageNames.contains(packageName);
    }

    @Override
    public String toString() {
        return "ApplicationList{" +
                "packageNames=" + packageNames +
                "permissions=" + permissions +
                "signatures=" + signatures +
                '}';
    }
}
