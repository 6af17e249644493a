package app.data.forum;

/** A private conversation of the forum. */
public class ForumConversation {
}
