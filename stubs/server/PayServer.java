// Stand-in server part: see Stub.java.
public class PayServer {
    static String handle(Stub.Request r) {
        return null;
    }
}
