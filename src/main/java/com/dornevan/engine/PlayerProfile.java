/*
 * Keeps the player's settings and personal best in a private SharedPreferences file named by the
 * caller. loadSettings fills the fields, using defaults for absent keys. saveSettings writes the
 * fields back, and resetSettings empties the file.
 */
package com.dornevan.engine;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerProfile {
	boolean useMusic,useSFX;
	boolean useTouchControl=false;
	int personalBest=0;
	String aldeRenName;
	int lastWhatsNew;
		
	public final void loadSettings(Context context,String mFileName) {
        // Missing keys fall back to defaults, so a fresh install starts with music and sound on
        // and touch control off.
        SharedPreferences prefs = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        useMusic = prefs.getBoolean("usemusic",true);
        useSFX = prefs.getBoolean("usesfx",true);
        useTouchControl = prefs.getBoolean("usetouchcontrol",false);
        aldeRenName = prefs.getString("rumblexname","");
        lastWhatsNew=prefs.getInt("whatsnew",0);
        personalBest=prefs.getInt("personalBest", 0);
    	}

    public final void saveSettings(Context context,String mFileName) {
    	SharedPreferences prefs = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Clearing first leaves the file holding just these six keys, and commit writes them
        // synchronously.
        prefsEditor.clear();
        prefsEditor.putBoolean("usemusic", useMusic);
        prefsEditor.putBoolean("usesfx", useSFX);
        prefsEditor.putBoolean("usetouchcontrol", useTouchControl);
        prefsEditor.putString("rumblexname", aldeRenName);
        prefsEditor.putInt("whatsnew", lastWhatsNew);
        prefsEditor.putInt("personalBest", personalBest);
    	prefsEditor.commit();
    	}
    
    public final void resetSettings(Context context,String mFileName){
        SharedPreferences prefs = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Only the stored file is emptied; the fields in memory keep their values until the next
        // loadSettings.
        prefsEditor.clear();
        prefsEditor.commit();
   	}
}
