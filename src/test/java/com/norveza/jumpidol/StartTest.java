/*
 * Starts the game once and checks the state after the splash: the menu is showing, every listed
 * sound and the font are loaded in the asset manager, each texture atlas has at least five
 * regions, Back is caught, and the music plays.
 */
package com.norveza.jumpidol;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.screen.Menu;

import org.junit.Test;

import static org.mockito.Mockito.verify;

/** Job 1: the game starts, loads every asset on the splash screen and opens the menu. */
public class StartTest {
    @Test
    public void startLoadsEveryAssetAndOpensTheMenu() {
        GameDriver driver = GameDriver.start(null);

        assertTrue(driver.screen() instanceof Menu);
        for (String path : new String[] {"loading.png", "font.fnt", "sfx/music.mp3", "sfx/coin.wav", "sfx/heart.wav",
                "sfx/respawn.wav", "sfx/jump.wav", "sfx/complete.wav", "sfx/gameover.wav"}) {
            // loading.png is checked only as a file that exists, while every other path must be
            // loaded in the asset manager.
            assertTrue(path, path.equals("loading.png") ? Gdx.files.internal(path).exists() : Asset.manager.isLoaded(path));
        }
        // Catching Back sends the key to the game, so the menu's Back handling can run.
        verify(driver.input).setCatchKey(Input.Keys.BACK, true);
        assertTrue(Asset.manager.get("font.fnt", BitmapFont.class).getData().hasGlyph('?'));
        for (String atlas : new String[] {"gfx/ui.pack", "gfx/frames.pack", "gfx/characters.pack",
                "gfx/theme12.pack", "gfx/theme34.pack", "gfx/theme56.pack"}) {
            // At least five regions is the check that each atlas loaded with real contents.
            assertTrue(Asset.manager.get(atlas, TextureAtlas.class).getRegions().size >= 5);
        }
        verify(driver.music).play();
    }
}
