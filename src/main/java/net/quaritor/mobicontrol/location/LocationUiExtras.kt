/*
 * Holds the extra key under which a location settings request is passed.
 */
package net.quaritor.mobicontrol.location

class LocationUiExtras {
    companion object {
        const val LOCATION_REQUEST_KEY = "extra_location_settings_request"
    }
}
