package com.norveza.jumpidol;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/** Desktop start: the game in a window at half its size, with no platform connector. */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(Config.NAME);
        // Both dimensions are halved and cast to int for the window; for example, a width of 1080
        // gives a 540-pixel window.
        config.setWindowedMode((int) (Config.WIDTH / 2), (int) (Config.HEIGHT / 2));
        // Play steps the world 1/60 s a frame, so frames are held to 60 a second.
        config.setForegroundFPS(60);
        // Passing null as the connector is allowed, because the desktop build has no platform
        // services.
        new Lwjgl3Application(new JumpIdol(null), config);
    }
}
