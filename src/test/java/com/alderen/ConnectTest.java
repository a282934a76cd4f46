/*
 * Drives the static Connect, HighScore, Achievement and Profile calls against Host's local
 * ScoreboardServer. Requests run off the test thread, so each test polls with Host.await until the
 * shared statics, or the requests and awards the server records, show the result. The test line
 * that expects "busy" shows Connect refuses a second send while one is pending, so tests wait for
 * idle between sends.
 */
package com.alderen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.alderen.server.ScoreboardServer;
import com.dornevan.engine.Host;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AldeRen library's calls, joined as the game joins them, against the scoreboard stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private ScoreboardServer board;
    private Connect connect;

    @Before
    public void joinAsTheGameDoes() {
        board = Host.SCOREBOARD;
        connect = new Connect();
        // Forcing idle before init gives each test the start state that idle() waits for.
        Connect.setIdle();
        Connect.init(1, 1, "key");
    }

    /**
     * Reaching idle is the only sign here that a sent request has finished.
     */
    private static void idle() throws InterruptedException {
        Host.await(() -> Connect.getState() == Connect.CONNECT_STATE_IDLE);
    }

    @Test
    public void scoresAddedComeBackBestFirstForTheViewAsked() throws Exception {
        connect.setPlayer("ann");
        Connect.addScore("ann", 800000, "a");
        idle();
        // The name holds & and =, so it only comes back unchanged if the request body encodes its
        // fields.
        Connect.addScore("bob&co=1", 900000, "");
        idle();
        // The server's last request must carry sgd=2 and vw=2, so RX_HIGHSCORE_WEEK goes out as 2.
        Connect.setSubGameId(2);
        Connect.setScoreView(HighScore.RX_HIGHSCORE_WEEK);
        Connect.getScore(0, 10);
        // The list is filled best first, so waiting on slot 1 means both scores are in: 900000 at
        // index 0 and 800000 at index 1.
        Host.await(() -> "ann".equals(HighScore.highnames[1]));
        assertEquals("bob&co=1", HighScore.highnames[0]);
        assertEquals("900000", HighScore.highscores[0]);
        assertEquals("800000", HighScore.highscores[1]);
        assertEquals("2", board.lastRequest.get("vw"));
        assertEquals("2", board.lastRequest.get("sgd"));
    }

    @Test
    public void achievementsDownloadedAreAwardedOnceWithAToastAndUploaded() throws Exception {
        connect.initAchievements();
        Host.await(() -> Achievement.hasAchievements);
        assertEquals("Grenadier", Achievement.aTitles[1].toString());
        assertEquals(20, Achievement.aPoints[1]);
        connect.setPlayer("cat");
        // The first award of id 2 returns true, leaves its toast showing and uploads "2;" for the
        // player; a repeat returns false.
        assertTrue(connect.setAchievement(2));
        assertFalse(Connect.myToast.isDone());
        Host.await(() -> "2;".equals(board.awards.get("cat")));
        assertFalse(connect.setAchievement(2));
    }

    @Test
    public void profileKeepsItsSettingsUntilReset() {
        Context context = RuntimeEnvironment.getApplication();
        // Values are saved, wiped by resetSettings and then cleared by hand before loading, so
        // each assert shows the value came back from storage under the mail key.
        Profile.yourAchievements = new boolean[] {false, true};
        Profile.aldeRenTwitterName = "dan";
        Profile.aldeRenTwitterPass = "pw";
        HighScore.highnames[0] = "eve";
        HighScore.highscores[0] = "77";
        Profile.saveSettings(context, "dan@example.org");
        Profile.resetSettings();
        assertFalse(Profile.hasValidMail());
        assertNull(Profile.aldeRenTwitterName);
        Profile.yourAchievements = new boolean[2];
        HighScore.highnames[0] = null;
        Profile.loadSettings(context, "dan@example.org");
        assertTrue(Profile.hasValidMail());
        assertEquals("dan", Profile.aldeRenTwitterName);
        assertEquals("pw", Profile.aldeRenTwitterPass);
        assertArrayEquals(new boolean[] {false, true}, Profile.yourAchievements);
        assertEquals("eve", HighScore.highnames[0]);
        assertEquals("77", HighScore.highscores[0]);
    }

    @Test
    public void twitterFieldsAreSentAndTheAvatarIsFetchedAt32x32() throws Exception {
        connect.setPlayer("fay");
        Profile.aldeRenTwitterName = "fay";
        Profile.aldeRenTwitterPass = "pw";
        Connect.setTwitter("fay_t", "se&c=ret");
        idle();
        assertArrayEquals(new String[] {"fay_t", "se&c=ret"}, board.twitter.get("fay"));
        connect.getAvatar();
        Host.await(() -> Profile.hasAvatar);
        // getAvatar's request is the last one seen, so its missing twitpass shows that only
        // setTwitter sent the password.
        assertNull("the password is sent once", board.lastRequest.get("twitpass"));
        assertEquals(32, Profile.avatar.getWidth());
        assertEquals(32, Profile.avatar.getHeight());

        // neither an address that is none nor an answer that is no image loses the avatar
        Bitmap avatar = Profile.avatar;
        Profile.setAvatar("no address");
        Profile.setAvatar(board.getUrl());
        assertEquals(avatar, Profile.avatar);
    }

    @Test
    public void sendIsRefusedOrFailsWithItsErrorCode() throws Exception {
        // Game id 0 and an empty company key are each refused before sending, each with its own
        // error code.
        Connect.init(0, 1, "key");
        assertFalse(Connect.send("vw=0", "scoreget", Connect.rx_GetScore, Connect.rx_APIGetScore));
        assertEquals(Connect.RX_ERROR_INVALID_GAME_ID, Connect.errorCode);
        Connect.init(1, 1, "");
        assertFalse(Connect.send("vw=0", "scoreget", Connect.rx_GetScore, Connect.rx_APIGetScore));
        assertEquals(Connect.RX_ERROR_INVALID_COMPANY_PWD, Connect.errorCode);
        Connect.init(1, 1, "key");
        // An unknown action is still sent; the server's 404 ends up in errorCode.
        assertTrue(Connect.send("x=1", "nosuch", 0, 0));
        assertFalse("busy", Connect.send("x=1", "nosuch", 0, 0));
        idle();
        assertEquals(404, Connect.errorCode);

        // a server that takes the request and never answers
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Connect.readTimeout = 500;
            // readTimeout is changed before Connect is constructed and httpPost is pointed
            // afterwards; the finally block repeats that order to restore 15000 ms and the board's
            // address for later tests.
            new Connect();
            Connect.httpPost.setURI(URI.create("http://127.0.0.1:" + silent.getLocalPort() + "/rxapi.php"));
            assertTrue(Connect.send("vw=0", "scoreget", Connect.rx_GetScore, Connect.rx_APIGetScore));
            idle();
            assertEquals(-1, Connect.errorCode);
        } finally {
            Connect.readTimeout = 15000;
            new Connect();
            Connect.httpPost.setURI(URI.create(board.getUrl()));
        }
    }

    @Test
    public void initAfterCloseSendsAgain() throws Exception {
        // close followed by init must still let a score request finish with no error.
        Connect.close();
        Connect.init(1, 1, "key");
        Connect.getScore(0, 10);
        idle();
        assertEquals(Connect.RX_ERROR_NO_ERROR, Connect.errorCode);
    }
}
