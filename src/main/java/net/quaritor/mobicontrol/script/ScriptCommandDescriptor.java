package net.quaritor.mobicontrol.script;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Structure representing a single command in the agent's script.
 * It provides information about the command name and its arguments (optional).
 * 
 */
public final class ScriptCommandDescriptor {

    /**
     * Kept by reference, not copied. setValue writes through, so the list must be mutable and
     * non-empty.
     */
    private final List<String> commandLine;

    /**
     * Create the command. Arguments are optional. The first constructor argument is the command name followed by optional parameters.
     * 
     * @param commandLine
     *            the fully specified command
     */
    public ScriptCommandDescriptor(List<String> commandLine) {
        Assert.notNull(commandLine);
        Assert.isTrue(!commandLine.isEmpty(), "command line should have at least one element");
		this.commandLine = commandLine;
    }

    /**
     * Get the name of the command, which is the first element of the command line.
     * 
     * @return the name of the command in lower case
     */
    public String getName() {
        // The command map is looked up with this lowercased form.
        return commandLine.get(0).toLowerCase(Locale.ROOT);
    }

    public int getSize() {
        return commandLine.size();
    }

    public String getValue(int index) {
        return commandLine.get(index);
    }

    public void setValue(int index, String value) {
        commandLine.set(index, value);
    }

    /**
     * Index 0 is the name. ["lock", "now"] gives ["now"], and a name-only command gives an empty
     * array.
     */
    public String[] getArguments() {
        List<String> arguments = commandLine.subList(1, commandLine.size());
        return arguments.toArray(new String[arguments.size()]);
    }

    public boolean hasArguments() {
        return commandLine.size() > 1;
    }

    public String[] getFullCommand() {
        return commandLine.toArray(new String[commandLine.size()]);
    }

    @Override
    public String toString() {
        // Includes all arguments, e.g. "lock [now]". For this reason the executor logs only the
        // name for ExcludeFromLogs commands.
        return getName() + " " + Arrays.toString(getArguments());
    }
}
