package net.quaritor.vpn.logging

/**
 * %s is a String.format placeholder.
 */
private const val ARCHIVED_LOGS_FILE = "vpn.%s.log"

private const val HOST = "sftp.example"
private const val PORT = 22
private const val USER_NAME = "sftp-user"
private const val USER_PASSWORD = ""
private const val KNOWN_HOSTS =
    "sftp.example ssh-rsa " +
            "AAAAB3NzaC1yc2EAAAADAQABAAABAQCp+RnvoBR+toXGwzQ+E7CpsABFDaMWoQKdn6DkvuJzLlT0AXmHmPmLdcxWIdrWELtdc3QAZ+3F39IpR0FqAbdDoZDLqXFsuQ4h5Ly9TwieQwbkgjMlkMmsj0koIB13A/2nmsp5H4EhQdDfqfoFN+oVP/WM0B+3rZ446fak4tm70NZR2uskPzm8TfGivtcg4Uak38zFm8JNVY/gOCN3yZt+JGNKoQ4ElZ9XsWwRZBI7WC99NkCBTFbJLhRQ0wBBMy0AbczVtvCnw7LUXL7OgmZPE7YATNORI1qvqRO2lki2rEIDyhBq4nGDKPHmkjNDs8mhWGurfQtHvaYaQgvJ5fm/"

private const val SFTP_SERVER_HOME_DIR = "/VPN/Android/"
/**
 * $1 to $6 stay literal text, because a Kotlin template name cannot start with a digit.
 */
private const val UPLOAD_REPORT_FILE = "VPN_$1_$2_$3_$4_$5_$6.zip"
private const val UPLOAD_REPORT_CRASH_FILE = "VPN_Crash_$1_$2_$3_$4_$5_$6.zip"

const val LOGS_FILE = "vpn.log"
const val REPORT_FILE = "VPN_report.zip"
const val PENDING_CRASH_FILE = "pending_crash.txt"

private const val CRASH_LOG_TAG = "SotiVpnCrash"
/**
 * 256 * 1024 = 262,144 bytes (256 KiB).
 */
private const val OOM_RESERVE_BYTES = 256 * 1024
