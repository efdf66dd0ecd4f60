/*
 * Holds the settings of one message box in final fields: text, title, auto-close timeout, icon,
 * button set, urgency, button labels, and an optional text box with default text. It writes itself
 * to a JavaParcel field by field, and MessageBoxParamsBuilder reads the same order back, so the
 * two methods must change together. It also flattens the button labels into one comma-delimited
 * escaped string, which the builder's withSerializedButtonLabels reverses. Equality and hashing
 * cover every field.
 */
package net.quaritor.mobicontrol.dialog;

import java.util.List;
import java.util.Locale;

import net.quaritor.mobicontrol.script.command.MessageUrgencyType;
import net.quaritor.mobicontrol.util.JavaParcel;
import net.quaritor.mobicontrol.util.JavaParcelable;

public class MessageBoxParams implements JavaParcelable {
    /**
     * Written after each serialized label. A comma inside a label is written as
     * SEPARATOR_REPLACEMENT, and a literal replacement or escape character is prefixed with
     * ESCAPE_CHARACTER.
     */
    static final char SEPARATOR = ',';
    static final char ESCAPE_CHARACTER = '#';
    static final char SEPARATOR_REPLACEMENT = '&';
    private final String message;
    private final String title;
    private final int timeoutInMillis;
    private final MessageBoxIcon iconType;
    private final MessageBoxButtons buttons;
    private final MessageUrgencyType urgencyType;
    /**
     * Stored as passed in; getButtonLabels returns the same list.
     */
    private final List<String> buttonLabels;
    private final boolean hasTextBox;
    private final String defaultText;

    public MessageBoxParams(
            String title,
            String message,
            int timeoutInMillis,
            boolean hasTextBox,
            String defaultText,
            MessageBoxIcon iconType,
            MessageBoxButtons buttons,
            MessageUrgencyType urgencyType,
            List<String> buttonLabels) {
        this.title = title;
        this.message = message;
        this.timeoutInMillis = timeoutInMillis;
        this.hasTextBox = hasTextBox;
        this.defaultText = defaultText;
        this.iconType = iconType;
        this.buttons = buttons;
        this.urgencyType = urgencyType;
        this.buttonLabels = buttonLabels;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getAutoCloseTimeoutInMillis() {
        return timeoutInMillis;
    }

    public MessageBoxIcon getIconType() {
        return iconType;
    }

    public MessageBoxButtons getButtons() {
        return buttons;
    }

    public MessageUrgencyType getUrgencyType() {
        return urgencyType;
    }

    public List<String> getButtonLabels() {
        return buttonLabels;
    }

    /**
     * Escapes each label in three passes, in this order: double every '#', prefix every '&' with
     * '#', then turn every ',' into '&'. Each label then ends with ','. Escaping '#' first keeps
     * the added '#' marks from being doubled, and turning ',' into '&' last keeps those from being
     * prefixed. For example, labels "a,b" and "x&y" give "a&b,x#&y,". None of the three characters
     * is special to the regex or replacement syntax of replaceAll.
     */
    public String getSerializedButtonLabels() {
        StringBuilder serializedAnswers = new StringBuilder(buttonLabels.size());
        String escapeString = Character.toString(ESCAPE_CHARACTER);
        String separator = Character.toString(SEPARATOR_REPLACEMENT);
        String delimiter = Character.toString(SEPARATOR);
        for (String answer : buttonLabels) {
            String escaped = answer.replaceAll(escapeString, escapeString + escapeString)
                    .replaceAll(separator, escapeString + separator)
                    .replaceAll(delimiter, separator);
            serializedAnswers.append(escaped).append(SEPARATOR);
        }
        return serializedAnswers.toString();
    }

    public boolean hasTextBox() {
        return hasTextBox;
    }

    public String getDefaultText() {
        return defaultText;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH,
                "MessageBoxParams [Title=%s, Message=%s, Timeout=%d, Buttons=%s, Icon=%s]",
                title,
                message,
                timeoutInMillis,
                buttons,
                iconType);
    }

    /**
     * This field order is the wire format read by
     * MessageBoxParamsBuilder.createMessageFromJavaParcel. The icon is written as its enum name,
     * the buttons as their id string, the urgency as its numeric id, and the labels as a count
     * followed by each label.
     */
    @Override
    public void toParcel(JavaParcel parcel) {
        parcel.writeString(message);
        parcel.writeString(title);
        parcel.writeInt(timeoutInMillis);
        parcel.writeString(iconType.name());
        parcel.writeString(buttons.getId());
        parcel.writeInt(urgencyType.getId());
        parcel.writeInt(buttonLabels.size());

        for (String buttonLabel : buttonLabels) {
            parcel.writeString(buttonLabel);
        }

        parcel.writeBoolean(hasTextBox);
        parcel.writeString(defaultText);
    }

    /**
     * Enums are compared by identity; strings and the label list are compared by value, with two
     * nulls counted equal.
     */
    @Override
    @SuppressWarnings("PMD.NPathComplexity")
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MessageBoxParams that = (MessageBoxParams) o;

        if (timeoutInMillis != that.timeoutInMillis) {
            return false;
        }
        if (hasTextBox != that.hasTextBox) {
            return false;
        }
        if (message != null ? !message.equals(that.message) : that.message != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        if (defaultText != null ? !defaultText.equals(that.defaultText) : that.defaultText != null) {
            return false;
        }
        if (urgencyType != that.urgencyType) {
            return false;
        }
        if (iconType != that.iconType) {
            return false;
        }
        if (buttons != that.buttons) {
            return false;
        }
        return buttonLabels != null ? buttonLabels.equals(that.buttonLabels) : that.buttonLabels == null;
    }

    /**
     * Combines the same fields as equals in a multiply-by-31 chain, so equal objects give equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + timeoutInMillis;
        result = 31 * result + (hasTextBox ? 1 : 0);
        result = 31 * result + (defaultText != null ? defaultText.hashCode() : 0);
        result = 31 * result + (urgencyType != null ? urgencyType.hashCode() : 0);
        result = 31 * result + (iconType != null ? iconType.hashCode() : 0);
        result = 31 * result + (buttons != null ? buttons.hashCode() : 0);
        result = 31 * result + (buttonLabels != null ? buttonLabels.hashCode() : 0);
        return result;
    }
}
