package net.quaritor.comm.asyncfile;

import net.quaritor.comm.CommFileBlockMsg;

public interface AsyncFileStorage {

  /**
   * Add received data block to the storage
   *
   * @param msg - received block message
   * @throws AsyncFileStorageException - error when Write data Block
   */
  void add(CommFileBlockMsg msg) throws AsyncFileStorageException;

  /**
   * In the default implementation, interrupts and forgets every transfer in progress.
   */
  void clear();

}
