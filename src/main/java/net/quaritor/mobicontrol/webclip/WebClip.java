package net.quaritor.mobicontrol.webclip;

import com.google.common.base.Optional;

import java.util.regex.Pattern;

/**
 * A web clip data model.
 */
public class WebClip {
    /**
     * Separator between different webclip properties in the scripting model
     */
    private final static String SEPARATOR = "|";
    /**
     * The separator is escaped because '|' is regex alternation; unescaped it matches the empty
     * string and split would cut between every character.
     */
    private final static Pattern SPLIT_PATTERN = Pattern.compile("\\" + SEPARATOR);
    private final static int SPLIT_MINIMUM_LENGTH = 2;

    private final String name;
    private final String url;
    private final String iconPath;

    WebClip(String name, String url, String iconPath) {
        this.name = name;
        this.url = url;
        this.iconPath = iconPath;
    }

    /**
     * Creates a WebClip object from a string generated using the {@link #serialized}
     * function.
     *
     * @param str The serialized web clip
     * @return An Optional of WebClip object if string deserialization succeeds, {@link Optional#absent()} if failed.
     */
    public static Optional<WebClip> fromString(String str) {
        // Pattern.split drops trailing empty strings, so "a|b|" yields two parts and an empty icon
        // path. Fields must not contain '|', or they will not round-trip through serialized.
        final String[] parts = SPLIT_PATTERN.split(str);
        // Name and URL are required: "a" alone yields absent, while "a|b" gives an empty icon
        // path.
        if (parts.length < SPLIT_MINIMUM_LENGTH) {
            return Optional.absent();
        }

        final String name = parts[0];
        final String url = parts[1];
        // Parts after the third are ignored.
        final String iconPath = parts.length > 2 ? parts[2] : "";
        return Optional.of(new WebClip(name, url, iconPath));
    }

    /**
     * Serializes this object to a string.
     *
     * @return A string containing the serialized instance data.
     */
    public String serialized() {
        // String concatenation writes a null field as the text "null".
        return name + SEPARATOR + url + SEPARATOR + iconPath;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIconPath() {
        return iconPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebClip webClip = (WebClip) o;

        if (iconPath != null ? !iconPath.equals(webClip.iconPath) : webClip.iconPath != null) return false;
        if (name != null ? !name.equals(webClip.name) : webClip.name != null) return false;
        if (url != null ? !url.equals(webClip.url) : webClip.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same three fields that equals compares, with
        // null counted as 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (iconPath != null ? iconPath.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WebClip{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", iconPath='" + iconPath + '\'' +
                '}';
    }
}
