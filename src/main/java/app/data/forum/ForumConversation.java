package app.data.forum;

import java.util.Date;
import java.util.HashMap;

/** A private conversation of the forum, as the server's struct gives it. */
public class ForumConversation {
    public String conversationId;
    public String title;
    /** The participant key of the one who started it. */
    public String author;
    public Date time;
    /** Participant key -> struct ("username" as bytes, "icon_url"). */
    public HashMap<String, Object> participants;
}
