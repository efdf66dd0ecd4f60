/*
 * Collects module classes in a map keyed by the ModuleConfiguration read from their annotations,
 * and rejects a second class whose configuration equals one already registered.
 * ModuleConfiguration.equals does not compare the module class, so two different classes with
 * identical annotations collide.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.util.Assert;

public class ModulesRegistry {

    private final Map<ModuleConfiguration, Class<? extends AbstractModule>> registry = new HashMap<>();

    public void add(Class<? extends AbstractModule> moduleClass) {
        Assert.notNull(moduleClass, "moduleClass parameter can't be null.");
        final ModuleConfiguration moduleConfiguration = ModuleConfigurationReader.read(moduleClass);
        if(registry.containsKey(moduleConfiguration)) {
            throw new IllegalStateException("Already registered module " + registry.get(moduleConfiguration).getName()
                    + " has exact same configuration as " + moduleClass.getName());
        }
        registry.put(moduleConfiguration, moduleClass);
    }

    public Map<ModuleConfiguration, Class<? extends AbstractModule>> getRegistry() {
        // The returned map is a read-only view of the live map, so later adds show through it.
        return Collections.unmodifiableMap(registry);
    }
}
