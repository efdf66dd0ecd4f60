/*
 * Static helpers that read a directory into a FolderInfo tree and delete files or folders.
 * getFolderInfo builds the tree by joining each path with its entry names. The delete helpers then
 * walk that tree, and the mask filter turns a wildcard pattern into a regular expression. Paths
 * given to getFolderInfo must end with a separator, because entry names are appended to them
 * directly.
 */
package net.quaritor;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import net.quaritor.comm.FileInfo;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.FileUtils;

public final class SotiFileSystem {
  private SotiFileSystem() {}

  private static FileConnection connectFile(String path) {
    return new FileConnection(path);
  }

  public static void deleteEmptyFolder(String path, SettingsStorage storage) throws IOException {
    FolderInfo folderInfo = getFolderInfo(FileUtils.addTrailingPathSeparator(path), true, storage);
    // Only direct files block deletion. Deleting a subfolder that still has entries fails, and
    // that failure is reported as an IOException.
    if (!folderInfo.getFiles().isEmpty()) {
      throw new IOException("Folder is not empty");
    }
    // File.delete only removes empty directories, so a subfolder that still has entries fails
    // here.
    for (FolderInfo info : folderInfo.getFolders()) {
      String fullFolderName = info.getFullFolderName();
      if (!new File(fullFolderName).delete()) {
        throw new IOException("Folder is not empty");
      }
    }
    File folder = new File(path);
    // A folder that is already gone when delete fails still counts as success.
    if (!folder.delete() && folder.exists()) {
      throw new IOException("Folder is not empty");
    }
  }

  public static void deleteFileOrFolder(File file) {
    FileUtils.deleteFileOrFolder(file);
  }

  public static void deleteFilesByMask(String mask, SettingsStorage storage) throws IOException {
    File parentFile = new File(mask).getParentFile();
    // A mask with no directory part, such as "*.txt", has no parent, and then nothing is deleted.
    if (parentFile != null) {
      getFolderInfo(FileUtils.addTrailingPathSeparator(parentFile.getAbsolutePath()), true, storage)
          .deleteFilesInFolder(mask);
    }
  }

  /**
   * Reading path "/data/" with a subfolder "logs" and recursive set descends into "/data/logs/".
   * Without recursion the subfolder is added empty. A path that is missing or not a directory
   * gives an empty FolderInfo.
   */
  public static FolderInfo getFolderInfo(String path, boolean recursive, SettingsStorage storage) throws IOException {
    FolderInfo info = new FolderInfo(path);
    FileConnection connection = connectFile(path);
    if (connection.exists() && connection.isDirectory()) {
      for (String name : connection.list()) {
        String entryPath = path + name;
        if (FileUtils.isDirectory(entryPath)) {
          info.add(recursive ? getFolderInfo(path + FileUtils.addTrailingPathSeparator(name), recursive, storage)
              : new FolderInfo(path + FileUtils.addTrailingPathSeparator(name)));
          continue;
        }
        info.add(FileInfo.getFileInfo(entryPath, storage));
      }
    }
    return info;
  }

  public static void deleteFile(String path) {
    File file = new File(path);
    if (file.exists()) {
      file.delete();
    }
  }

  public static class FilenameFilterImpl implements FilenameFilter {
    private final String mask;

    // Converts a wildcard mask into a regular expression.
    public FilenameFilterImpl(String mask) {
      // "*.log" becomes ".*\.log": each dot is escaped first, then each star becomes ".*".
      this.mask = mask.replace(".", "\\.").replace("*", ".*");
    }

    @Override
    public boolean accept(File dir, String name) {
      // String.matches needs the whole name to match, and dir is not used.
      return name.matches(getMask());
    }

    protected String getMask() {
      return mask;
    }
  }
}
