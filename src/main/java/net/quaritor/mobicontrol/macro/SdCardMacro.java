package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * %sdcard%: the external storage directory, as the environment resolves its %sdcard% variable.
 */
class SdCardMacro extends MacroItem {
    private final Environment environment;

    @Inject
    /*package*/ SdCardMacro(final Environment environment) {
        super("sdcard");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getExternalStorageDirectory();
    }
}
