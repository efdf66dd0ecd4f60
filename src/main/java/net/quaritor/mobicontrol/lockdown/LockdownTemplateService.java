/*
 * Caches the general and speed lockdown profiles read from LockdownStorage, and the kiosk menu
 * HTML built for each, keyed by profile id. Profiles load lazily: when the general profile is
 * first asked for, or when the speed profile's presence disagrees with storage's speed-lockdown
 * flag. A load replaces both profiles, clears the page map and rebuilds pages through
 * MenuMarkupBuilder. getCurrentProfile chooses between the two cached profiles using storage's
 * current profile id, and the HTML and URL getters serve that profile. Shared state is guarded by
 * synchronized methods on the instance, and the macro checks delegate to the markup builder.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quaritor.mobicontrol.customdata.CustomData;
import net.quaritor.mobicontrol.lockdown.logging.MenuHtmlLogger;
import net.quaritor.mobicontrol.lockdown.speed.LockdownSpeedProfile;
import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;
import net.quaritor.mobicontrol.lockdown.template.MenuMarkupBuilder;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.notification.NotificationHelper;
import net.quaritor.mobicontrol.util.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Subscriber
public class LockdownTemplateService implements LockdownProfileManager {
    private static final String LOG_METHOD_BEGIN = "begin";
    
    private static final Logger LOGGER = LoggerFactory.getLogger(LockdownTemplateService.class);
    /**
     * Profile id to rendered menu HTML. It is filled only by buildKioskMenuPages and cleared on
     * each full load; a missing id makes getKioskMenuHtml serve a fallback page.
     */
    private final Map<Integer, String> kioskMenuPages = new HashMap<>();
    private final LockdownStorage lockdownStorage;
    private final MenuMarkupBuilder menuMarkupBuilder;
    private final MenuHtmlLogger menuHtmlLogger;
    
    /**
     * Null until a load succeeds, and it stays null while storage has no kiosk section.
     */
    private LockdownGeneralProfile genericProfile;
    /**
     * Stays null when speed lockdown is disabled or its profile fails to parse.
     */
    private LockdownSpeedProfile speedProfile;

    @Inject
    public LockdownTemplateService(LockdownStorage lockdownStorage, MenuMarkupBuilder menuMarkupBuilder, MenuHtmlLogger menuHtmlLogger) {
        this.lockdownStorage = lockdownStorage;
        this.menuMarkupBuilder = menuMarkupBuilder;
        this.menuHtmlLogger = menuHtmlLogger;
    }
    
    public synchronized LockdownGeneralProfile getLockdownGeneralProfile() {
        LOGGER.debug(LOG_METHOD_BEGIN);
        // If the kiosk section is missing, the load returns early, so the profile stays null and
        // each call tries again and returns null.
        if (genericProfile == null) {
            loadLockdownProfiles();
        }
        
        return this.genericProfile;
    }
    
    public boolean isNetworkMacroExistsInTemplate() {
        return menuMarkupBuilder.isNetworkMacroExists();
    }
    
    public boolean isDeviceMacroExistsInTemplate() {
        return menuMarkupBuilder.isDeviceMacroExists();
    }
    
    public boolean isDeviceLocationMacroExistsInTemplate() {
        return menuMarkupBuilder.isDeviceLocationMacroExists();
    }
    
    public boolean isSimStateMacroExistsInTemplate() {
        return menuMarkupBuilder.isSimStateMacroExists();
    }
    
    /**
     * True as soon as any changed entry's name, lowercased with Locale.ENGLISH so the result does
     * not depend on the device locale, is among the template's custom data keys. first() stops at
     * the first match, and an empty list gives false.
     */
    public boolean isChangedCustomDataExistsInTemplate(final List<CustomData> changedCustomData) {
        final List<String> templateVariablesContainingCustomData = menuMarkupBuilder.getCustomDataKeys();
        final boolean isChangesFound = FluentIterable.from(changedCustomData)
                .filter(new Predicate<CustomData>() {
                    @Override
                    public boolean apply(CustomData customData) {
                        return templateVariablesContainingCustomData.contains(customData.getName().toLowerCase(Locale.ENGLISH));
                    }
                }).first().isPresent();
        return isChangesFound;
    }
    
    public boolean isNotificationItemInTemplate() {
        LockdownProfile profile = getCurrentProfile();
        // No current profile means there are no menu items to check.
        if (profile == null) {
            return false;
        }
        for (LockdownMenuItem item : profile.getMenuItemsList()) {
            if (NotificationHelper.isViewNotificationsUri(item.getUri())) {
                return true;
            }
        }
        return false;
    }

    public synchronized LockdownSpeedProfile getLockdownSpeedProfile() {
        LOGGER.debug(LOG_METHOD_BEGIN);
        // Reloads whenever presence and flag differ. A null profile with the flag on loads it; a
        // cached profile with the flag off drops it. If parsing keeps failing, the profile stays
        // null with the flag on, so every call reloads again.
        if (this.speedProfile != null != this.lockdownStorage.isSpeedLockdownEnabled()) {
            loadLockdownProfiles();
        }

        return this.speedProfile;
    }
    
    @Override
	public LockdownProfile getCurrentProfile() {
		LOGGER.debug(LOG_METHOD_BEGIN);
		int currentProfileId = lockdownStorage.getCurrentProfileId();
		LOGGER.debug("getting profile {}", currentProfileId);
		// Id 2 selects the general profile. Any other id selects the speed profile, which may be
		// null.
		return currentProfileId == 2 ? getLockdownGeneralProfile() : getLockdownSpeedProfile();
	}

    public synchronized String getKioskMenuHtml(LockdownProfile profile) {
        LOGGER.debug("getProfile {}", profile.getId());

        String kioskMenuHtml = this.kioskMenuPages.get(profile.getId());

        if (kioskMenuHtml == null) {
            LOGGER.error("Error in downloading the kioskMenuPages for profile [{}]", profile.getId());
            kioskMenuHtml = "<html><center><p>LockDown screen is not configured</p></html></center>";
        }

        menuHtmlLogger.optionallyLogMenuHtml("serving the following HTML to a client", kioskMenuHtml);

        return kioskMenuHtml;
    }
    
    public synchronized String getKioskPageUrl() {
        LockdownProfile profile = getCurrentProfile();
		// An empty string stands for no URL when no profile is available.
		return profile != null ? profile.getKioskPageUrl() : "";
    }
    
    public synchronized String getKioskHtmlPage() {
        LockdownProfile profile = getCurrentProfile();
		return profile != null ? getKioskMenuHtml(profile) : "<html><center><p>LockDown screen is not configured</p></html></center>";
    }
    
    @Override
    public void setCurrentProfile(LockdownProfile profile) {
        lockdownStorage.setCurrentProfile(profile);
    }

    /**
     * The order matters. The speed profile is reset to null before its conditional load so a stale
     * one is never kept, and the map is cleared before the rebuild so pages of dropped profiles
     * disappear.
     */
    synchronized void loadLockdownProfiles() {
        LOGGER.debug(LOG_METHOD_BEGIN);
        if (!lockdownStorage.isKioskSectionExists()) {
            LOGGER.error("tried to load lockdown profile, but no kiosk section was found in storage");
            return;
        }
        
        this.genericProfile = lockdownStorage.loadGeneralLockdownProfile();
        this.speedProfile = null;

        if (lockdownStorage.isSpeedLockdownEnabled()) {
            try {
                this.speedProfile = this.lockdownStorage.loadSpeedLockdownProfile();
            } catch (ParseException e) {
                LOGGER.error("Could not load Speed lockdown profile", e);
            }
        }

        this.kioskMenuPages.clear();
        buildKioskMenuPages(true);
        
        LOGGER.debug("finished");
    }

    protected synchronized void buildKioskMenuPages(boolean fromFile) {
        // Null profiles are skipped. If both profiles share an id, the speed profile's HTML
        // overwrites the general one.
        for (LockdownProfile profile : new LockdownProfile[]{this.genericProfile, this.speedProfile}) {
            if (profile != null) {
                String html = menuMarkupBuilder.buildFromFile(profile, fromFile);
                LOGGER.debug("put in {}", profile.getId());
                this.kioskMenuPages.put(profile.getId(), html);
            }
        }
    }
    
    /**
     * Rebuilds pages from the cached profiles without clearing the map or reloading from storage,
     * so existing entries are overwritten but never removed.
     */
    void refreshKioskMenuPages() {
        buildKioskMenuPages(true);
    }
}
