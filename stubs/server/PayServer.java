// Stand-in server part: see Stub.java.
public class PayServer {
    static String handle(Stub.Request r) {
        return null;
    }

    /** Whether a pay order made for this merge/out order id has been paid. */
    static boolean isPaid(String outOrderId) {
        return false;
    }
}
