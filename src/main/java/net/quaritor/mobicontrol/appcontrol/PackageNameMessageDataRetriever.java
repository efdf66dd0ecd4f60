package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * A package-changed broadcast names the package whose components changed; that package is the change.
 */
public class PackageNameMessageDataRetriever implements MessageDataRetriever {
    static final String PACKAGE_NAME = "package_name";

    @Override
    public String[] getChangedComponents(final Message message) {
        final String packageName = message.getExtraData() == null ? null : message.getExtraData().getString(PACKAGE_NAME);
        return StringUtils.isEmpty(packageName) ? null : new String[]{packageName};
    }
}
