package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.toggle.ToggleRouter;
import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GuiceChef helps to manage Guice modules which are context-specific. It is needed in
 * cases where a Guice binding mechanism falls short of providing a straight-forward
 * solution to context-specific modules.
 * <p>
 * A {@link GuiceChef} is created based on a metadata about all available Modules which
 * tells which context one module is compatible with. {@link #findRecipeFor(ApiConfiguration)}
 * finds a {@link GuiceRecipe} for a given {@link ApiConfiguration} which helps to create
 * actual {@link com.google.inject.Module Modules} for a given {@link ToggleRouter}.
 */
public class GuiceChef {
  private static final Logger LOGGER = LoggerFactory.getLogger(GuiceChef.class);

  private final Map<String, Set<ModuleConfiguration>> modules;

  GuiceChef(final Map<String, Set<ModuleConfiguration>> modules) {
    Assert.notNull(modules, "modules parameter can't be null.");
    // The map is kept as given, not copied.
    this.modules = modules;
  }

  /**
   * Groups module configurations by their id.
   * @param modules A Map in following form: { Module 1 =&gt; Class&lt;Module 1&gt; , Module 2 =&gt; Class&lt;Module 2&gt;, .. }.
   * @return Map of module id to the set of configurations with that id.
   */
  static Map<String, Set<ModuleConfiguration>> getChefModules(final Map<ModuleConfiguration,Class<? extends AbstractModule>> modules) {
    Assert.notNull(modules,"modules parameter can't be null.");
    final Map<String, Set<ModuleConfiguration>> modulesById = new HashMap<String, Set<ModuleConfiguration>>();
    // Groups every configuration by id. Within a group, the TreeSet's ordering of
    // ModuleConfiguration decides which one findRecipeFor tries first.
    for (final ModuleConfiguration moduleConfiguration : modules.keySet()) {
      Set<ModuleConfiguration> moduleGroup;
      if (modulesById.containsKey(moduleConfiguration.getId())) {
        moduleGroup = modulesById.get(moduleConfiguration.getId());
      } else {
        moduleGroup = new TreeSet<ModuleConfiguration>();
        modulesById.put(moduleConfiguration.getId(),moduleGroup);
      }
      moduleGroup.add(moduleConfiguration);
    }
    return modulesById;
  }

  /**
   * Creates a {@link GuiceRecipe} which is ready to use for a given configuration.
   * Use this recipe to create a list of {@link com.google.inject.Module Guice Modules} and instantiate
   * {@link com.google.inject.Injector Guice Injector} with created modules.
   * @param configuration {@link ApiConfiguration configuration} to create a {@link GuiceRecipe recipe} for.
   * @return The {@link GuiceRecipe recipe} with all compatible {@link GuiceIngredient ingredients} in it.
   */
  public GuiceRecipe findRecipeFor(final ApiConfiguration configuration) {
    LOGGER.debug("api configuration {}", configuration);
    final HashMap<String, GuiceIngredient> result = new HashMap<String, GuiceIngredient>();
    // Groups are visited in id order. Within a group, the first compatible configuration wins, so
    // the set's order matters.
    for (final Set<ModuleConfiguration> modulesGroup : sortedModules(modules.values())) {
      for (final ModuleConfiguration moduleConfiguration : modulesGroup) {
        processConfiguration(configuration, result, moduleConfiguration);
      }
    }

    // Toggle-gated debug dump of the module chosen for each id, sorted by id through the TreeMap.
    if (ToggleRouter.isEnabledStatic("MC-35607")) {
      LOGGER.debug("MC-35607 - begin");
      LOGGER.debug("MC-35607 - API configuration: {}", configuration);
      Map<String, GuiceIngredient> sortedResult = new TreeMap<>(result);

      for (Map.Entry<String, GuiceIngredient> ingredientEntry : sortedResult.entrySet()) {
        ModuleConfiguration moduleConfiguration = ingredientEntry.getValue().getModuleConfiguration();
        LOGGER.debug("MC-35607 - {}: {}", ingredientEntry.getKey(), moduleConfiguration.getModuleClass().getName());
      }

      LOGGER.debug("MC-35607 - end");
    }

    // Holds at most one ingredient per id. An id with no compatible configuration is simply
    // absent.
    return new GuiceRecipe(result);
  }

  Map<String, Set<ModuleConfiguration>> getModules() {
    return this.modules;
  }

  private static Collection<Set<ModuleConfiguration>> sortedModules(final Collection<Set<ModuleConfiguration>> modules) {
    final ArrayList<Set<ModuleConfiguration>> result = new ArrayList<Set<ModuleConfiguration>>(modules);
    Collections.sort(result, new Comparator<Set<ModuleConfiguration>>() {
      @Override
      public int compare(final Set<ModuleConfiguration> o1, final Set<ModuleConfiguration> o2) {
        // Every element of a group shares one id, so comparing the first elements orders groups by
        // id. An empty group would throw here; getChefModules never creates one.
        return o1.iterator().next().getId().compareTo(o2.iterator().next().getId());
      }
    });
    return result;
  }

  private void processConfiguration(final ApiConfiguration configuration,
                                    final Map<String, GuiceIngredient> result,
                                    final ModuleConfiguration moduleConfiguration) {
    final String id = moduleConfiguration.getId();
    if (moduleConfiguration.isCompatibleWith(configuration)) {
      // Only the first compatible configuration for an id is accepted; later compatible ones are
      // logged as IGNORED.
      if (!result.containsKey(id)) {
        // The guard skips the getSimpleName call when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("ACCEPTED     '{}' - {}", id, moduleConfiguration.getModuleClass().getSimpleName());
        }
        result.put(id,createGuiceIngredient(moduleConfiguration));
      } else if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("IGNORED       '{}' - {}", id, moduleConfiguration.getModuleClass().getSimpleName());
      }
    } else {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("INCOMPATIBLE '{}' - {}", id, moduleConfiguration.getModuleClass().getSimpleName());
      }
    }
  }

  /**
   * Not private, so a subclass in this package can supply a different ingredient.
   */
  GuiceIngredient createGuiceIngredient(final ModuleConfiguration moduleConfiguration) {
    return new GuiceIngredient(moduleConfiguration);
  }
}
