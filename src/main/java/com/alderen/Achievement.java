/*
 * Holds the achievement catalogue (titles, descriptions, points) in static arrays that Connect and
 * Profile share. download queues a catalogue request through Connect. When the reply arrives,
 * Connect calls getAchievements, which parses it and sets hasAchievements. upload sends the IDs
 * the player has unlocked.
 */
package com.alderen;

public class Achievement {
    public static boolean hasAchievements = false;
    public static StringBuffer[] aTitles;
    public static StringBuffer[] aDescriptions;
    public static int[] aPoints;

    public Achievement() {
        hasAchievements = false;
    }

    public static void download() {
        Connect.send("fetch=1", "ach", 8, 6);
    }

    public static void upload(final Profile myProfile) {
        String postCommand = "pid=" + Connect.encode(Profile.profileID);
        StringBuffer myText = new StringBuffer();
        // Walks from the end, so unlocked indices 0 and 2 give "3;1;": one-based IDs, each
        // followed by ';'.
        for (int i = Profile.yourAchievements.length; --i >= 0; ) {
            if (Profile.yourAchievements[i]) {
                myText.append(i + 1);
                myText.append(";");
            }
        }
        Connect.send(postCommand + "&aid=" + myText.toString(), "ach", 7, 5);
    }

    public static void getAchievements() {
        StringBuffer info = Connect.serverResponse;
        int pos = 0, achievementCount = 0;
        int i;
        // The reply is count;title;description;points;... and the added ';' ends the last field,
        // so "1;Win;Beat it;10" parses to one entry worth 10 points.
        info.append(";");
        pos = info.indexOf(";");
        achievementCount = Integer.parseInt(info.substring(0, pos));
        aTitles = new StringBuffer[achievementCount];
        aDescriptions = new StringBuffer[achievementCount];
        aPoints = new int[achievementCount];
        // A fresh array, so every unlocked flag is cleared whenever a catalogue is parsed.
        Profile.yourAchievements = new boolean[achievementCount];
        // remove achievement count from string
        info.delete(0, pos + 1);
        for (i = 0; i < achievementCount; i++) {
            pos = info.indexOf(";");
            aTitles[i] = new StringBuffer(info.substring(0, pos));
            info.delete(0, pos + 1);
            pos = info.indexOf(";");
            aDescriptions[i] = new StringBuffer(info.substring(0, pos));
            info.delete(0, pos + 1);
            pos = info.indexOf(";");
            aPoints[i] = Integer.parseInt(info.substring(0, pos));
            info.delete(0, pos + 1);
        }
        hasAchievements = true;
    }

}
