/*
 * Immutable value holding one notification's id, texts and display flags. It is created through
 * the package-private constructor, which NotificationMessageBuilder.build calls after checking
 * that the id is non-zero and the message is non-null. The getters expose each field. equals and
 * hashCode both cover all ten fields, so two messages built with identical settings compare equal
 * and hash alike.
 */
package net.quaritor.mobicontrol.notification;

import com.google.common.base.Objects;

import net.quaritor.mobicontrol.util.StringUtils;

/**
 * A model of the message to be published into the NotificationMessageManager.
 * Use {@link NotificationMessageBuilder} to build the instance of this class.
 */
@SuppressWarnings("PMD.UnusedPrivateField")
public class NotificationMessage {
    final int id;
    final String title;
    final String message;
    final String bigMessage;
    final boolean autoCancel;
    final boolean ongoing;
    final boolean onlyAlertOnce;
    final boolean cancelPrevious;
    final boolean sound;
    final boolean vibrate;

    /**
     * Package-private so that instances come from NotificationMessageBuilder.build, which rejects
     * a zero id or a null message; calling this directly bypasses those checks.
     */
    NotificationMessage(final int id,
                        final String title,
                        final String message,
                        final String bigMessage,
                        final boolean autoCancel,
                        final boolean ongoing,
                        final boolean onlyAlertOnce,
                        final boolean cancelPrevious,
                        final boolean sound,
                        final boolean vibrate) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.bigMessage = bigMessage;
        this.autoCancel = autoCancel;
        this.ongoing = ongoing;
        this.onlyAlertOnce = onlyAlertOnce;
        this.cancelPrevious = cancelPrevious;
        this.sound = sound;
        this.vibrate = vibrate;
    }

    /**
     * Returns defaultTitle when StringUtils.isEmpty reports the title as empty, and otherwise
     * returns the stored title unchanged.
     */
    String getTitleOrDefault(final String defaultTitle) {
        if (StringUtils.isEmpty(title)) {
            return defaultTitle;
        }
        return title;
    }

    /**
     * The only accessor for vibrate, and it is package-private, unlike the public getters below.
     */
    boolean shouldVibrate() {
        return vibrate;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getBigMessage() {
        return bigMessage;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public boolean isOnlyAlertOnce() {
        return onlyAlertOnce;
    }

    public boolean isCancelPrevious() {
        return cancelPrevious;
    }

    public boolean isSound() {
        return sound;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final NotificationMessage that = (NotificationMessage) o;
        // Compares every field, the primitives first and then the three strings via Guava
        // Objects.equal, which treats two null strings as equal.
        return id == that.id &&
                autoCancel == that.autoCancel &&
                onlyAlertOnce == that.onlyAlertOnce &&
                ongoing == that.ongoing &&
                cancelPrevious == that.cancelPrevious &&
                sound == that.sound &&
                vibrate == that.vibrate &&
                Objects.equal(title, that.title) &&
                Objects.equal(message, that.message) &&
                Objects.equal(bigMessage, that.bigMessage);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps equal messages at equal hash
        // codes.
        return Objects.hashCode(id,
                title,
                message,
                bigMessage,
                autoCancel,
                ongoing,
                onlyAlertOnce,
                cancelPrevious,
                sound,
                vibrate);
    }
}
