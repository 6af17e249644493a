package app.forum;

import com.appyet.AppTestBase;

import org.junit.After;
import org.junit.Before;

import forumserver.ForumServer;

/** Runs the forum server stand-in on the forum module's address (module 9) for each test. */
public abstract class ForumTestBase extends AppTestBase {
    protected ForumServer server;

    @Before
    public void startServer() throws Exception {
        server = ForumServer.start(8767, ForumServer.SEED);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Keeps a user's access token as the sign-in screen does. */
    protected void storeToken(String token) {
        app.preferences.setAccessToken(app.forumManager.getForumService(9), token);
    }
}
