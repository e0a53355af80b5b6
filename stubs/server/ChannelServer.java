// Stand-in server part: see Stub.java.
public class ChannelServer {
    static String handle(Stub.Request r) {
        return null;
    }
}
