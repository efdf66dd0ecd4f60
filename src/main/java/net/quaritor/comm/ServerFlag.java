package net.quaritor.comm;

import java.util.EnumSet;
import java.util.Set;

/**
 * Server flags which are send in the message.
 */
public enum ServerFlag {
    FLAGS_GET_WFD( 0x00000001 ), //Get remote "working folder" folder name (dependent on users platform)
    FLAGS_GET_FREEDISK( 0x00000002 ), //Get information about available disk space.
    FLAGS_FILE_LENGTH_64_BITS( 0x00000004 ),
    FLAGS_COPY_FOR_SEND( 0x00000010 ), ///< Function is called to send a file to device.
    FLAGS_WFD_FOR_RECV( 0x00000020 ), ///< File will be copied to the WFD of agent.
    FLAGS_SET_WFD( 0x00000100 ), //Set remote "working folder" folder to specified path.
    /**
     * The extra leading zero does not change the value; this is 0x200, one bit like the others.
     */
    FLAG_CREATE_FOLDER( 0x000000200 ), ///<use only for command 5
    FLAG_CREATE_FILE( 0x00000400 ),  ///<use only for command 5
    FLAG_DELETE_FILE( 0x00000800 ),  ///<use only for command 5
    FLAGS_IS_PACKAGE (0x00001000), ///< Is file an android package that can be installed.
    /** Indicate that a file has modified in Agent side. */
    FLAGS_FILE_MODIFIED (0x00002000),
    FLAGS_IS_TEMP_FILE (0x00004000), ///< Indicate that file should be deleted after finishing work.
    FLAG_GET_FILE (0x00008000); // copy to server by request from server

    private final int flag;

    ServerFlag(final int flag) {
        this.flag = flag;
    }

    public int getValue() {
        return flag;
    }

    /**
     * Each flag is one bit, and bits with no matching flag (e.g. 0x8, 0x80) are dropped. 0 gives
     * an empty set; 0x0103 gives GET_WFD, GET_FREEDISK and SET_WFD.
     */
    public static Set<ServerFlag> fromInteger(final int flags) {
        Set<ServerFlag> result = EnumSet.noneOf(ServerFlag.class);

        for (ServerFlag serverFlag : ServerFlag.values()) {
            if ((serverFlag.getValue() & flags) != 0) {
                result.add(serverFlag);
            }
        }

        return result;
    }

    /**
     * Bitwise OR, so an empty iterable gives 0 and repeated flags change nothing.
     */
    public static int toInt(final Iterable<ServerFlag> flags) {
        int result = 0;

        for (ServerFlag serverFlag : flags) {
            result = result | serverFlag.getValue();
        }

        return result;
    }
}
