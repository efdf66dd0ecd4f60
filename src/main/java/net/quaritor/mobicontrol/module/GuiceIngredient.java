/*
 * Builds a Guice module from the module class held in a ModuleConfiguration by calling its public
 * constructor through reflection. createModule puts the toggle router into an argument map keyed
 * by type, and newInstance fills each constructor parameter from that map. getDescription turns
 * the same configuration into readable text.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.toggle.ToggleRouter;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A mechanism to create a {@link com.google.inject.Module} for a given {@link ToggleRouter}.
 */
public class GuiceIngredient {
  private final ModuleConfiguration moduleConfiguration;

  public GuiceIngredient(final ModuleConfiguration moduleConfiguration) {
    Assert.notNull(moduleConfiguration, "moduleConfiguration parameter can't be null.");
    this.moduleConfiguration = moduleConfiguration;
  }

  /**
   * Creates a module with given {@link ToggleRouter toggle router}. The module class must have
   * exactly one public constructor; a {@link ToggleRouter} parameter of it gets the given router.
   * @param toggleRouter {@link ToggleRouter} to pass to the module constructor.
   * @return The {@link com.google.inject.Module Guice Module} ready for injector creation.
   */
  public AbstractModule createModule(final ToggleRouter toggleRouter) {
    Assert.notNull(toggleRouter,"toggleRouter parameter can't be null.");
    // Keys are exact classes: a parameter is matched only when its declared type is exactly
    // ToggleRouter, not a supertype or subtype of it.
    final Map<Class,Object> args = new HashMap<Class, Object>();
    args.put(ToggleRouter.class,toggleRouter);
    return newInstance(args);
  }

  public String getDescription() {
    return new StringBuilder(22 * 7)
      .append("Module: ").append(moduleConfiguration.getModuleClass())
      .append("\nCompatibleVendor flavour: ").append(moduleConfiguration.getVendors()==null ? "ANY" : moduleConfiguration.getVendors())
      .append("\nMDM flavours: ").append(moduleConfiguration.getMdms())
      .append("\nCompatiblePlatform MAX version flavour: ").append(moduleConfiguration.getMaxPlatform() == 0 ? "ANY" : moduleConfiguration.getMaxPlatform())
      .append("\nCompatiblePlatform MIN version flavour: ").append(moduleConfiguration.getMinPlatform() == 0 ? "ANY" : moduleConfiguration.getMinPlatform())
      .append("\nSignature flavour: ").append(moduleConfiguration.isPlatformPermissionsRequired())
      .append('\n')
      .toString();
  }

  ModuleConfiguration getModuleConfiguration() {
    return this.moduleConfiguration;
  }

  AbstractModule newInstance(final Map<Class, Object> args) {
    try {
      // getConstructors returns only public constructors, so a class with one public and one
      // private constructor passes the check below.
      final Constructor[] constructors = moduleConfiguration.getModuleClass().getConstructors();
      Assert.state(constructors.length == 1,"Exactly one constructor required for "+moduleConfiguration.getModuleClass());
      final Class<?>[] parameterTypes = constructors[0].getParameterTypes();
      final Object[] actualArgs = new Object[parameterTypes.length];
      // For example, a constructor (ToggleRouter) gets the router, a no-argument constructor gets
      // an empty array and succeeds, and a constructor (ToggleRouter, String) fails with
      // IllegalStateException.
      for (int i=0;i<parameterTypes.length;i++) {
        actualArgs[i] = args.get(parameterTypes[i]);
        Assert.state(actualArgs[i]!=null,"Failed to find suitable constructor for "+moduleConfiguration.getModuleClass());
      }
      return (AbstractModule) constructors[0].newInstance(actualArgs);
    } catch (InstantiationException e) {
      // Each reflective failure becomes an IllegalStateException naming the module class; for
      // InvocationTargetException the cause wraps the exception thrown by the module constructor
      // itself.
      throw new IllegalStateException("Failed to instantiate "+moduleConfiguration.getModuleClass(),e);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("Failed to instantiate "+moduleConfiguration.getModuleClass(),e);
    } catch (InvocationTargetException e) {
      throw new IllegalStateException("Failed to instantiate "+moduleConfiguration.getModuleClass(),e);
    }
  }
}
