// Stand-in for the channel server's order, role, real-name and gift-code paths. See Stub.java.
public class ChannelTaskServer {
    static String handle(Stub.Request r) {
        return null;
    }

    /** Whether a channel order made for this merge/out order id has been paid. */
    static boolean isPaid(String outOrderId) {
        return false;
    }
}
