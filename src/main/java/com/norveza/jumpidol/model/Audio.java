/*
 * Plays looping music and one-shot sounds taken from the shared AssetManager, respecting the
 * stored sound and music switches; each asset must already be loaded under the name passed in.
 */
package com.norveza.jumpidol.model;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.norveza.jumpidol.Config;

public class Audio {

    // Play Music Method
    public static void playMusic(boolean val, float volume){
        Music music = Asset.manager.get(Config.MUSIC, Music.class);
        music.setLooping(true);
        music.setVolume(volume);
        if (val && Stored.hasMusic()) {
            music.play();
        }else{
            music.stop();
        }
    }

    // Play Sound Method
    public static void playSound (String name, float volume) {
        Sound sound = Asset.manager.get(name, Sound.class);
        if (Stored.hasSound()) {
            sound.play(volume);
        }
    }

}
