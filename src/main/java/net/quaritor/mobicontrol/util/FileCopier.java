package net.quaritor.mobicontrol.util;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.mobicontrol.environment.FileCreator;
import net.quaritor.mobicontrol.environment.FileSystem;

/**
 * A class which can copy one or several files.
 * <p/>
 * Valid parameter combination
 * <table border="2" cellpadding="2">
 * <tr><td>Source         </td><td>Destination                   </td><td>Outcome      </td></tr>
 * <tr><td>src/x.cfg      </td><td>dest                          </td><td>dest/x.cfg   </td></tr>
 * <tr><td>src/xml/x-b.cfg</td><td>dest/y.cfg                    </td><td>dest/y.cfg   </td></tr>
 * <tr><td>src            </td><td>dest\ (ends with separator)   </td><td>dest/* </td></tr>
 * <tr><td>src\*          </td><td>dest                          </td><td>dest/*       </td></tr>
 * <tr><td>src\x.c?g      </td><td>dest                          </td><td>dest/x.c?g   </td></tr>
 * <tr><td>src\x?.cfg     </td><td>dest                          </td><td>dest/x?.cfg  </td></tr>
 * <tr><td>src\//**              </td><td>dest\                         </td><td>dest/**</td></tr>
 * </table>
 */
public class FileCopier {
    private final FileSystem fileSystem;
    private final FileCreator fileCreator;

    /**
     * Both collaborators are injected once and passed on to every copy.
     */
    @Inject
    public FileCopier(FileSystem fileSystem, FileCreator fileCreator) {
        this.fileSystem = fileSystem;
        this.fileCreator = fileCreator;
    }

    /**
     * copy(src, dest)
     *
     * @param sourcePath      - source path
     * @param destinationPath - destination path
     */
    public void copy(String sourcePath, String destinationPath) throws IOException {
        // Each call builds a new method object that resolves source and destination afresh. This
        // instance keeps no state between copies, and a bad path throws before any file is
        // touched.
        FileCopierMethodObject fileCopierMethodObject = new FileCopierMethodObject(sourcePath, destinationPath, fileSystem, fileCreator);
        fileCopierMethodObject.copy();
    }
}
