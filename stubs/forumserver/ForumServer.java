// Stand-in for a forum site (a real one cannot be had here): a small XML-RPC server on 127.0.0.1 that holds, in
// memory from forum-seed.json beside this file, the forum's settings, users, sessions and conversations, and answers
// the calls the app's forum client makes. Apache XML-RPC's WebServer does the protocol work.
// Run: java -cp <class path> forumserver.ForumServer [port (8767)] [seed file]; tests start it in-process.
package forumserver;

import com.google.gson.Gson;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
    public static final String SEED = "stubs/forumserver/forum-seed.json";

    /** The seed file's shape. */
    public static class User {
        public String id, name, token, icon;
    }

    public static class Conversation {
        public String id, title, from;
        public List<String> to;
        public int ageHours;
    }

    /** Guest search, sign-up, messages, conversations, people, statistics: on or off. */
    public Map<String, Boolean> settings;
    public List<User> users;
    public List<Conversation> conversations;
    /** Session token -> user id. */
    public final transient Map<String, String> sessions = new ConcurrentHashMap<>();
    private final transient long started = System.currentTimeMillis();
    private transient WebServer webServer;

    /**
     * The seed is read once into memory, and nothing is written back, so sign-ins and sessions are
     * lost when the server stops.
     */
    public static ForumServer start(int port, String seedFile) throws IOException {
        ForumServer forum;
        try (Reader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            forum = new Gson().fromJson(reader, ForumServer.class);
        }
        forum.webServer = new WebServer(port, InetAddress.getByName("127.0.0.1")) {
            @Override
            protected ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
                ServerSocket socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(address, port), backlog);
                return socket;
            }
        };
        final ForumServer f = forum;
        forum.webServer.getXmlRpcServer().setHandlerMapping(name -> {
            // Only these five calls are answered, and any other method name fails with a
            // no-such-handler fault, whereas a real forum serves many more calls.
            if (!name.matches("get_config|login|get_user|logout|get_conversations")) {
                throw new XmlRpcNoSuchHandlerException("No such method: " + name);
            }
            return request -> f.answer(name, request);
        });
        forum.webServer.start();
        return forum;
    }

    public void stop() {
        webServer.shutdown();
    }

    Object answer(String method, XmlRpcRequest request) throws XmlRpcException {
        switch (method) {
            case "get_config":
                return new HashMap<>(settings);
            case "login":
                for (User user : users) {
                    if (user.token.equals(request.getParameter(0))) {
                        String session = UUID.randomUUID().toString();
                        sessions.put(session, user.id);
                        return session;
                    }
                }
                throw new XmlRpcException(401, "Invalid access token");
            case "logout":
                return sessions.remove(request.getParameter(0)) != null;
            case "get_user":
                return userStruct(user(sessionUser(request)));
            default:
                String me = sessionUser(request);
                int page = (Integer) request.getParameter(1), size = (Integer) request.getParameter(2);
                List<Object> mine = new ArrayList<>();
                for (Conversation c : conversations) {
                    if (c.from.equals(me) || c.to.contains(me)) {
                        mine.add(conversationStruct(c));
                    }
                }
                mine.sort((a, b) -> ((Date) ((Map) b).get("time")).compareTo((Date) ((Map) a).get("time")));
                Map<String, Object> answer = new HashMap<>();
                answer.put("total", mine.size());
                answer.put("list", mine.subList(Math.min(page * size, mine.size()), Math.min(page * size + size, mine.size())).toArray());
                return answer;
        }
    }

    private String sessionUser(XmlRpcRequest request) throws XmlRpcException {
        String userId = sessions.get(request.getParameter(0));
        if (userId == null) {
            throw new XmlRpcException(401, "Please sign in again: the session is not valid");
        }
        return userId;
    }

    private User user(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> userStruct(User user) {
        Map<String, Object> struct = new HashMap<>();
        struct.put("user_id", user.id);
        struct.put("username", user.name.getBytes(StandardCharsets.UTF_8));
        struct.put("icon_url", user.icon);
        return struct;
    }

    private Map<String, Object> conversationStruct(Conversation c) {
        Map<String, Object> participants = new HashMap<>();
        participants.put(c.from, userStruct(user(c.from)));
        for (String id : c.to) {
            participants.put(id, userStruct(user(id)));
        }
        Map<String, Object> struct = new HashMap<>();
        struct.put("conv_id", c.id);
        struct.put("conv_title", c.title);
        struct.put("author_id", c.from);
        struct.put("time", new Date(started - c.ageHours * 3600000L));
        struct.put("participants", participants);
        return struct;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8767;
        start(port, args.length > 1 ? args[1] : SEED);
        System.out.println("Forum server on http://127.0.0.1:" + port + "/mobiquo (Ctrl-C stops it)");
    }
}
