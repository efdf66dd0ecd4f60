/*
 * Tells whether a path lies under a fixed set of system prefixes, by plain string prefix matching
 * on the path text.
 */
package net.quaritor.comm.asyncfile;

import com.google.common.collect.ImmutableSet;

import net.quaritor.mobicontrol.util.func.collections.FIterable;

public class SystemPathResolver {
    private final ImmutableSet<String> systemPaths = ImmutableSet.of("/lava/");

    public boolean isSystemPath(String path) {
        return FIterable.of(systemPaths).any(path::startsWith);
    }
}
