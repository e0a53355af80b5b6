// Stand-in for the channel server (https://sdk.cyvatix.example): accounts, sessions, init, login. See Stub.java.
import java.util.HashMap;
import java.util.Map;

public class ChannelServer {

    /** A channel account. */
    static class Account {
        String uid;
        String username;
        String password;
        String mobile = "";
        String realName = "";
        String idCard = "";
        boolean adult;
    }

    /** Accounts by user name. */
    static final Map<String, Account> accounts = new HashMap<>();
    /** Login tokens the channel issued (the token in a login's extension) -> user name. */
    static final Map<String, String> tokens = new HashMap<>();

    static String handle(Stub.Request r) {
        if (!"sdk.cyvatix.example".equals(r.host)) return null;
        return ChannelTaskServer.handle(r);
    }
}
