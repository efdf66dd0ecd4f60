/*
 * Enumerates kinds of pending actions, each with a fixed priority, a blocking flag, an
 * ImmediatePendingActionType that decides whether and how it is shown at once, a restrictive flag
 * and a buzz-on-refresh flag. The constructor stores the five values, and the getters return them
 * unchanged, except the two immediate queries, which delegate to the ImmediatePendingActionType.
 * forName resolves a constant from its name through EnumUtils.
 */
package net.quaritor.mobicontrol.pendingaction;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

/**
 * Constant arguments are in the order priority, blocking, immediate kind, restrictive,
 * buzz-on-refresh. Priorities are not unique: several constants share 7, 20 or 25, so a priority
 * alone does not identify a type.
 */
public enum PendingActionType {
    DS_AUTH(0, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    DS_AUTH_SSO(0, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    TC_TYPE(3, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    DEVICE_ADMIN(5, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    PERMISSION_GRANT(6, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    ELM_ACTIVATE_LICENSE(7, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
    /**
     * Unlike the activate-license entries, the invalid-license entries are neither restrictive nor
     * buzz on refresh, though they still block and display a panel.
     */
    ELM_INVALID_LICENSE(7, true, ImmediatePendingActionType.DISPLAY_PANEL, false, false),
    KLMS_ACTIVATE_LICENSE(7, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
    KLMS_INVALID_LICENSE(7, true, ImmediatePendingActionType.DISPLAY_PANEL, false, false),
    WORK_PROFILE_PROVISIONING(7, false, ImmediatePendingActionType.DISPLAY_ITEM, false, false),
    GOOGLE_ACCOUNT(7, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    GOOGLE_PLAY_ACCOUNT(7, false, ImmediatePendingActionType.DISPLAY_ITEM, false, false),
    PASSWORD_POLICY(11, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
    PASSWORD_EXPIRED(12, false, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
    /**
     * Expiring-password entries are not immediate and not restrictive, while the expired variants
     * above display a panel and are restrictive.
     */
    PASSWORD_EXPIRING(13, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
    PROFILE_PASSWORD_POLICY(11, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
    PROFILE_PASSWORD_EXPIRED(12, false, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
    PROFILE_PASSWORD_EXPIRING(13, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
    ENCRYPTION(15, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
    PASSWORD_RESET_TOKEN(15, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, false),
    ACCESSIBILITY_SERVICE_PERMISSION_GRANT(20, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    ANDROID_DATA_FOLDER_PERMISSION_GRANT(20, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    ANDROID_OBB_FOLDER_PERMISSION_GRANT(20, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    USAGE_STATS_PERMISSION_GRANT(20, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    WRITE_SETTINGS_PERMISSION_GRANT(20, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    MANAGE_STORAGE_PERMISSION_GRANT(20, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    DISABLE_NOTIFICATIONS(20, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    GENERIC_LOCKDOWN(20, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    /**
     * Same as the other permission grants except that it is not restrictive.
     */
    DRAW_OVER_PERMISSION_GRANT(20, true, ImmediatePendingActionType.DISPLAY_ITEM, false, true),
    NOTIFICATION_ACCESS_PERMISSION_GRANT(20, true, ImmediatePendingActionType.DISPLAY_ITEM, true, true),
    CREDENTIAL_STORAGE_UNLOCK(22, true, ImmediatePendingActionType.DISPLAY_PANEL, false, true),
    EMAIL(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
    EAS(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
    EAS_GMAIL(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
    EAS_GMAIL_START(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
    EAS_GMAIL_START_REMOVAL(25, false, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
    /**
     * Blocking although not immediate, the only constant with that combination.
     */
    INSTALL_CERTIFICATE(25, true, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
    MALWARE_QUARANTINE(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
    APPLICATION_UNINSTALL(25, true, ImmediatePendingActionType.DISPLAY_PANEL, true, true),
    MALWARE_RESTORE(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, true),
    /**
     * Priority 30 is the largest value in the list; whether a larger value means more or less
     * urgent is decided by the callers of getPriority.
     */
    AGENT_UNINSTALL(30, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, false),
    WEB_CLIP_CREATE(25, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, false),
    ENABLE_DEVICE_LOCATION(30, false, ImmediatePendingActionType.NOT_IMMEDIATE, false, false);

    private final int priority;
    private final boolean blockingFlag;
    private final boolean buzzOnRefresh;
    private final ImmediatePendingActionType immediateFlag;
    private final boolean restrictiveFlag;

    /**
     * The parameter order puts restrictive before buzzOnRefresh, which differs from the field
     * order, so keep the constant arguments in parameter order when adding entries.
     */
    PendingActionType(int priorityVal, boolean blockingFlagVal, ImmediatePendingActionType immediateFlagVal, boolean restrictiveFlagVal, boolean buzzOnRefreshVal) {
        priority = priorityVal;
        blockingFlag = blockingFlagVal;
        buzzOnRefresh = buzzOnRefreshVal;
        immediateFlag = immediateFlagVal;
        restrictiveFlag = restrictiveFlagVal;
    }

    /**
     * Wraps the lookup in a Guava Optional so callers test for presence of a match.
     */
    public static Optional<PendingActionType> forName(String name) {
        return EnumUtils.forName(PendingActionType.class, name);
    }

    public int getPriority() {
        return priority;
    }

    public boolean isBlocking() {
        return blockingFlag;
    }

    /**
     * Not stored: the answer comes from the ImmediatePendingActionType's own isImmediate for this
     * constant's DISPLAY_ITEM, DISPLAY_PANEL or NOT_IMMEDIATE value.
     */
    public boolean isImmediate() {
        return immediateFlag.isImmediate();
    }

    /**
     * Separates item display from panel display through shouldDisplayItem on the same immediate
     * kind.
     */
    public boolean isImmediateItem() {
        return immediateFlag.shouldDisplayItem();
    }

    public boolean isRestrictive() {
        return restrictiveFlag;
    }

    public boolean isBuzzOnRefresh() {
        return buzzOnRefresh;
    }
}
