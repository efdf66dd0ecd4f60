/*
 * Wraps a java.io.File built from a path string and forwards file queries and changes to it. A few
 * methods add their own behavior: listings become lists that are never null, the write mode is
 * chosen by an int, truncation logs its failure instead of throwing, and the size is returned as
 * an int.
 */
package net.quaritor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileConnection {
  private static final String[] EMPTY_STRING_LIST = new String[0];
  private static final File[] EMPTY_FILE_LIST = new File[0];
  private static final Logger LOGGER = LoggerFactory.getLogger(FileConnection.class);
  private final File file;

  public FileConnection(String fileName) {
    Assert.notNull(fileName, "fileName parameter can't be null.");
    file = new File(fileName);
  }

  /**
   * A path with no parent makes getParent return null, so the asserting constructor then rejects
   * it.
   */
  public FileConnection getParentFile() {
    return new FileConnection(file.getParent());
  }

  public boolean canWrite() {
    return file.canWrite();
  }

  public boolean canRead() {
    return file.canRead();
  }

  public boolean isHidden() {
    return file.isHidden();
  }

  public boolean isDirectory() {
    return file.isDirectory();
  }

  // Only making the file read-only is supported.
  public void setWritable(boolean writable) {
    if (!writable) {
      file.setReadOnly();
    }
  }

  public String getName() {
    return file.getName();
  }

  public String getPath() {
    return file.getPath();
  }

  public long lastModified() {
    return file.lastModified();
  }

  public int fileSize() {
    return (int) file.length();
  }

  /**
   * File.list returns null for a non-directory or on an I/O error; both come back as an empty
   * list. Arrays.asList gives a fixed-size list, so add and remove throw.
   */
  public List<String> list() {
    String[] names = file.list();
    return Arrays.asList(names == null ? EMPTY_STRING_LIST : names);
  }

  public List<File> listFiles() {
    File[] files = file.listFiles();
    return Arrays.asList(files == null ? EMPTY_FILE_LIST : files);
  }

  public boolean create() throws IOException {
    return file.createNewFile();
  }

  // Mode 0 overwrites the file, any other mode appends to it.
  public OutputStream openOutputStream(int mode) throws IOException {
    if (mode == 0) {
      return new FileOutputStream(file);
    }
    return new FileOutputStream(file, true);
  }

  public boolean delete() {
    return file.delete();
  }

  /**
   * Opening in append mode keeps the existing content, unlike mode 0 of openOutputStream.
   * FileChannel.truncate only shortens, so a size at or above the current length leaves the file
   * unchanged. An IOException is logged and not passed on.
   */
  public void truncate(int size) {
    try (FileOutputStream stream = new FileOutputStream(file, true);
        FileChannel channel = stream.getChannel()) {
      channel.truncate(size);
    } catch (IOException e) {
      LOGGER.error("truncate failed", e);
    }
  }

  /**
   * The boolean from mkdir is ignored, and no parent directories are created.
   */
  public void mkdir() {
    file.mkdir();
  }

  public boolean exists() {
    return file.exists();
  }
}
