/*
 * Wraps the cause of a failed file-block store together with an integer error code, which
 * getDSError returns.
 */
package net.quaritor.comm.asyncfile;

public class AsyncFileStorageException extends Exception {
  private final int errorCode;

  public AsyncFileStorageException(Throwable e, int errorCode) {
    super(e);
    this.errorCode = errorCode;
  }

  public int getDSError() {
    return errorCode;
  }
}
