// Stand-in server part: see Stub.java.
public class MergeServer {
    static String handle(Stub.Request r) {
        return null;
    }
}
