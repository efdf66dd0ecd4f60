package net.quaritor.remotecontrol;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.Holder;

public interface PocketComm {
    // message flags bitmask
    int PKK_POCKET_DEBUG = 0x0002;    // log events
    int PKK_COMPRESS_OFF = 0x0010;    // never compress outgoing data
    int PKK_WARM_RESET = 0x0020;    // enable "warm reset" startup mode
    int PKK_FAST_CONN = 0x0020;    // enable fast connection mode
    int PKK_8BPP_REDUCTION = 0x0400;    // 8-bit depth color reduction
    int PKK_4BPP_REDUCTION = 0x0200;    // 4-bit depth color reduction
    int PKK_2BPP_REDUCTION = 0x0100;    // 2-bit depth color reduction
    int PKK_16BPP_REDUCTION = 0x0800;   // 16-bit depth color reduction
    int PKK_AVOID_SUSPEND = 0x0080;    // avoid suspend
    int PKK_LOGIN_REQUIRED = 0x0040;    // login required
    int PKK_FORCE_RC = 0x0100;    // force remote control
    int PKK_SLOW_CONN = 0x0040;    // slow connection

    // Compression level settings
    int MC_COMPRESS_DEF = 1;
    int MC_COMPRESS_MIN = 1;

    // connection types
    int CONNECTION_TYPE_USB = 0x00;
    int CONNECTION_TYPE_BLUETOOTH = 0x01;
    int CONNECTION_TYPE_WIFI = 0x02;

    void initFlags(int connFlags, int usbConnType, int connFlags1);

    void setDecryptionCode(int keyCode);

    void setEncryptionCode(int keyCode);

    void setCompressionLevel(int compressLevel);

    void setFastConnection(boolean fastConn);

    PocketCommMsg waitForCommand() throws IOException;

    int getCommand();

    SotiDataBuffer getPayload();

    void sendMessage(PocketCommMsg msg) throws IOException;

    void sendCommand(int cmd) throws IOException;

    void sendCommand(int cmd, SotiDataBuffer payload) throws IOException;

    void sendResponse(int cmd) throws IOException;

    void sendResponse(int cmd, SotiDataBuffer payload) throws IOException;

    void sendResponse(SotiDataBuffer payload) throws IOException;

    void sendScreenMessage(byte[] buf, int pos, int compressLevel) throws IOException;

    void terminate();

    boolean avoidSuspend();

    boolean forceRC();

    boolean isDebugLoggingOn();

    int getConnFlags();

    int getCompressionLevel();

    int getConnectionType();

    int getEncryptionCode();

    int getDecryptionCode();

    Holder<PocketCommMsg> getMsgHolder();

}
