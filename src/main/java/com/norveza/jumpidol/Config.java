/*
 * Gathers the game's shared constants as static fields: screen and map sizes, time and gravity
 * values, asset and sound file paths, collision category bits, counts, and integer tables, plus
 * the GAMEPLAY kinds. It has no methods or state of its own, so other classes read these fields
 * directly and any change here affects every user at once.
 */
package com.norveza.jumpidol;

public class Config {
    /**
     * STAGES and HEROES have six entries each, matching STAGE and HERO; final fixes only the array
     * references, so elements of these tables can still be written.
     */
    public static final int[] STAGES = {0, -1, -1, -1, -2, -2};

    public static final int[] HEROES = {0, -1, -1, -1, -2, -2};

    /**
     * LEVELS starts with 0 and holds -1 in every later entry; SCORES holds only zeros.
     */
    public static final int[] LEVELS = {0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1};

    public static final int[] SCORES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public enum GAMEPLAY {
        JUMPUP,
        JUMPDOWN,
        JUMPHIGH,
        JUMPLOW,
        JUMPUPHIGH,
        JUMPDOWNLOW
    }

    public static final String NAME = "Jump Idol";
    public static final float ANIMATION = 0.2f;
    /**
     * MAP_WIDTH equals WIDTH, so the map is exactly one screen wide.
     */
    public static final float WIDTH = 720;
    public static final float HEIGHT = 1280;
    public static final float TIME1 = 180;
    public static final float TIME2 = 160;
    public static final float TIME3 = 200;
    public static final float TIME4 = 180;
    public static final float TIME5 = 220;
    public static final float TIME6 = 200;
    public static final float TIMEUP = 200;
    public static final float MAP_WIDTH = 720;
    /**
     * The map is ten screen widths tall (7200 / 720), about 5.6 screen heights (7200 / 1280).
     */
    public static final float MAP_HEIGHT = 7200;
    public static final float MAP_SIZE = 45;
    public static final float GRAVITY = -9.8f;
    /**
     * The float nearest to 1/60.
     */
    public static final float STEP = 0.016666668f;
    public static final float RATIO = 0.01f;
    public static final float RESPAWN = 3.0f;
    public static final float STUCK = 2.0f;
    public static final String TEXT = "993300";
    public static final String SPLASH = "e67e22";
    public static final String FONT = "font.fnt";
    public static final String THEME12 = "gfx/theme12.pack";
    public static final String THEME34 = "gfx/theme34.pack";
    public static final String THEME56 = "gfx/theme56.pack";
    public static final String FRAMES = "gfx/frames.pack";
    public static final String CHARACTERS = "gfx/characters.pack";
    public static final String UI = "gfx/ui.pack";
    /**
     * PLAYER to FOOT are distinct powers of two, so they can be OR-ed into masks without clashing:
     * PLAYER | ITEM is 5, and 5 & ITEM is nonzero.
     */
    public static final short PLAYER = 1;
    public static final short PLATFORM = 2;
    public static final short ITEM = 4;
    public static final short FOOT = 64;
    public static final short ENEMY = 16;
    public static final short MONSTER = 32;
    public static final short OBSTACLE = 8;
    /**
     * PAGE, STAGE, LIFE, HERO and LEVEL are counts, not collision bits.
     */
    public static final short PAGE = 9;
    public static final short STAGE = 6;
    public static final short LIFE = 3;
    public static final short HERO = 6;
    public static final short LEVEL = 54;
    public static final String STORED = "jumpidol";
    public static final String JUMP = "sfx/jump.wav";
    public static final String COIN = "sfx/coin.wav";
    public static final String HEART = "sfx/heart.wav";
    public static final String REVIVE = "sfx/respawn.wav";
    public static final String GAMEOVER = "sfx/gameover.wav";
    public static final String COMPLETE = "sfx/complete.wav";
    public static final String MUSIC = "sfx/music.mp3";
}
