/*
 * One file redirect entry: where to transfer a file, its token, the optional scripts around the
 * transfer and three flags. deserialize and serialize use the same fixed field order on a
 * SotiDataBuffer: url, filename, token, preScript, postScript, upload, syncMetadata,
 * stopOnFailure. Any change must be made to both methods and to the peer that reads the data.
 */
package net.quaritor.mobicontrol.http;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * file redirect info
 */
public class FileRedirectInfo {
    private String filename;
    private String url;
    private String token;
    private String preScript;
    private String postScript;
    private boolean upload;
    private boolean syncMetadata;
    private boolean stopOnFailure;

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getPostScript() {
        return postScript.trim();
    }

    /**
     * Both script getters trim whitespace and depend on deserialize having set the field.
     */
    public String getPreScript() {
        return preScript.trim();
    }

    /**
     * Always returns true; a read failure surfaces only as an IOException.
     */
    public boolean deserialize(final SotiDataBuffer buffer) throws IOException {
        url = buffer.readString();
        filename = buffer.readString();
        token = buffer.readString();
        preScript = buffer.readString();
        postScript = buffer.readString();
        upload = buffer.readBoolean();
        syncMetadata = buffer.readBoolean();
        stopOnFailure = buffer.readBoolean();
        return true;
    }

    public boolean serialize(final SotiDataBuffer buffer) throws IOException {
        buffer.writeString(url);
        buffer.writeString(filename);
        buffer.writeString(token);
        buffer.writeString(preScript);
        buffer.writeString(postScript);
        buffer.writeBoolean(upload);
        buffer.writeBoolean(syncMetadata);
        buffer.writeBoolean(stopOnFailure);
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(FileRedirectInfo.class.getName());
        sb.append("{");
        sb.append("url=").append(url);
        sb.append(", filename=").append(filename);
        // The token is always printed as "*" so it stays out of logs.
        sb.append(", token=").append("*");
        sb.append(", preScript=").append(preScript);
        sb.append(", postScript=").append(postScript);
        sb.append(", upload=").append(upload);
        sb.append(", syncMetadata=").append(syncMetadata);
        sb.append(", stopOnFailure=").append(stopOnFailure);
        sb.append("}");
        return sb.toString();
    }
}
