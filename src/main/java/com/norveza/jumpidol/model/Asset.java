/*
 * Keeps one static AssetManager shared by the game; call initialize before any lookup, and dispose
 * frees everything it loaded.
 */
package com.norveza.jumpidol.model;

import com.badlogic.gdx.assets.AssetManager;

public class Asset {

    public static AssetManager manager;

    public static void initialize () {
        manager = new AssetManager();
    }

    public static void dispose () {
        manager.dispose();
    }
}
