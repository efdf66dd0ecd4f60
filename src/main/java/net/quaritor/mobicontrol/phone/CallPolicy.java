/*
 * Pairs an incoming and an outgoing CallPolicyBase with two notification flags, notifyServer and
 * notifyUser. The flags start false and are set after construction. empty() builds a policy whose
 * two sides have no number patterns and INHERITED mode, and isValid reports whether at least one
 * side has a pattern, so an empty policy is never valid.
 */
package net.quaritor.mobicontrol.phone;

public class CallPolicy {

    private final CallPolicyBase incomingPolicy;
    private final CallPolicyBase outgoingPolicy;
    /**
     * Not final: CallPolicyStorage sets both flags after construction, decoding them from stored
     * bits.
     */
    private boolean notifyServer;
    private boolean notifyUser;

    public CallPolicy(final CallPolicyBase inPolicy, final CallPolicyBase outPolicy) {
        incomingPolicy = inPolicy;
        outgoingPolicy = outPolicy;
    }

    public static CallPolicy empty() {
        return new CallPolicy(CallPolicyBase.empty(), CallPolicyBase.empty());
    }

    public boolean isNotifyServer() {
        return notifyServer;
    }

    public void setNotifyServer(boolean notifyServer) {
        this.notifyServer = notifyServer;
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public void setNotifyUser(boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    @Override
    public String toString() {
        return "CallPolicy{" +
                "IncomingNumbers=" + incomingPolicy +
                ", outgoingNumbers=" + outgoingPolicy +
                ", incomingMode=" + incomingPolicy.getMode() +
                ", outgoingMode=" + outgoingPolicy.getMode() +
                ", notifyServer: " + notifyServer + "; " +
                "notifyUser: " + notifyUser + "; " +
                '}';
    }

    /**
     * Only the pattern lists count, and modes and notify flags are ignored, so a DENY policy with
     * no numbers on either side is invalid.
     */
    public boolean isValid() {
        return !incomingPolicy.isNumbersEmpty() ||
                !outgoingPolicy.isNumbersEmpty();
    }

    public CallPolicyBase getIncomingPolicy() {
        return incomingPolicy;
    }

    public CallPolicyBase getOutgoingPolicy() {
        return outgoingPolicy;
    }
}
