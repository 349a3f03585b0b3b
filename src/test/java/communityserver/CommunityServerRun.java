/*
 * Test host: starts the replacement community server (stubs/server) on a free loopback port before
 * the first test of the run and points the app's API and download hosts at it, so that every test,
 * in whichever class SoundboardNetwork first loads, talks to this machine only.
 */
package communityserver;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class CommunityServerRun extends RunListener {
    private CommunityServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = CommunityServer.start(0);
        System.setProperty("soundboard.backend", server.url());
        System.setProperty("soundboard.audio", server.url());
    }

    @Override
    public void testRunFinished(Result result) {
        server.stop();
    }
}
