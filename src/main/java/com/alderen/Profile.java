/*
 * Keeps the player's profile as static state shared by the whole app: an ID, two account strings,
 * achievement flags and a 32 by 32 avatar. loadSettings and saveSettings copy this state, plus ten
 * HighScore name and score slots, to and from a SharedPreferences file named "AldeRen@" plus the
 * ID. yourAchievements must be assigned before either call, since both read its length.
 */
package com.alderen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Profile {
	
	public static boolean []yourAchievements;
	
	public static Bitmap avatar;
	public static boolean hasAvatar;
	
	public static String profileID;
	public static String aldeRenTwitterName;
	public static String aldeRenTwitterPass;
	
	public final static int rx_GetAvatar = 1;
	
	/**
	 * Every new instance clears the shared static hasAvatar flag, so the avatar counts as missing
	 * until setAvatar succeeds again.
	 */
	public Profile() {
		hasAvatar = false;
	}
	
	public final static boolean hasValidMail() {
		return (profileID == null || profileID.length() == 0) ? false : true;
	}
	
	/**
	 * This is a blocking network fetch, so Android requires it off the main thread. A malformed
	 * URL or an IOException is printed and leaves avatar and hasAvatar as they were.
	 */
	public final static void setAvatar(String avatarUrl) {
		URL myFileUrl = null;
		try {
			myFileUrl= new URL(avatarUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		try {
			HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			final Bitmap image = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			// an answer that is no image leaves the avatar as it was
			if (image != null) {
				avatar = Bitmap.createScaledBitmap(image, 32, 32, true);
				hasAvatar = true;
			}
	} catch (IOException e) {
			e.printStackTrace();
	}
	}
	
	
	public final static void loadSettings(Context context, String pID) {
		
		profileID = pID;
		
		/* Load Settings */
        SharedPreferences settings = context.getSharedPreferences("AldeRen@" + profileID, 0);
        
        // pID only picks the file. The ID is then replaced by the stored email, or by "" if none
        // was saved, which hasValidMail rejects.
        profileID = settings.getString("email", ""); 
        
        aldeRenTwitterName = settings.getString("twitname", "");
        aldeRenTwitterPass = settings.getString("twitpass", "");
        
        for (int i=0;i<yourAchievements.length;i++) {
        	yourAchievements[i] = settings.getBoolean("achieve"+i, false);
        }
        
        int i = 10;
        // Walks slots 9 down to 0, so both HighScore arrays need at least ten entries.
        while(--i>=0) {
        	HighScore.highnames[i] = settings.getString("names" + i, "");
        	HighScore.highscores[i] = settings.getString("scores" + i, "");
        }
	}
	
	public final static void saveSettings(Context context, String pID) {
		
		profileID = pID;
		
		SharedPreferences settings = context.getSharedPreferences("AldeRen@" + profileID, 0);
		SharedPreferences.Editor prefsEditor = settings.edit();
		// Clearing first removes stale keys, such as achievement flags beyond the current array
		// length.
		prefsEditor.clear();
        
        prefsEditor.putString("email", profileID); 
        
        prefsEditor.putString("twitname", aldeRenTwitterName);
        prefsEditor.putString("twitpass", aldeRenTwitterPass);
        
        for (int i=0;i<yourAchievements.length;i++) {
        	prefsEditor.putBoolean("achieve"+i, yourAchievements[i]);
        }
        
        int i = 10;
        while(--i>=0) {
        	prefsEditor.putString("names" + i, HighScore.highnames[i]);
        	prefsEditor.putString("scores" + i, HighScore.highscores[i]);
        }

        prefsEditor.commit();
	}
	
	public final static void resetSettings() {
		// Achievements, high scores and the avatar are left untouched, and hasValidMail returns
		// false afterwards.
		profileID = null;
		aldeRenTwitterName = null;
		aldeRenTwitterPass = null;
	}
}
