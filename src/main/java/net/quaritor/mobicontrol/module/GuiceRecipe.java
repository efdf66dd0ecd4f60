package net.quaritor.mobicontrol.module;

import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.toggle.ToggleRouter;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A recipe with all the {@link net.quaritor.mobicontrol.module.GuiceIngredient ingredients} inside
 * to help produce a {@link com.google.inject.Module Guice Module} with a proper {@link net.quaritor.mobicontrol.toggle.ToggleRouter}.
 */
public class GuiceRecipe {
  private final Map<String,GuiceIngredient> ingredients;

  public GuiceRecipe(final Map<String, GuiceIngredient> ingredients) {
    Assert.notNull(ingredients,"ingredients parameter can't be null.");
    // An unmodifiable view, not a copy; later changes to the passed map still show through.
    this.ingredients = Collections.unmodifiableMap(ingredients);
  }

  public List<Module> createModules(final ToggleRouter toggleRouter) {
    final List<Module> result = new ArrayList<Module>();
    // Module order follows the map's iteration order, which is unspecified for the HashMap that
    // findRecipeFor builds.
    for (final GuiceIngredient ingredient : ingredients.values()) {
      // Each call creates fresh module instances.
      result.add(ingredient.createModule(toggleRouter));
    }
    return result;
  }

  Map<String, GuiceIngredient> getIngredients() {
    return this.ingredients;
  }
}
