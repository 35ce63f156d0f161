package com.norveza.jumpidol.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.Connector;

/**
 * Static wrapper over the "jumpidol" preferences file; initialize must run before any getter or
 * setter, since pref starts out null.
 */
public class Stored {

    public static Preferences pref;

    // Init Stored method
    public static void initialize(Connector connector) {

        /** Load data from preference file **/

        // Get preference data or create preference file
        pref = Gdx.app.getPreferences(Config.STORED);

        // Sound settings
        if (!pref.contains("sound")) pref.putBoolean("sound", true);

        // Music settings
        if (!pref.contains("music")) pref.putBoolean("music", true);

        // NO Ads settings
        if (!pref.contains("noads")) pref.putBoolean("noads", false);

        // Extra life settings
        if (!pref.contains("extralife")) pref.putBoolean("extralife", false);

        // Stages settings
        if (!pref.contains("stages_0")) save(Config.STAGES, "stages");

        // Heroes settings
        if (!pref.contains("heroes_0")) save(Config.HEROES, "heroes");

        // Levels settings
        if (!pref.contains("levels_0")) save(Config.LEVELS, "levels");

        // Scores settings
        if (!pref.contains("scores_0")) save(Config.SCORES, "scores");

        /** Update data from execute connector **/

        if (connector != null) {
            // Connector flags only turn features on here; a false answer never clears a value
            // already stored.
            if (connector.noADS()) pref.putBoolean("noads", true);
            if (connector.hasExtraLife()) pref.putBoolean("extralife", true);
            // Hero and stage numbers are 1-based and are stored at index n - 1. A value of 0 is
            // written here when the connector reports the item as unlocked.
            if (connector.isUnlockedHero(5)) setHero(5, 0);
            if (connector.isUnlockedHero(6)) setHero(6, 0);
            if (connector.isUnlockedStage(5)) {
                setStage(5, 0);
                // Level numbers are 1-based too, so level 37 is key "levels_36". Unlocking stage 5
                // also sets that level.
                setLevel(37, 0);
            }
            if (connector.isUnlockedStage(6)) {
                setStage(6, 0);
                setLevel(46, 0);
            }
        }

        // One flush at the end keeps the defaults and connector changes together, but the save and
        // set calls above also flush on their own.
        pref.flush();
    }

    // Update Method
    public static void update () { pref = Gdx.app.getPreferences(Config.STORED); }

    // Save Array to Preference
    public static void save(int[] array, String key){

        // The size is written beside the elements, so an array with 3 entries gives
        // "stages_size"=3 plus "stages_0".."stages_2". A shorter array saved later leaves the old
        // higher indices in place.
        pref.putInteger(key + "_size", array.length);

        for (int i = 0; i < array.length; i++) {
            pref.putInteger(key + "_" + String.valueOf(i), array[i]);
        }

        pref.flush();
    }

    // Set Hero Unlocked
    public static void setHero(int hero, int value){
        pref.putInteger("heroes_" + String.valueOf(hero - 1), value);
        pref.flush();
    }

    // Get Hero Unlocked
    public static int getHero(int hero){ return pref.getInteger("heroes_" + String.valueOf(hero - 1)); }

    // Set Stage Unlocked
    public static void setStage(int stage, int value){
        pref.putInteger("stages_" + String.valueOf(stage - 1), value);
        pref.flush();
    }

    // Get Stage Unlocked
    public static int getStage(int stage){ return pref.getInteger("stages_" + String.valueOf(stage - 1)); }

    // Get Level Unlocked
    public static int getLevel(int level){ return pref.getInteger("levels_" + String.valueOf(level - 1)); }

    // Set Level Unlocked
    public static void setLevel(int level, int value){
        pref.putInteger("levels_" + String.valueOf(level - 1), value);
        pref.flush();
    }

    // Get Level Score
    public static int getScore(int level){ return pref.getInteger("scores_" + String.valueOf(level - 1)); }

    // Set Level Score
    public static void setScore(int level, int value){
        pref.putInteger("scores_" + String.valueOf(level - 1), value);
        pref.flush();
    }

    // Set Sound
    public static void setSound (boolean val) {
        pref.putBoolean("sound", val);
        pref.flush();
    }

    // Has Sound
    public static boolean hasSound () {
        // Returns false when the key is missing, which only happens if initialize has not written
        // its default.
        return pref.getBoolean("sound");
    }

    // Set Music
    public static void setMusic (boolean val) {
        pref.putBoolean("music", val);
        pref.flush();
    }

    // Has Music
    public static boolean hasMusic () {
        return pref.getBoolean("music");
    }

    // Has life power mode
    public static boolean hasExtraLife () { return pref.getBoolean("extralife"); }

    // Set life power mode
    public static void setExtraLife (boolean val) {
        pref.putBoolean("extralife", val);
        pref.flush();
    }

    // Has NO ADs mode
    public static boolean hasNoADs () { return pref.getBoolean("noads"); }

    // Set NO ADs mode
    public static void setNoAds (boolean val) {
        pref.putBoolean("noads", val);
        pref.flush();
    }
}
