/*
 * Holds an in-memory tree of one directory path, its files as FileInfo entries and its subfolders
 * as nested FolderInfo objects. The tree is filled by callers through the two add methods and is
 * not read from disk here. Apart from reporting, it can delete every listed file whose path
 * matches a wildcard mask, across all levels. Equality and hash use the path and both child lists.
 */
package net.quaritor;

import com.google.common.base.Objects;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.FileInfo;

public class FolderInfo {
  private final List<FileInfo> files = new ArrayList<>();
  private final List<FolderInfo> folders = new ArrayList<>();
  private final String folderName;

  public FolderInfo(String folderName) {
    this.folderName = folderName;
  }

  /**
   * File drops a trailing separator, so "/data/logs/" gives "logs".
   */
  public String getFolderName() {
    return new File(folderName).getName();
  }

  public String getFullFolderName() {
    return folderName;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("FolderInfo:");
    builder.append(getFolderName());
    if (!folders.isEmpty()) {
      builder.append(", folders:");
      for (FolderInfo info : folders) {
        // Subfolders are printed by their full path, not by the short name used for this folder
        // above.
        builder.append(info.folderName);
        builder.append(',');
      }
    }
    if (!files.isEmpty()) {
      builder.append(", files:");
      for (FileInfo info : files) {
        builder.append(info.getFileName());
        builder.append(',');
      }
    }
    return builder.toString();
  }

  public void add(FolderInfo folder) {
    folders.add(folder);
  }

  public void add(FileInfo fileInfo) {
    files.add(fileInfo);
  }

  /**
   * Returns the live list, so changes a caller makes alter this folder and its equality.
   */
  public List<FileInfo> getFiles() {
    return files;
  }

  public List<FolderInfo> getFolders() {
    return folders;
  }

  public void clear() {
    files.clear();
    folders.clear();
  }

  public int getEntryCount() {
    return files.size() + folders.size();
  }

  // Deletes files matching the wildcard mask in this folder and all subfolders.
  public void deleteFilesInFolder(String mask) {
    SotiFileSystem.FilenameFilterImpl filter = new SotiFileSystem.FilenameFilterImpl(mask);
    List<FileInfo> files = getFiles();
    File parentFile = new File(mask).getParentFile();
    for (FileInfo info : files) {
      String fileNameAndPath = info.getFileNameAndPath();
      if (filter.accept(parentFile, fileNameAndPath)) {
        // The result of delete is ignored, so a file that cannot be deleted is skipped without
        // notice.
        new File(fileNameAndPath).delete();
      }
    }
    for (FolderInfo info : folders) {
      info.deleteFilesInFolder(mask);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o != null && getClass() == o.getClass()) {
      FolderInfo info = (FolderInfo) o;
      // List equality depends on order, so the same entries added in a different order are not
      // equal.
      if (folderName.equals(info.folderName) && files.equals(info.files) && folders.equals(info.folders)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(folderName, files, folders);
  }
}
