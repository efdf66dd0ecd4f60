/*
 * Named sets of POSIX mode bits; getPermission returns the combined int, e.g. RWXU_RWXG_RXO is
 * 0700|0070|0004|0001 = octal 0775, decimal 509.
 */
package net.quaritor.mobicontrol.util;

public enum FileRight {
    RWXU_RWXG_RWXO(Right.S_IRWXU | Right.S_IRWXG | Right.S_IRWXO),

    RWXU_RWXG_XO(Right.S_IRWXU | Right.S_IRWXG | Right.S_IXOTH | Right.S_IXGRP),

    RWU_RWG_RWO(Right.S_IRUSR | Right.S_IWUSR | Right.S_IRGRP | Right.S_IWGRP | Right.S_IROTH | Right.S_IWOTH),

    RWU_RWG_RO(Right.S_IRUSR | Right.S_IWUSR | Right.S_IRGRP | Right.S_IWGRP | Right.S_IROTH),

    RWU_RWG(Right.S_IRUSR | Right.S_IWUSR | Right.S_IRGRP | Right.S_IWGRP),

    RWXU_RWXG_RXO( Right.S_IRWXU | Right.S_IRWXG | Right.S_IROTH | Right.S_IXOTH | Right.S_IRGRP | Right.S_IXGRP),

    /**
     * Owner rwx, group r-x, others --x: octal 0751.
     */
    RWXU_RXG_XO( Right.S_IRWXU | Right.S_IXOTH | Right.S_IRGRP | Right.S_IXGRP),

    /**
     * Octal 0600, decimal 384.
     */
    RWU(Right.S_IRUSR | Right.S_IWUSR);

    /**
     * Each value matches the octal in its trailing comment: 56 << 3 is 448, which is octal 0700,
     * and 1 << 8 is 256, octal 0400.
     */
    private static final class Right {
        final static int S_IRWXU = 56 << 3; // 0000700
        final static int S_IRUSR = 1 << 8; // 0000400 read by owner
        final static int S_IWUSR = 1 << 7; // 0000200 write by owner
        final static int S_IXUSR = 1 << 6; // 0000100 execute/search by owner
        final static int S_IRWXG = 7 << 3; // 0000070
        final static int S_IRGRP = 1 << 5; // 0000040 read by group
        final static int S_IWGRP = 1 << 4; // 0000020 write by group
        final static int S_IXGRP = 1 << 3; // 0000010 execute/search by group
        final static int S_IRWXO = 7; // 0000007
        final static int S_IROTH = 1 << 2; // 0000004 read by others
        final static int S_IWOTH = 1 << 1; // 0000002 write by others
        final static int S_IXOTH = 1; // 0000001 execute/search by others
    }

    /**
     * Holds the OR-ed bits as a plain int.
     */
    private int octal;

    private FileRight(int octal) {
        this.octal = octal;
    }

    public int getPermission() {
        return this.octal;
    }

    @Override
    public String toString() {
        return name();
    }
}
