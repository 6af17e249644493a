package app.data.forum;

/** What the forum screens share: the conversation being opened. */
public class ForumSession {
    public ForumConversation selectedConversation;
}
