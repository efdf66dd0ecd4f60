package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.NeverBlockListManager;

/**
 * The default profile goes to the hard (device policy) blacklist; the packages that may never be hard blocked go to a
 * profile of the polling blacklist, which only sends them home when they come to the front.
 */
public class DefaultManualBlacklistCommandHandler extends ManualBlacklistCommandHandler {
    static final String NAME_FOR_NEVER_BLOCK_LIST = NAME_FOR_DEFAULT + "_nbl";

    private final ManualBlacklistProcessor pollingManualBlacklistProcessor;

    @Inject
    DefaultManualBlacklistCommandHandler(final ManualBlacklistProcessor defaultManualBlacklistProcessor,
                                         @Polling final ManualBlacklistProcessor pollingManualBlacklistProcessor,
                                         final NeverBlockListManager neverBlockListManager) {
        super(defaultManualBlacklistProcessor, neverBlockListManager);
        this.pollingManualBlacklistProcessor = pollingManualBlacklistProcessor;
    }

    @Override
    ManualBlacklistProcessor getNeverBlockListManualBlacklistProcessor() {
        return pollingManualBlacklistProcessor;
    }

    /**
     * Marked for polling, so the polling processor loads it again from storage.
     */
    @Override
    BlackListProfile getNeverBlockListProfile() {
        final BlackListProfile profile = pollingManualBlacklistProcessor.getProfile(NAME_FOR_NEVER_BLOCK_LIST);
        profile.setForcePolling(true);
        return profile;
    }
}
