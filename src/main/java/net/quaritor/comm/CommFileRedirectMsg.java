/*
 * Carries a settings key-value string and a list of file redirect entries to and from a
 * SotiDataBuffer. deserialize reads the settings string, then a count, then that many
 * FileRedirectInfo entries, each decoding itself; serialize writes the same layout back in the
 * same order. settings is assigned only by deserialize, so serialize expects a prior deserialize.
 * getFileRedirectInfos returns the list this message fills, not a copy.
 */
package net.quaritor.comm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.http.FileRedirectInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * CommFileRedirectMsg message class. <p>
 */
public class CommFileRedirectMsg extends CommMsgBase {
    /**
     * Final and created empty in the constructor; deserialize adds to it and getFileRedirectInfos
     * hands out this same instance.
     */
    private final List<FileRedirectInfo> fileRedirectInfos;
    private KeyValueString settings;

    @Inject
    public CommFileRedirectMsg() {
        super(140);
        fileRedirectInfos = new ArrayList<FileRedirectInfo>();
    }

    @Override
    public String toString() {
        final String prefix = CommFileRedirectMsg.class.getName() + "{";

        final StringBuilder sb = new StringBuilder(prefix.length() + 25);
        sb.append(prefix);
        sb.append("settings='").append(settings);
        sb.append("', fileName='");
        // Each entry is followed by ", ", so the text ends with a trailing separator before the
        // closing quote.
        for (FileRedirectInfo fileRedirectInfoEx : fileRedirectInfos) {
            sb.append(fileRedirectInfoEx).append(", ");
        }
        sb.append("'}");

        return sb.toString();
    }

    @Override
    protected boolean serialize(SotiDataBuffer buffer) throws IOException {
        buffer.writeString(settings.serialize());
        // The count prefix tells deserialize how many entries follow; an empty list writes 0 and
        // no entries.
        buffer.writeInt(fileRedirectInfos.size());
        for (FileRedirectInfo fileRedirectInfoEx : fileRedirectInfos) {
            fileRedirectInfoEx.serialize(buffer);
        }
        return true;
    }

    @Override
    public boolean deserialize(SotiDataBuffer buffer) throws IOException {
        settings = new KeyValueString(buffer.readString());
        final int size = buffer.readInt();
        for (int i = 0; i < size; ++i) {
            final FileRedirectInfo fileRedirectInfoEx = deserializeFileRedirectInfo(buffer);
            fileRedirectInfos.add(fileRedirectInfoEx);
        }
        return true;
    }

    public KeyValueString getSettings() {
        return settings;
    }

    public List<FileRedirectInfo> getFileRedirectInfos() {
        return fileRedirectInfos;
    }

    private static FileRedirectInfo deserializeFileRedirectInfo(SotiDataBuffer buffer) throws IOException {
        final FileRedirectInfo fileRedirectInfoEx = new FileRedirectInfo();
        fileRedirectInfoEx.deserialize(buffer);
        return fileRedirectInfoEx;
    }

}
