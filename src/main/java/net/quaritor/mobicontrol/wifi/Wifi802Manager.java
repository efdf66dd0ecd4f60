/*
 * Contract to activate from a path, which may throw IOException, and to unregister.
 */
package net.quaritor.mobicontrol.wifi;

import java.io.IOException;

public interface Wifi802Manager {

    String FILE_PATH="file_path";

    String RESULT_MESSAGE="output";

    void activate(String path) throws IOException;

    void unregister();

}
