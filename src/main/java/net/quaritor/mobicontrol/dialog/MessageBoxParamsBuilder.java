/*
 * Collects message box settings through chained with-methods and builds a MessageBoxParams from
 * them. Fields that are never set keep the constructor defaults: empty strings, the NONE icon, OK
 * buttons, the default urgency, an empty label list, a zero timeout and no text box. It also
 * rebuilds labels from the string made by MessageBoxParams.getSerializedButtonLabels, and rebuilds
 * a whole MessageBoxParams from a JavaParcel in the order toParcel writes. Equality and hashing
 * cover the same fields as MessageBoxParams.
 */
package net.quaritor.mobicontrol.dialog;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.script.command.MessageUrgencyType;
import net.quaritor.mobicontrol.util.JavaParcel;

public class MessageBoxParamsBuilder {
    private String message;
    private String title;
    private int timeOut;
    private MessageBoxIcon iconType;
    private MessageBoxButtons buttons;
    private MessageUrgencyType urgencyType;
    private List<String> buttonLabels;
    private boolean hasTextBox;
    private String defaultText;

    public MessageBoxParamsBuilder() {
        this.message = "";
        this.title = "";
        this.defaultText = "";
        this.urgencyType = MessageUrgencyType.getDefaultMessageType();
        this.iconType = MessageBoxIcon.NONE;
        this.buttons = MessageBoxButtons.OK;
        this.buttonLabels = new ArrayList<>();
    }

    public MessageBoxParamsBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageBoxParamsBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageBoxParamsBuilder withTimeOut(int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public MessageBoxParamsBuilder withIconType(MessageBoxIcon iconType) {
        this.iconType = iconType;
        return this;
    }

    public MessageBoxParamsBuilder withUrgency(MessageUrgencyType urgencyType) {
        this.urgencyType = urgencyType;
        return this;
    }

    public MessageBoxParamsBuilder withTextBox(boolean hasTextBox) {
        this.hasTextBox = hasTextBox;
        return this;
    }

    public MessageBoxParamsBuilder withDefaultText(String defaultText) {
        this.defaultText = defaultText;
        return this;
    }

    public MessageBoxParamsBuilder withButtons(MessageBoxButtons buttons) {
        this.buttons = buttons;
        return this;
    }

    /**
     * Keeps the given list itself, so later changes to it show in params built from this builder.
     */
    public MessageBoxParamsBuilder withButtonLabels(List<String> buttonLabels) {
        this.buttonLabels = buttonLabels;
        return this;
    }

    /**
     * Splits on ',' and unescapes each part. String.split drops trailing empty parts, so the comma
     * that ends the last label adds no empty label. For example, "a&b,x#&y," splits into "a&b" and
     * "x#&y", which become "a,b" and "x&y".
     */
    public MessageBoxParamsBuilder withSerializedButtonLabels(String serializedButtonLabels) {
        String[] parts = serializedButtonLabels.split(Character.toString(MessageBoxParams.SEPARATOR));

        List<String> answers = new ArrayList<>(parts.length);
        for (String part : parts) {
            String revertedString = unescapeString(part);
            answers.add(revertedString);
        }

        this.buttonLabels = answers;
        return this;
    }

    /**
     * Walks the text once with a flag. A '#' is dropped and makes the next character literal, an
     * unescaped '&' becomes ',', and any other character is copied. For example, "a#&b&c" gives
     * "a&b,c", and "###&" gives "#&". A lone '#' at the end is dropped.
     */
    private static String unescapeString(String escapedString) {
        StringBuilder unescapedString = new StringBuilder();
        boolean isEscaped = false;
        for (int i = 0; i < escapedString.length(); i++) {
            char currentCharacter = escapedString.charAt(i);
            if (isEscaped) {
                unescapedString.append(currentCharacter);
                isEscaped = false;
            } else if (currentCharacter == MessageBoxParams.ESCAPE_CHARACTER) {
                isEscaped = true;
            } else if (currentCharacter == MessageBoxParams.SEPARATOR_REPLACEMENT) {
                unescapedString.append(MessageBoxParams.SEPARATOR);
            } else {
                unescapedString.append(currentCharacter);
            }
        }
        return unescapedString.toString();
    }

    /**
     * Reads the fields in exactly the order MessageBoxParams.toParcel writes them; reading out of
     * order would shift every later value.
     */
    public static MessageBoxParams createMessageFromJavaParcel(JavaParcel parcel) {
        String messageString = parcel.readString();
        String messageTitle = parcel.readString();
        int messageTimeoutInMillis = parcel.readInt();
        // If the icon lookup finds nothing, INFORMATION is used below rather than the builder's
        // NONE default; an unknown button id becomes CUSTOM through fromString.
        Optional<MessageBoxIcon> messageIcon = MessageBoxIcon.forName(parcel.readString());
        MessageBoxButtons messageButtonType = MessageBoxButtons.fromString(parcel.readString());
        MessageUrgencyType messagesUrgency = MessageUrgencyType.getMessageTypeById(parcel.readInt());

        // The label count written by toParcel sizes the list and bounds the loop; a count of zero
        // gives an empty list.
        final int numAnswers = parcel.readInt();
        List<String> messageAnswers = new ArrayList<>(numAnswers);
        for (int i = 0; i < numAnswers; i++) {
            messageAnswers.add(parcel.readString());
        }
        boolean  messageHasTextBox = parcel.readBoolean();
        String   messageDefaultText = parcel.readString();

        return new MessageBoxParamsBuilder()
                .withTitle(messageTitle)
                .withMessage(messageString)
                .withTimeOut(messageTimeoutInMillis)
                .withIconType(messageIcon.or(MessageBoxIcon.INFORMATION))
                .withButtons(messageButtonType)
                .withUrgency(messagesUrgency)
                .withButtonLabels(messageAnswers)
                .withTextBox(messageHasTextBox)
                .withDefaultText(messageDefaultText)
                .build();
    }

    /**
     * Each call creates a new params object from the current fields; the label list is shared, not
     * copied.
     */
    public MessageBoxParams build() {
        return new MessageBoxParams(title, message, timeOut, hasTextBox, defaultText, iconType, buttons, urgencyType, buttonLabels);
    }

    /**
     * Compares the same fields as MessageBoxParams.equals, so two builders with equal settings are
     * equal.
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

        MessageBoxParamsBuilder that = (MessageBoxParamsBuilder) o;

        if (timeOut != that.timeOut) {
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
     * Uses the same fields as equals but in a different order, starting from timeOut, so its
     * values need not match MessageBoxParams.hashCode for the same settings.
     */
    @Override
    public int hashCode() {
        int result = timeOut;
        result = 31 * result + (hasTextBox ? 1 : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (defaultText != null ? defaultText.hashCode() : 0);
        result = 31 * result + (urgencyType != null ? urgencyType.hashCode() : 0);
        result = 31 * result + (iconType != null ? iconType.hashCode() : 0);
        result = 31 * result + (buttons != null ? buttons.hashCode() : 0);
        result = 31 * result + (buttonLabels != null ? buttonLabels.hashCode() : 0);
        return result;
    }
}
