package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.quaritor.mobicontrol.configuration.Mdm;

/**
 * Used to annotate the existing modules that are working on Android platform to support Android for Work MDM configurations.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AfWReady {

  /**
   * Interface fields are implicitly public static final. This list matches the default of value(),
   * so update both together.
   */
  Mdm[] ALL = {Mdm.AFW_COPE_MANAGED_DEVICE,
          Mdm.AFW_COPE_MANAGED_PROFILE,
          Mdm.AFW_MANAGED_DEVICE,
          Mdm.AFW_MANAGED_PROFILE,
          Mdm.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE};

  /**
   * By default, an annotated module counts as ready for every Android for Work mode listed here.
   */
  Mdm[] value() default {Mdm.AFW_COPE_MANAGED_DEVICE,
          Mdm.AFW_COPE_MANAGED_PROFILE,
          Mdm.AFW_MANAGED_DEVICE,
          Mdm.AFW_MANAGED_PROFILE,
          Mdm.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE};
}
