/*
 * Integer constants in two groups, error and status codes in ErrorCode and message box flags and
 * results in UI, plus a maximum path length.
 */
package net.quaritor;

public final class Win32 {
  private Win32() {}

  public static final class ErrorCode {
    private ErrorCode() {}

    public static final int ERROR_SUCCESS = 0;

    public static final int ERROR_FILE_NOT_FOUND = 2;

    public static final int ERROR_PATH_NOT_FOUND = 3;

    public static final int ERROR_ACCESS_DENIED = 5;

    public static final int ERROR_INVALID_ACCESS = 12;

    public static final int ERROR_INVALID_DATA = 13;

    public static final int ERROR_INVALID_PARAMETER = 87;

    public static final int ERROR_DISK_FULL = 112;

    public static final int ERROR_NO_MORE_FILES = 18;

    public static final int ERROR_DIRECTORY = 267;

    public static final int ERROR_HANDLE_EOF = 38;

    public static final int ERROR_CANCELLED = 1223;

    public static final int ERROR_FILE_EXISTS = 80;

    public static final int ERROR_INVALID_NAME = 123;

    public static final int ERROR_BAD_PATHNAME = 161;

    public static final int ERROR_ALREADY_EXISTS = 183;

    public static final int ERROR_BAD_COMMAND = 22;

    public static final int ERROR_BAD_LENGTH = 24;

    public static final int ERROR_DIR_NOT_EMPTY = 145;

    public static final int ERROR_HANDLE_DISK_FULL = 39;

    public static final int ERROR_NOT_SUPPORTED = 50;

    /**
     * Has the same value as ERROR_SUCCESS, so the two cannot be told apart.
     */
    public static final int S_OK = 0;

    public static final int ERROR_SHARING_VIOLATION = 32;

    public static final int ERROR_DIR_EMPTY = 150;

    public static final int WAIT_TIMEOUT = 258;

    /**
     * Negative because the high bit of the 32-bit code is set and Java int is signed.
     */
    public static final int E_FAIL = -2147467259;

    public static final int ERROR_UNKNOWN = -1;
  }

  public static final class UI {
    private UI() {}

    public static final int MB_OK = 0;

    public static final int MB_OKCANCEL = 1;

    public static final int MB_ABORTRETRYIGNORE = 2;

    public static final int MB_YESNOCANCEL = 3;

    public static final int MB_YESNO = 4;

    public static final int MB_RETRYCANCEL = 5;

    /**
     * Covers the low four bits that hold the button choice 0 to 5; for MB_YESNO | MB_ICONQUESTION
     * = 36, 36 & 15 = 4.
     */
    public static final int MB_TYPEMASK = 15;

    public static final int MB_ICONHAND = 16;

    public static final int MB_ICONQUESTION = 32;

    public static final int MB_ICONEXCLAMATION = 48;

    public static final int MB_ICONASTERISK = 64;

    public static final int MB_DEFBUTTON1 = 0;

    public static final int MB_DEFBUTTON2 = 256;

    public static final int MB_DEFBUTTON3 = 512;

    /**
     * Covers the bits of the default button values 0, 256 and 512.
     */
    public static final int MB_DEFMASK = 3840;

    public static final int MB_MISCMASK = 49152;

    /**
     * MB_ICONSTOP and MB_ICONERROR below share the value 16 with MB_ICONHAND.
     */
    public static final int MB_ICONSTOP = 16;

    public static final int MB_ICONERROR = 16;

    /**
     * Same value as MB_ICONASTERISK.
     */
    public static final int MB_ICONINFORMATION = 64;

    /**
     * Covers bits 4 to 7 where the icon values 16 to 64 lie; 36 & 240 = 32 picks out
     * MB_ICONQUESTION.
     */
    public static final int MB_ICONMASK = 240;

    public static final int MB_SETFOREGROUND = 65536;

    public static final int MB_TOPMOST = 262144;

    /**
     * The ID constants from here on are results that say which button closed the box, not flags to
     * combine.
     */
    public static final int IDOK = 1;

    public static final int IDCANCEL = 2;

    public static final int IDABORT = 3;

    public static final int IDRETRY = 4;

    public static final int IDIGNORE = 5;

    public static final int IDYES = 6;

    public static final int IDNO = 7;

    public static final int IDTIMEOUT = 32000;
  }

  /**
   * Maximum path length in characters.
   */
  public static final int MAX_PATH = 260;
}
