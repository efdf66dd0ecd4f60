package net.quaritor.mobicontrol.notification;

import net.quaritor.mobicontrol.util.Assert;

/**
 * A Builder for creating instances of the {@link NotificationMessage} class.
 * If not specified otherwise all the properties defined to be a default value.
 */
@SuppressWarnings({"ProhibitedExceptionDeclared", "PMD.BooleanGetMethodName"})
public class NotificationMessageBuilder {
    // Used only by withDefaultId. It is nonzero, so it passes the id check in assertValidState.
    private static final int DEFAULT_ID = 588395555;

    // Unset fields keep Java defaults: id 0, null strings, false flags. So every flag is off
    // unless its should... method is called.
    int id;
    String title;
    String message;
    String bigMessage;
    boolean ongoing;
    boolean autoCancel;
    boolean onlyAlertOnce;
    boolean cancelPrevious;
    boolean sound;
    boolean vibrate;

    /**
     * Set unique notification id
     *
     * @param id unique identifier
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder withId(final int id) {
        this.id = id;
        return this;
    }

    /**
     * Set a default notification id
     *
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder withDefaultId() {
        this.id = DEFAULT_ID;
        return this;
    }

    /**
     * Set a valid title for the notification message
     *
     * @param title title of the notification
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder withTitle(final String title) {
        this.title = title;
        return this;
    }

    /**
     * Set a valid content for the notification body
     *
     * @param message body of the notification
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder withMessage(final String message) {
        this.message = message;
        return this;
    }

    /**
     * Set an extended notification body
     *
     * @param bigMessage a long body of the notification
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder withBigMessage(final String bigMessage) {
        this.bigMessage = bigMessage;
        return this;
    }

    /**
     * Set content of the notification with an empty content
     *
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder withEmptyMessage() {
        // Sets an empty but non-null body, which passes the message check in build.
        this.message = "";
        return this;
    }

    /**
     * Set the notification as be ongoing, not cancellable by the user
     *
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder shouldBeOngoing() {
        this.ongoing = true;
        return this;
    }

    /**
     * Set the notification as autocancelable and should be canceled when user will click on it.
     *
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder shouldAutoCancel() {
        this.autoCancel = true;
        return this;
    }

    /**
     * Set the notification as should not be updated, notify only upon it creation.
     *
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder shouldOnlyAlertOnce() {
        this.onlyAlertOnce = true;
        return this;
    }

    /**
     * Set should cancel previous notifications containing same notification id
     *
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder shouldCancelPrevious() {
        this.cancelPrevious = true;
        return this;
    }

    /**
     * Set should sound the notification tone if notification alert is posted
     *
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder shouldSound() {
        this.sound = true;
        return this;
    }

    /**
     * Set should vibrate if notification has been posted
     *
     * @return an instance of {@link NotificationMessageBuilder}
     */
    public NotificationMessageBuilder shouldVibrate() {
        this.vibrate = true;
        return this;
    }

    /**
     * Build a {@link NotificationMessage} instance.
     *
     * @return an instance of {@link NotificationMessage} class.
     */
    public NotificationMessage build() {
        // Validation runs before construction. Without withId or withDefaultId, the id stays 0 and
        // the build fails.
        assertValidState();
        return new NotificationMessage(this.id,
                this.title,
                this.message,
                this.bigMessage,
                this.autoCancel,
                this.ongoing,
                this.onlyAlertOnce,
                this.cancelPrevious,
                this.sound,
                this.vibrate);
    }

    // The only required state is a nonzero id and a non-null message. Title and bigMessage may
    // stay null.
    void assertValidState() {
        Assert.state(this.id != 0, "id can't be zero");
        Assert.state(this.message != null, "message can't be null");
    }
}
