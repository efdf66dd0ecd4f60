/*
 * Immutable record of one app feedback entry: a timestamp, key, severity, message, data and
 * package name. Each field carries a Gson @SerializedName equal to its Java name, so the JSON keys
 * stay fixed even if a field is renamed.
 */
package net.quaritor.mobicontrol.appfeedback;

import com.google.gson.annotations.SerializedName;

public class AppFeedback {
    @SerializedName("timestamp") private final long timestamp;
    @SerializedName("key") private final String key;
    @SerializedName("severity") private final int severity;
    @SerializedName("message") private final String message;
    @SerializedName("data") private final String data;
    @SerializedName("packageName") private final String packageName;

    /**
     * Stores each argument as given, with no null or range checks, so null strings and any
     * severity value are kept and exposed unchanged.
     */
    public AppFeedback(final long timestamp,
                final String key,
                final int severity,
                final String message,
                final String data,
                final String packageName) {
        this.timestamp = timestamp;
        this.key = key;
        this.severity = severity;
        this.message = message;
        this.data = data;
        this.packageName = packageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getKey() {
        return key;
    }

    public int getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getPackageName() {
        return packageName;
    }
}
