/*
 * Looks up application metadata by key, giving absent when no value exists.
 */
package net.quaritor.mobicontrol.bootstrap;

import com.google.common.base.Optional;

public interface ApplicationMetaDataReader {
    Optional<String> read(String key);
}
