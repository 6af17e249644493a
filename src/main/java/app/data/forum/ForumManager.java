package app.data.forum;

import com.appyet.context.ApplicationContext;

/** The forum client: one ForumService per Forum module. */
public class ForumManager {
    private final ApplicationContext appContext;

    public ForumManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }
}
