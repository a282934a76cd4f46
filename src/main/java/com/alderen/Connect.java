/*
 * Client for a score and achievement web service: callers queue one request at a time with send,
 * and a single background thread started by init posts it and hands the reply to processAPICall.
 * Form parameters live in the shared postParams list; the identity ones set by init, setSubGameId
 * and setScoreDump stay across requests, while send drops and rebuilds the rest. connectState is
 * the handshake: send sets SENDING, the worker polls it, and it returns to IDLE once the reply is
 * handled or the post throws. Before init, send fails with the password error because cPwd starts
 * empty.
 */
package com.alderen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class Connect {
    public final static int rx_AddScore = 1;
    public final static int rx_GetScore = 2;
    public final static int rx_APISetTwitter = 2;
    public final static int rx_APIGetAvatar = 1;
    public final static int rx_APIGetScore = 3;
    public final static int rx_APISetScore = 4;
    public final static int rx_APISetAchievement = 5;
    public final static int rx_APIGetAchievement = 6;
    public final static int rx_AddAchievement = 7;
    public final static int rx_GetAchievement = 8;
    public final static int rx_GetProfile = 9;
    public final static int ALDEREN_SETTINGS = 1;
    /**
     * Read once, when the class loads, because httpPost below is built from it; the alderen.url
     * system property overrides the default.
     */
    protected static String alderenServerUrl = System.getProperty("alderen.url", "http://scoreboard.example/rxapi.php");
    protected static int gId = -1, cId = -1, sgid = -1;
    protected static int readTimeout = 15000;
    protected static String cPwd = "";
    protected static String scoreDump = "";
    public static final int RX_ERROR_NO_ERROR = 0;
    public static final int RX_ERROR_INVALID_GAME_ID = 100;
    public static final int RX_ERROR_INVALID_COMPANY_PWD = 101;
    public static final int RX_ERROR_NO_RESULT = 2;
    /**
     * Reset at the start of each post. Set to -1 when the post or reply handling throws, to a
     * server code from the reply's first three characters, or to 100 or 101 by send itself.
     */
    public static int errorCode = RX_ERROR_NO_ERROR;
    public final static int CONNECT_STATE_SENDING = 1;
    public final static int CONNECT_STATE_IDLE = 2;
    public final static int CONNECT_STATE_FETCHED = 3;
    /**
     * Written by caller threads and the worker thread, hence volatile; only send sets SENDING, and
     * only when it is not already SENDING.
     */
    public static volatile int connectState = CONNECT_STATE_IDLE;
    public static int rxState = -1;
    public static int rxAPICall = -1;
    public final static String RX_VERSION = "22";
    public static Toast myToast;
    protected static URL alderenUrl = null;
    protected static BufferedReader serverInputReader = null;
    protected static byte[] responseBuffer = new byte[256];
    /**
     * Body of the last reply, lines joined without their breaks and any status prefix removed; the
     * parsers in Achievement and HighScore read and edit this buffer in place.
     */
    public static StringBuffer serverResponse = new StringBuffer();
    public static String serverCode = null;
    protected static Thread runningThread = null;
    protected static volatile boolean isRunning = true;
    protected static DefaultHttpClient httpClient = new DefaultHttpClient();
    protected static HttpPost httpPost = new HttpPost(alderenServerUrl);
    protected static List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
    // sent with every request; the rest belong to one request only
    protected static final List<String> keptParams = Arrays.asList("gid", "cid", "cpw", "rvx", "sgd", "dump");
    Profile myPlayer;
    HighScore myHighscore;
    Achievement myAchievement;

    /**
     * Timeouts go on the shared static client, so each Connect built sets them for all requests:
     * 10 s to connect, readTimeout (15 s) per read.
     */
    public Connect () {
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        httpClient.getParams().setParameter(
                CoreConnectionPNames.SO_TIMEOUT, readTimeout);
        myToast = new Toast();
        myPlayer = new Profile();
        myAchievement = new Achievement();
        myHighscore = new HighScore();
    }

    public static void setSubGameId(int gameId) {
        sgid = gameId;
        addOrReplacePostParam("sgd", Integer.toString(sgid));
    }

    public static void setScoreDump(String scoreDump) {
        Connect.scoreDump = scoreDump;
        addOrReplacePostParam("dump", Connect.scoreDump);
    }

    /**
     * Later calls only replace the identity parameters, since runningThread is set. close nulls
     * it, so the next init starts a fresh worker.
     */
    public static void init(final int gameId, final int companyId, String companyPwd) {
        gId = gameId;
        cId = companyId;
        cPwd = companyPwd;
        addOrReplacePostParam("gid", Integer.toString(gId));
        addOrReplacePostParam("cid", Integer.toString(cId));
        addOrReplacePostParam("cpw", cPwd);
        addOrReplacePostParam("rvx", RX_VERSION);
        if (runningThread == null) {
            isRunning = true;
            runningThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning) {
                        switch (connectState) {
                            case CONNECT_STATE_SENDING:
                                errorCode = RX_ERROR_NO_ERROR;
                                serverResponse.delete(0, serverResponse.length());
                                try {
                                    final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, HTTP.ISO_8859_1);
                                    httpPost.setEntity(entity);
                                    final HttpResponse response = httpClient.execute(httpPost);
                                    serverInputReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                                    String responseLine = null;
                                    while ((responseLine = serverInputReader.readLine()) != null) {
                                        serverResponse.append(responseLine);
                                    }
                                    if ((serverResponse == null) || (serverResponse.length() == 0)) {
                                        errorCode = RX_ERROR_NO_ERROR;
                                    } else if (isResponseStartingWithDigit(4)) {
                                        errorCode = RX_ERROR_NO_ERROR;
                                        serverResponse.delete(0, 4);
                                    } else if (isResponseStartingWithDigit(3)) {
                                        errorCode = Integer.parseInt(serverResponse.substring(0, 3).trim());
                                        serverResponse.delete(0, 3);
                                    }
                                    // FETCHED lasts only until processAPICall, which runs on this
                                    // worker thread and sets IDLE before parsing.
                                    connectState = CONNECT_STATE_FETCHED;
                                    processAPICall();
                                } catch (Exception e) {
                                    // Any failure, including a parse error inside processAPICall,
                                    // leaves errorCode -1 and the connection idle for the next
                                    // send.
                                    errorCode = -1;
                                    connectState = CONNECT_STATE_IDLE;
                                } finally {
                                    safeCloseResources();
                                }
                                break;
                            default:
                                break;
                        } // switch
                        // A queued request waits up to this long before it is posted.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // close() ended this thread; a later init may run another
                            return;
                        }
                    } // isRunning
                } // public void run()
            });
            runningThread.start();
        }
    }

    public static void setIdle() {
        connectState = CONNECT_STATE_IDLE;
        safeCloseResources();
    }

    public static int getState() {
        return (connectState);
    }

    private static void safeCloseResources() {
        if (serverInputReader != null) {
            try {
                serverInputReader.close();
            } catch (Exception e) {
                // Nothing to do
            }
            serverInputReader = null;
        }
    }

    public static void close() {
        if (runningThread != null) {
            // Ends the thread if it is sleeping between polls; otherwise the cleared isRunning
            // stops the loop at its next check.
            runningThread.interrupt();
            runningThread = null;
        }
        isRunning = false;
    } // public static void close() {

    /**
     * cmd holds name=value pairs joined by '&', apiCall goes out as req, state is kept in rxState,
     * and APICall picks the handler in processAPICall. Returns false, with the parameters
     * untouched, when a request is in flight or init has not set a password and a positive game
     * ID.
     */
    public static boolean send(String cmd, String apiCall, int state, int APICall) {
        if (connectState == CONNECT_STATE_SENDING) {
            // Connection is busy!
            return (false);
        }
        if ((cPwd == null) || (cPwd.equals(""))) {
            errorCode = RX_ERROR_INVALID_COMPANY_PWD;
            return (false);
        }
        if (gId > 0) {
            // Walks backwards so a removal does not skip the next entry; only the keptParams names
            // survive.
            for (int i = postParams.size() - 1; i >= 0; i--) {
                if (!keptParams.contains(postParams.get(i).getName())) {
                    postParams.remove(i);
                }
            }
            // name=value pairs joined by '&', each value form-encoded (see encode)
            final String[] commandSplit = cmd.split("&");
            for (int i = 0; (i < commandSplit.length); i++) {
                // The limit of 2 keeps any further '=' inside the value, and each piece must
                // contain '='. Decoding undoes encode, so "a%26b" arrives as "a&b".
                final String[] pair = commandSplit[i].split("=", 2);
                addOrReplacePostParam(pair[0], URLDecoder.decode(pair[1]));
            }
            addOrReplacePostParam("req", apiCall);
            rxState = state;
            rxAPICall = APICall;
            // Set last, after the parameters and the handler are in place, so the worker, which
            // reads this volatile first, never starts on a half-built request.
            connectState = CONNECT_STATE_SENDING;
        } else {
            errorCode = RX_ERROR_INVALID_GAME_ID;
            return (false);
        }
        return (true);
    }

    /**
     * True when each of the first charCount characters is a digit or a Unicode space character,
     * and false when the buffer is shorter. With 3, "  7x" is true, and trim then parses the code
     * as 7.
     */
    public static boolean isResponseStartingWithDigit(int charCount) {
        if (charCount <= serverResponse.length()) {
            for (int i = charCount - 1; i >= 0; i--) {
                final char c = serverResponse.charAt(i);
                if (!Character.isSpaceChar(c) && (!Character.isDigit(c))) {
                    return (false);
                }
            }
            return (true);
        }
        return (false);
    }

    /** A value as a command carries it, so that '&', '=' and the rest in it arrive as they are. */
    static String encode(String value) {
        // String.valueOf turns null into the text "null"; the one-argument URLEncoder uses the
        // platform's default charset.
        return URLEncoder.encode(String.valueOf(value));
    }

    /**
     * Keeps names unique: at most one earlier entry with this name is removed, and the new pair is
     * appended, so a replaced parameter moves to the end.
     */
    private static void addOrReplacePostParam(String name, String value) {
        for (int i = postParams.size() - 1; i >= 0; i--) {
            if (postParams.get(i).getName().equals(name)) {
                postParams.remove(i);
                break;
            }
        }
        postParams.add(new BasicNameValuePair(name, value));
    }

    public static final void makeText(String myTitle, String myText, int myLength, int myAlign) {
        myToast.makeText(myTitle, myText, myLength, myAlign);
    }

    public static final void processAPICall() {
        // Returns to IDLE and closes the reader before parsing; a handler that throws is caught by
        // the worker, which records -1.
        setIdle();
        switch (rxAPICall) {
            default:
                // do nothing
                break;
            case Connect.rx_APIGetAvatar:
                if (errorCode == RX_ERROR_NO_ERROR) {
                    Profile.setAvatar(serverResponse.toString());
                }
                break;
            case Connect.rx_APISetTwitter:
                break;
            case Connect.rx_APIGetScore:
                // Fills entries 0 to 9 whatever errorCode is; each HighScore lookup first appends
                // ';' padding to serverResponse, and short tables give empty strings.
                for (int i = 0; (i < 10); i++) {
                    HighScore.highscores[i] = null;
                    HighScore.highnames[i] = null;
                    HighScore.highscores[i] = HighScore.getRankScore(i);
                    HighScore.highnames[i] = HighScore.getRankName(i);
                }
                break;
            case Connect.rx_APISetScore:
                if (errorCode == RX_ERROR_NO_ERROR) {
                    myToast.makeText("Highscore", "Uploaded to scoreboard.example", Toast.DURATION_LONG, Toast.PLACE_BOTTOM);
                }
                break;
            case Connect.rx_APIGetAchievement:
                Achievement.getAchievements();
                break;
        }
    }

    public final void setPlayer(String profileID) {
        Profile.profileID = profileID;
    }

    public final void getAvatar() {
        // Asks only when the mail address is valid and a twitter name or password is already
        // stored.
        if (Profile.hasValidMail() && ((Profile.aldeRenTwitterName.length() >= 1) || Profile.aldeRenTwitterPass.length() >= 1)) {
            String postCommand = "pid=" + encode(Profile.profileID);
            send(postCommand + "&avatar=1", "pro", Connect.rx_GetProfile, Connect.rx_APIGetAvatar);
        }
    }

    public final static void setTwitter(String user, String password) {
        if (Profile.hasValidMail() && ((Profile.aldeRenTwitterName.length() >= 1) || Profile.aldeRenTwitterPass.length() >= 1)) {
            // only called if a twitter-account is attached
            String postCommand = "pid=" + encode(Profile.profileID);
            send(postCommand + "&twitname=" + encode(user) + "&twitpass=" + encode(password), "pro", Connect.rx_GetProfile, Connect.rx_APISetTwitter);
        }
    }

    public final void initAchievements() {
        if (!Achievement.hasAchievements) {
            Achievement.download();
        }
    }

    /**
     * Used instead of a download and ignored once a catalogue is loaded. The arrays are stored,
     * not copied, and yourAchievements is sized from the titles.
     */
    public final void initAchievements(StringBuffer[] aTitles, StringBuffer[] aDescriptions, int[] aPoints) {
        if (!Achievement.hasAchievements) {
            Achievement.aTitles = aTitles;
            Achievement.aDescriptions = aDescriptions;
            Achievement.aPoints = aPoints;
            Achievement.hasAchievements = true;
            Profile.yourAchievements = new boolean[Achievement.aTitles.length];
        }
    }

    /**
     * AchievementID is one-based: ID 1 marks index 0. This needs a loaded catalogue and returns
     * true only when this call unlocks it.
     */
    public final boolean setAchievement(int AchievementID) {
        // only while the connection is idle
        if (getState() != CONNECT_STATE_IDLE) {
            return false;
        }
        // each achievement is awarded only once
        if (!Profile.yourAchievements[AchievementID - 1]) {
            Profile.yourAchievements[AchievementID - 1] = true;
            myToast.makeText(Achievement.aTitles[AchievementID - 1].toString(),
                    Achievement.aDescriptions[AchievementID - 1].toString(),
                    Integer.toString(Achievement.aPoints[AchievementID - 1]), Toast.DURATION_LONG, Toast.PLACE_BOTTOM);
            if (Profile.hasValidMail()) {
                // upload achievement
                Achievement.upload(myPlayer);
            }
            return true;
        } else {
            // achievement already unlocked
            return false;
        }
    }

    /**
     * Accepts views 0 to 3, all-time to month; other values leave the view unchanged.
     */
    public static void setScoreView(int rankingView) {
        if ((rankingView >= HighScore.RX_HIGHSCORE_ALLTIME) && (rankingView <= HighScore.RX_HIGHSCORE_MONTH)) {
            HighScore.currentScoreView = rankingView;
        }
    }

    /**
     * Adds a score on the server.
     *
     * @param playerName String
     * @param finalScore int
     * @param subCategory String
     */
    public static void addScore(String playerName, int finalScore, String subCategory) {
        if (Profile.hasValidMail()) {
            // The score is filed under the given name, not Profile.profileID, and nothing is sent
            // without a valid mail address.
            String postCommand = "pid=" + encode(playerName);
            postCommand += "&score=" + finalScore;
            Connect.send(postCommand + "&scp=" + encode(subCategory), "scoreadd", Connect.rx_AddScore, Connect.rx_APISetScore);
        }
    }

    public static void getScore(int startOffset, int endOffset) {
        // Sends the current view with both offsets; the reply fills HighScore's first ten entries
        // through processAPICall.
        String postCommand = "vw=" + HighScore.currentScoreView;
        postCommand += "&start=" + startOffset;
        Connect.send(postCommand + "&end=" + endOffset, "scoreget", Connect.rx_GetScore, Connect.rx_APIGetScore);
    }

}
