package com.alderen;

public class HighScore {
    public final static int RX_HIGHSCORE_ALLTIME = 0;
    public final static int RX_HIGHSCORE_TODAY = 1;
    public final static int RX_HIGHSCORE_WEEK = 2;
    public final static int RX_HIGHSCORE_MONTH = 3;
    public static int currentScoreView = RX_HIGHSCORE_ALLTIME;
    public static String[] highnames;
    public static String[] highscores;

    public HighScore() {
        highnames = new String[25];
        highscores = new String[25];
    }

    public static String getRankName(int whatRank) {
        StringBuffer sbLoadedHiscoreTable = Connect.serverResponse;
        int iStartIndex = 0;
        int iEndIndex = 0;
        int iArrIdx = 0;

        // Pad the table so the entries before whatRank can be skipped
        for (int j = whatRank; (--j >= 0);) {
            sbLoadedHiscoreTable.append(";");
        }
        // Skip all entries before whatRank
        for (iEndIndex = 0; (iArrIdx < whatRank) && (iEndIndex >= 0); iArrIdx++) {
            // Find the end of score tag, then the end of player name tag
            iEndIndex = sbLoadedHiscoreTable.indexOf(";", sbLoadedHiscoreTable.indexOf(";", iEndIndex + 1) + 1);
        }  // for (...
        if (iEndIndex < 0) {
            // Insufficient data in stored hiscore "frame"
            return ("");
        } else {
            iStartIndex = sbLoadedHiscoreTable.indexOf(";", iEndIndex + 1);
            iEndIndex = sbLoadedHiscoreTable.indexOf(";", iStartIndex + 1);
            return ((iEndIndex > iStartIndex) ? sbLoadedHiscoreTable.substring(iStartIndex + 1, iEndIndex) : "");
        }
    }

    public static String getRankScore(int whatRank) {
        StringBuffer sbLoadedHiscoreTable = Connect.serverResponse;
        int iStartIndex = 0;
        int iEndIndex = 0;
        int iArrIdx = 0;

        // Pad the table so the entries before whatRank can be skipped
        for (int j = whatRank; (--j >= 0);) {
            sbLoadedHiscoreTable.append(";");
        }
        // Skip all entries before whatRank
        for (iEndIndex = 0; (iArrIdx < whatRank) && (iEndIndex >= 0); iArrIdx++) {
            // Find the end of score tag, then the end of player name tag
            iEndIndex = sbLoadedHiscoreTable.indexOf(";", sbLoadedHiscoreTable.indexOf(";", iEndIndex + 1) + 1);
        }  // for (...
        iStartIndex = iEndIndex;
        iEndIndex = sbLoadedHiscoreTable.indexOf(";", iStartIndex + 1);
        return (((iStartIndex >= 0) && (iEndIndex > iStartIndex)) ? sbLoadedHiscoreTable.substring((iArrIdx == 0) ? iStartIndex : iStartIndex + 1, iEndIndex) : "");
    }
}
