/*
 * Package actions, each paired with a one-character command code.
 */
package net.quaritor.mobicontrol.packager;

public enum PackageAction {

    PENDING_INSTALL("I"),
    DOWNLOADED("D"),
    PENDING_UNINSTALL("U"),
    NO_ACTION("*");

    private final String command;

    PackageAction(final String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    /**
     * Matches codes exactly and case-sensitively. Unknown codes and null both return NO_ACTION, as
     * does "*".
     */
    public static PackageAction fromCommandString(final String commandString) {
        for (PackageAction packageAction : PackageAction.values()) {
            if (packageAction.command.equals(commandString)) {
                return packageAction;
            }
        }
        return NO_ACTION;
    }
}
