package app.data.forum;

/** One forum's client state. */
public class ForumService {
    public long moduleId;
}
