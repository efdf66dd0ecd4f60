/*
 * Script command message with a command string, flags, a return code and a response buffer.
 * serialize writes cmd, flags and retCode and then the raw bytes of the response buffer;
 * deserialize reads the same three fields and then a blob, which becomes the response buffer.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Class represents detail of a command to be run.
 */
public class CommScriptMsg extends CommMsgBase {
    private String cmd;
    private int flags;
    private int retCode;
    private SotiDataBuffer response;

    /**
     * Leaves cmd and response null until deserialize fills them.
     */
    @Inject
    public CommScriptMsg() {
        super(28);
    }

    public CommScriptMsg(String cmd, int flags, int retCode) {
        super(new CommMsgHeader(28));
        this.cmd = cmd;
        this.flags = flags;
        this.retCode = retCode;
        // Starts with an empty response so that serialize has a buffer to write.
        response = new SotiDataBuffer();
    }

    @Override
    public String toString() {
        return "CommScriptMsg";
    }

    @Override
    protected boolean serialize(SotiDataBuffer writer) throws IOException {
        writer.writeString(cmd);
        writer.writeInt(flags);
        writer.writeInt(retCode);
        writer.writeBytes(response.getBuffer());
        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer reader) throws IOException {
        cmd = reader.readString();
        flags = reader.readInt();
        retCode = reader.readInt();
        byte[] blob = reader.readBlob();
        response = new SotiDataBuffer(blob, 0, blob.length);
        return true;
    }

    public String getScript() {
        return cmd;
    }

}
