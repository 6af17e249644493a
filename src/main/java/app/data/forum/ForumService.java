package app.data.forum;

import org.apache.xmlrpc.client.XmlRpcClient;

import java.util.HashMap;

/** One forum's client state: its address, settings, session and signed-in user. */
public class ForumService {
    /** The signed-in user. */
    public static class User {
        public String userId;
        public String userName;
        public String avatarUrl;
    }

    public long moduleId;
    public XmlRpcClient client;
    /** The forum's settings as the server gives them; null until loaded. */
    public HashMap<String, Object> forumInfo;
    public String sessionToken;
    public User user;

    public boolean isSignedIn() { return user != null; }
    public boolean isGuestSearchAllowed() { return flag("guest_search"); }
    public boolean isSignUpEnabled() { return flag("sign_up"); }
    public boolean isMessageEnabled() { return flag("messages"); }
    public boolean isConversationEnabled() { return flag("conversations"); }
    public boolean isPeopleEnabled() { return flag("people"); }
    public boolean isStatisticsEnabled() { return flag("statistics"); }

    private boolean flag(String key) {
        return forumInfo != null && Boolean.TRUE.equals(forumInfo.get(key));
    }
}
