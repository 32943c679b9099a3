package app.forum;

import com.appyet.context.ApplicationContext;

import forumserver.ForumServer;

import java.nio.file.Paths;

/**
 * Starts the stub forum server on a free loopback port and points the app's forum module at it.
 */
public class StubForum {
    public static final long MODULE_ID = 1;

    public static ForumServer start(ApplicationContext app) throws Exception {
        ForumServer server = ForumServer.start(0, Paths.get("stubs/forum-server/forum-data.txt"));
        app.dataManager.getModule(MODULE_ID).forumUrl = "http://127.0.0.1:" + server.getPort() + "/RPC2";
        return server;
    }
}
