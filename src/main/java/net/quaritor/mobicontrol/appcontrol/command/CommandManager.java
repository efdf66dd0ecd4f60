/*
 * Keeps a pause flag and a saved argument list for each command name in SettingsStorage, one
 * section per command, named by getSection. While a command is paused, callers save its arguments
 * with storeArguments. resume reads the arguments back, deletes the whole section and replays them
 * as an install command on a new thread, using a LegacyScriptExecutor obtained from the provider.
 * Both the stored values and the section layout are shared with any other CommandManager user of
 * the same storage.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.script.LegacyScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptCommandDescriptor;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

@Singleton
public class CommandManager {

    private static final String SECTION = "CommandManager-%s";

    private static final String PAUSE_KEY = "paused";
    private static final String SIZE_KEY = "size";
    private static final String ARGUMENT_KEY = "argument-%d";

    private final Provider<LegacyScriptExecutor> commandExecutorProvider;
    private final SettingsStorage storage;

    @Inject
    public CommandManager(Provider<LegacyScriptExecutor> commandExecutorProvider,
                          SettingsStorage storage){
        this.commandExecutorProvider = commandExecutorProvider;
        this.storage = storage;
    }

    private static String getSection(String key){
        return String.format(SECTION, key);
    }

    /**
     * Only sets the flag; no arguments are stored until storeArguments is called.
     */
    public void pause(String command){
        StorageKey key = StorageKey.forSectionAndKey(getSection(command), PAUSE_KEY);
        storage.setValue(key, StorageValue.fromBoolean(true));
    }

    /**
     * Does nothing unless the command is paused. The arguments must be read before clean, because
     * clean deletes them together with the pause flag. Clearing the flag first also means the
     * replayed install is carried out, not stored again.
     */
    public void resume(String command){
        if(isPaused(command)){
            final String args[] = getInstallArguments(command);
            clean(command);
            // run installation in a separate thread
            new Thread(){
                @Override
                public void run() {
                    // convert always prepends InstallCommand.NAME, so the replay runs as "install"
                    // whatever command name was passed in.
                    commandExecutorProvider.get().execute(convert(args));
                }
            }.start();
        }
    }

    public boolean isPaused(String command){
        StorageKey key = StorageKey.forSectionAndKey(getSection(command), PAUSE_KEY);
        // A missing or non-boolean value counts as not paused.
        Optional<Boolean> result =  storage.getValue(key).getBoolean();
        return result.isPresent() && result.get();
    }

    /**
     * Each call overwrites the size. Storing 3 arguments and then 2 leaves a stale third entry,
     * but the size of 2 limits what is read back.
     */
    public void storeArguments(String command, String... install){
        StorageKey key = StorageKey.forSectionAndKey(getSection(command), SIZE_KEY);
        storage.setValue(key, StorageValue.fromInt(install.length));

        for(int i = 0; i < install.length; i++){
            // The key is built the same way here and in getInstallArguments, so index i is written
            // and read under the same key.
            key = StorageKey.forSectionAndKey(getSection(command), ARGUMENT_KEY + i);
            storage.setValue(key, StorageValue.fromString(install[i]));
        }
    }

    public void clean(String command){
        storage.deleteSection(getSection(command));
    }

    /**
     * Builds a single descriptor whose first element is the command name, followed by the saved
     * arguments in order.
     */
    private static List<ScriptCommandDescriptor> convert(String... install){
        List<String> newInstallArgs = new ArrayList<String>(1 + install.length);
        newInstallArgs.add(InstallCommand.NAME);
        for(String arg: install){
            newInstallArgs.add(arg);
        }
        return Arrays.asList(new ScriptCommandDescriptor(newInstallArgs));
    }

    private String[] getInstallArguments(String section){
        StorageKey key = StorageKey.forSectionAndKey(getSection(section), SIZE_KEY);
        Optional<Integer> result = storage.getValue(key).getInteger();
        // A missing size gives 0 and an empty array, so resume then replays a bare "install".
        int count = result.isPresent() ? result.get() : 0;

        String[] args = new String[count];
        for(int i = 0; i < count; i++){
            key = StorageKey.forSectionAndKey(getSection(section), ARGUMENT_KEY + i);
            // Every index below size is expected to hold a string. Guava's Optional.get throws
            // IllegalStateException if one is absent.
            args[i] = storage.getValue(key).getString().get();
        }

        return args;
    }

}
