/*
 * Keeps one XML-RPC client per module id, built on first request from the "url" field of that
 * module's JSON data, and records the forum last returned as current. Every method that takes a
 * module id goes through getForumService, so each such call also moves current to that forum.
 * signIn, hasSession and clearSession then act on current, so some id-taking call must come first
 * or current is still null. Server replies are read as untyped structs (string-keyed maps, object
 * arrays, byte arrays for user names) and copied into ForumService fields or an ApiResult page.
 */
package app.data.forum;

import com.appyet.context.ApplicationContext;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.feed.common.ErrorLogger;
import app.net.api.ApiResult;

/**
 * The forum client: one ForumService per Forum module, talking XML-RPC to the address in the module's data. The
 * session calls without a module id act on the forum last asked for.
 */
public class ForumManager {
    private final ApplicationContext appContext;
    /**
     * One entry per module id; entries are only added, so a forum keeps its client, settings and
     * session token for as long as this manager lives.
     */
    private final Map<Long, ForumService> services = new HashMap<>();
    private ForumService current;

    public ForumManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns the cached service or builds it; synchronized so two threads asking for the same new
     * module cannot both build and store a client. Asking for id 7 twice gives the same object,
     * and the second call skips the JSON parse.
     */
    public synchronized ForumService getForumService(long moduleId) {
        ForumService service = services.get(moduleId);
        if (service == null) {
            service = new ForumService();
            service.moduleId = moduleId;
            // When the module's data has no "url" field, get returns null and getAsString fails
            // before anything is cached.
            String url = new Gson().fromJson(appContext.dbManager.getModule(moduleId).getJsonData(), JsonObject.class).get("url").getAsString();
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            try {
                config.setServerURL(new URL(url));
            } catch (MalformedURLException ex) {
                // A bad address becomes an unchecked exception carrying the address text; nothing
                // was stored, so the next call for this module tries again.
                throw new IllegalArgumentException(url, ex);
            }
            service.client = new XmlRpcClient();
            service.client.setConfig(config);
            services.put(moduleId, service);
        }
        // Set on cache hits too, which is what makes the id-less session calls follow the last
        // forum asked for.
        current = service;
        return service;
    }

    @SuppressWarnings("unchecked")
    public void loadForumInfo(long moduleId) throws XmlRpcException {
        ForumService service = getForumService(moduleId);
        // get_config takes no arguments; the reply replaces the whole map that ForumService's flag
        // getters read.
        service.forumInfo = (HashMap<String, Object>) service.client.execute("get_config", new Object[0]);
    }

    public boolean hasSession() {
        return current != null && current.sessionToken != null;
    }

    /** Opens a session from a stored access token (none: stays signed out); the user agent goes with each call. */
    public void signIn(String accessToken, String userAgent) throws XmlRpcException {
        ((XmlRpcClientConfigImpl) current.client.getConfig()).setUserAgent(userAgent);
        // With a null token only the user agent changes, and any session token already held is
        // left as it was.
        if (accessToken != null) {
            current.sessionToken = (String) current.client.execute("login", new Object[] {accessToken});
        }
    }

    @SuppressWarnings("unchecked")
    public void loadUser(long moduleId) throws XmlRpcException {
        ForumService service = getForumService(moduleId);
        // Without a session the user is cleared and no request is sent, so isSignedIn reads false.
        if (service.sessionToken == null) {
            service.user = null;
            return;
        }
        Map<String, Object> struct = (Map<String, Object>) service.client.execute("get_user", new Object[] {service.sessionToken});
        ForumService.User user = new ForumService.User();
        user.userId = (String) struct.get("user_id");
        // The server sends the user name as bytes, decoded here as UTF-8.
        user.userName = new String((byte[]) struct.get("username"), StandardCharsets.UTF_8);
        user.avatarUrl = (String) struct.get("icon_url");
        service.user = user;
    }

    /** Ends the session on the server; false when there was none. */
    public boolean signOut(long moduleId) {
        ForumService service = getForumService(moduleId);
        try {
            // With no token the logout request is never sent; the token is not cleared here
            // either, clearSession does that.
            return service.sessionToken != null && (Boolean) service.client.execute("logout", new Object[] {service.sessionToken});
        } catch (XmlRpcException ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    public void clearSession() {
        // Clears only the forum last passed to an id-taking method, not necessarily the one just
        // signed out.
        current.sessionToken = null;
    }

    @SuppressWarnings("unchecked")
    public ApiResult<ConversationPage> getConversations(long moduleId, int page, int pageSize) {
        ForumService service = getForumService(moduleId);
        ApiResult<ConversationPage> result = new ApiResult<>();
        try {
            Map<String, Object> struct = (Map<String, Object>) service.client.execute("get_conversations",
                    new Object[] {service.sessionToken == null ? "" : service.sessionToken, page, pageSize});
            result.data = new ConversationPage();
            result.data.conversations = new ArrayList<>();
            for (Object item : (Object[]) struct.get("list")) {
                Map<String, Object> c = (Map<String, Object>) item;
                ForumConversation conversation = new ForumConversation();
                conversation.conversationId = (String) c.get("conv_id");
                conversation.title = (String) c.get("conv_title");
                conversation.author = (String) c.get("author_id");
                conversation.time = (Date) c.get("time");
                conversation.participants = (HashMap<String, Object>) c.get("participants");
                result.data.conversations.add(conversation);
            }
            // Reached only when every row was read; an XmlRpcException sets only the error
            // message, while cast failures on the reply propagate to the caller.
            result.success = true;
        } catch (XmlRpcException ex) {
            result.errorMessage = ex.getMessage();
        }
        return result;
    }
}
