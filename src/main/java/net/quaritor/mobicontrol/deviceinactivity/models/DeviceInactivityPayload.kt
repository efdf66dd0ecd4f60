package net.quaritor.mobicontrol.deviceinactivity.models

/**
 * Mutable holder for one device inactivity configuration; all times are in milliseconds. The
 * Boolean? flags let null stay distinct from false. The count fields are kept apart from their
 * lists, and nothing here checks that they match the list sizes.
 */
data class DeviceInactivityPayload(
    /**
     * Inactivity time in millis
     **/
    var inactivityTime: Long,

    /**
     * user confirmation dialog is configured or not
     **/
    var isUserConfirmationConfigured: Boolean?,

    /**
     * time in millis till the dialog is shown
     **/
    var userConfirmationTime: Long,

    /**
     * Message to be shown on dialog
     **/
    var userConfirmationMessage: String,

    /**
     * Welcome Image path
     **/
    var welcomeImagePath: String?,

    /**
     * play Media is configured or not
     **/
    var isPlayMediaConfigured: Boolean?,

    /**
     * playback timing for welcome screen
     **/
    var welcomeImagePlayDuration: Long?,

    /**
     * Default media path if schedule not available
     **/
    var defaultMediaPath: String?,

    /**
     * number of applied schedule media
     **/
    var scheduleMediaCount: Int?,

    /**
     * list of schedule media to be played at a particular time
     **/
    var scheduledMediaList: List<ScheduledMedia>,

    /**
     * Wipe apps is configured or not
     **/
    var isWipeAppsConfigured: Boolean?,

    /**
     * list of apps to be wipe on inactivity
     **/
    var wipePackageInfoList: List<WipePackageInfo>,

    /**
     * number of apps configured for wipe
     **/
    var wipeAppCount: Int?,

    /**
     * android scripts list
     **/
    var scriptList: List<DeviceInactivityScript>,

    /**
     * show overlay
     */
    var isShowOverlayConfigured: Boolean

)
