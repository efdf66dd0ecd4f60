/*
 * Carries an error reply as message type 21. Deserializing reads a required error code, then an
 * optional extra code, then an optional pipe-delimited string that is split into key/value pairs
 * in extraData. Serializing writes only the two codes.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Error Message.
 */
public class CommErrorMsg extends CommMsgBase {

    private int errorCode = 0;
    private int extra;
    private final Map<String, String> extraData = new HashMap<String, String>(0);
    private static final int TOKENS_IN_A_PAIR = 2;

    @Inject
    public CommErrorMsg() {
        super(21);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        String result = "CommErrorMsg msg[21]  {errorCode=" + errorCode + "{" + ServerCode.getErrorFromCode(errorCode) + "}," + "{extraCode=" + extra + "}";
        if (!extraData.isEmpty()) {
            result += "{extraData=" + extraData + "}";
        }
        return result;
    }

    @Override
    protected boolean serialize(SotiDataBuffer out) throws IOException {
        out.writeInt(errorCode);
        // A zero extra code is left out of the output. A reader that finds no second int keeps
        // extra at 0, so the value still round-trips.
        if (extra != 0) {
            out.writeInt(extra);
        }
        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer in) throws IOException {
        errorCode = in.readInt();
        if (in.hasInt()) {
            extra = in.readInt();
        }

        if (in.hasInt()) {
            final String fromServer = in.readString();
            final StringTokenizer st = new StringTokenizer(fromServer, "|");
            // Tokens are taken two at a time, so an odd trailing token is dropped. For example,
            // "a|1|b" gives 3 / 2 = 1 pair, a=1. StringTokenizer skips empty fields, and a
            // repeated key keeps its last value.
            int tokenSize = st.countTokens() / TOKENS_IN_A_PAIR;
            for (int pairNum = 0; pairNum < tokenSize; pairNum++) {
                //each pair is in this sequence :- key|value
                extraData.put(st.nextToken(), st.nextToken());
            }
        }
        return true;
    }
}
