package net.quaritor.mobicontrol.ui.views;

import java.util.Date;

/**
 * One message-center entry: a message box as it was shown (or is still to be shown) to the user.
 * The id is the storage id; it is empty until the entry is stored.
 */
public class MessageEntryItem {
    private final String text;
    private final String title;
    private final Date date;
    private final boolean read;
    private final int timeout;
    private final String buttons;
    private final int icon;
    private final boolean hasTextBox;
    private final String defaultText;
    private String id;

    public MessageEntryItem(final String text, final String title, final Date date, final boolean read,
                            final int timeout, final String buttons, final int icon, final boolean hasTextBox,
                            final String defaultText) {
        this.text = text;
        this.title = title;
        this.date = date;
        this.read = read;
        this.timeout = timeout;
        this.buttons = buttons;
        this.icon = icon;
        this.hasTextBox = hasTextBox;
        this.defaultText = defaultText;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getButtons() {
        return buttons;
    }

    public int getIcon() {
        return icon;
    }

    public boolean hasTextBox() {
        return hasTextBox;
    }

    public String getDefaultText() {
        return defaultText;
    }
}
