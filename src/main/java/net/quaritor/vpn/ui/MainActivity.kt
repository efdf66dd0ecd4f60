package net.quaritor.vpn.ui

const val TUNNEL_STATE_KEY = "net.quaritor.vpn.TUNNEL_STATE_KEY"
const val MAX_LOCATION_PERMISSION_REQUEST_TIME_DIFF = 5000
/**
 * Request code that identifies the location permission result.
 */
const val LOCATION_PERMISSIONS_REQUEST = 1
const val REQUEST_VPN_PERMISSION_DIALOG_ACTION = "net.quaritor.vpn.REQUEST_VPN_PERMISSION_DIALOG_ACTION"
const val REQUEST_SSID_PERMISSION_DIALOG_ACTION = "net.quaritor.vpn.REQUEST_SSID_PERMISSION_DIALOG_ACTION"
