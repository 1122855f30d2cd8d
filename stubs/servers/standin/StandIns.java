/*
 * Stand-in servers for the app's outside services, started on this machine by the start command
 * and by the tests that need them. Each server is a small replacement, not the real service.
 */
package standin;

import java.io.IOException;

public final class StandIns {
    public static final int CONTENT_PORT = 8443;
    public static final int ACCOUNT_PORT = 8081;
    public static final int COMMUNITY_PORT = 8082;
    public static final int TWITTER_PORT = 8084;
    public static final int ECHO_PORT = 8445;
    public static final int COMMENT_PORT = 443;

    private static boolean sStarted;

    private StandIns() {
    }

    /** Starts every stand-in once per JVM; later calls do nothing. */
    public static synchronized void startAll() throws IOException {
        if (sStarted) {
            return;
        }
        ContentSearchServer.start(CONTENT_PORT);
        AccountServer.start(ACCOUNT_PORT);
        CommunityServer.start(COMMUNITY_PORT);
        TwitterServer.start(TWITTER_PORT);
        EchoServer.start(ECHO_PORT);
        CommentServer.start(COMMENT_PORT);
        sStarted = true;
    }

    public static void main(String[] args) throws Exception {
        startAll();
        System.out.println("stand-in servers running");
        Thread.currentThread().join();
    }
}
