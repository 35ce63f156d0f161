package com.norveza.jumpidol;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.norveza.jumpidol.screen.Levels;
import com.norveza.jumpidol.screen.Menu;

import com.badlogic.gdx.math.Vector2;
import com.norveza.jumpidol.controller.JumpHigh;
import com.norveza.jumpidol.controller.JumpUp;
import com.norveza.jumpidol.controller.JumpUpHigh;
import com.norveza.jumpidol.object.Platform;
import com.norveza.jumpidol.object.Player;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.List;

/**
 * Runs the game on libGDX's headless backend, frame by frame on the test thread. The renderer's
 * stand-in is a mocked GL20 whose shaders compile and link; input is scripted: a tap or a key
 * lasts one frame. The screen is 720 x 1280 unless resized, so world and screen points match.
 */
public class GameDriver {
    /**
     * Kept across drivers, so preferences one game writes are read by the next game in the same
     * backend. Only restartBackend drops it.
     */
    private static HeadlessApplication app;
    public static final String PREFS_DIR = ".jumpidol-test-prefs/";

    public JumpIdol game;
    public Input input;
    public Graphics graphics;
    /** The one music track and the sound every effect plays through. */
    public Music music;
    public Sound sound;
    private boolean touched;
    private int touchX, touchY, key = -1;
    private InputProcessor processor;
    private int width = 720, height = 1280;

    /** Ends the backend, as closing the program does: the next game starts on a new one, which reads the stored preferences anew. */
    public static void restartBackend() {
        // Setting it to null makes the next constructor build a new backend.
        app.exit();
        app = null;
    }

    /** A fresh game with cleared preferences, run until the menu shows. */
    public static GameDriver start(Connector connector) {
        GameDriver driver = new GameDriver(connector);
        // Clears through the new driver's Gdx.app, before create, so every game starts with no
        // stored progress.
        Gdx.app.getPreferences(Config.STORED).clear();
        Gdx.app.getPreferences(Config.STORED).flush();
        driver.create();
        return driver;
    }

    public GameDriver(Connector connector) {
        if (app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.preferencesDirectory = PREFS_DIR;
            // The backend's own loop only drives the empty adapter. The game renders only when
            // frame() is called.
            config.updatesPerSecond = 10;
            app = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
        }
        // Each driver installs its own Gdx.app, gl, graphics, input and audio. The last driver
        // built owns these globals.
        Gdx.app = spy(app);
        GL20 gl = mock(GL20.class);
        // Shaders and programs report handle 1 and a status of 1 (GL_TRUE), so shader compile and
        // link checks pass.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        Gdx.gl = Gdx.gl20 = gl;
        graphics = mock(Graphics.class);
        // Answers read the fields on every call, so resize takes effect without new stubs.
        when(graphics.getWidth()).thenAnswer(i -> width);
        when(graphics.getHeight()).thenAnswer(i -> height);
        when(graphics.getBackBufferWidth()).thenAnswer(i -> width);
        when(graphics.getBackBufferHeight()).thenAnswer(i -> height);
        // A fixed delta makes 60 frames one second of game time, whatever the wall clock does.
        when(graphics.getDeltaTime()).thenReturn(1 / 60f);
        Gdx.graphics = graphics;
        input = mock(Input.class);
        // True only during the frame that touchScreen runs.
        when(input.justTouched()).thenAnswer(i -> touched);
        when(input.getX()).thenAnswer(i -> touchX);
        when(input.getY()).thenAnswer(i -> touchY);
        // -1 matches no key code, so outside press() no key is ever just pressed.
        when(input.isKeyJustPressed(anyInt())).thenAnswer(i -> (int) i.getArgument(0) == key);
        // Keeps the processor a screen installs, so drag can feed it events directly.
        doAnswer(i -> processor = i.getArgument(0)).when(input).setInputProcessor(any());
        when(input.getInputProcessor()).thenAnswer(i -> processor);
        Gdx.input = input;
        music = mock(Music.class);
        sound = mock(Sound.class);
        Audio audio = mock(Audio.class);
        when(audio.newMusic(any())).thenReturn(music);
        when(audio.newSound(any())).thenReturn(sound);
        Gdx.audio = audio;
        game = new JumpIdol(connector);
    }

    /** Creates the game and runs frames while the splash screen loads, 20 seconds at most. */
    public void create() {
        game.create();
        long end = System.currentTimeMillis() + 20000;
        // Stops at the menu or after 20 s of wall time. On timeout it returns without failing, and
        // the caller finds a screen that is not the menu.
        while (!(game.getScreen() instanceof Menu) && System.currentTimeMillis() < end) {
            frame();
            Thread.yield();
        }
    }

    public void frame() {
        game.render();
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    public Screen screen() {
        return game.getScreen();
    }

    /** Changes the window size, as the backend reports it and tells the screen. */
    public void resize(int w, int h) {
        width = w;
        height = h;
        // The size is stored before game.resize, so the screen reads the new size from graphics
        // during the call.
        game.resize(w, h);
    }

    /** A one-frame touch at a screen pixel (y down). */
    public void touchScreen(int x, int y) {
        touchX = x;
        touchY = y;
        touched = true;
        frame();
        // Reset after the frame, so the next frame sees no new touch.
        touched = false;
    }

    /** A one-frame touch at a world point of the 720 x 1280 screens (y up), with no gutters. */
    public void tap(float x, float y) {
        // Flips y against the current height. For example, world (360, 1000) at height 1280
        // becomes screen (360, 280). x is never scaled.
        touchScreen(Math.round(x), Math.round(height - y));
    }

    /** A one-frame press of a key, such as Back. */
    public void press(int keycode) {
        key = keycode;
        frame();
        key = -1;
    }

    /** A private field of the current screen, as the play screens keep their state. */
    public <T> T field(String name) {
        return fieldOf(screen(), name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fieldOf(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the runtime class itself. An inherited
            // field fails here as an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plays the current play screen as a player would: taps once to leave the start hint, then
     * taps to jump while standing and moving toward the next row, about 2 m short of it. Returns
     * when the result panel shows, or after maxFrames.
     */
    public boolean playToEnd(int maxFrames) {
        // The first tap only leaves the start hint.
        tap(360, 640);
        int wait = 0;
        for (int i = 0; i < maxFrames; i++) {
            // Completion is checked before each step, so the loop returns on the first frame the
            // result shows.
            if (this.<Boolean>field("completed")) {
                return true;
            }
            Player player = field("player");
            // wait is decremented on every pass, even when no jump follows, so at least 40 passes
            // separate two jump taps.
            if (wait-- <= 0 && player.getB2state() == Player.B2STATE.ALIVE && nearNextRow(player)) {
                tap(360, 640);
                wait = 40;
            } else {
                frame();
            }
        }
        return this.<Boolean>field("completed");
    }

    private boolean nearNextRow(Player player) {
        Vector2 at = player.getBody().getPosition();
        Vector2 v = player.getBody().getLinearVelocity();
        // Up modes look for the nearest live platform above the player. The others look for the
        // nearest one more than 1 m below.
        boolean up = screen() instanceof JumpUp || screen() instanceof JumpHigh || screen() instanceof JumpUpHigh;
        Platform next = null;
        for (Platform p : this.<List<Platform>>field("platforms")) {
            float y = p.getBody().getPosition().y;
            if (p.getB2state() == Platform.B2STATE.ALIVE && (up ? y > at.y : y < at.y - 1f)
                    && (next == null || (up ? y < next.getBody().getPosition().y : y > next.getBody().getPosition().y))) {
                next = p;
            }
        }
        // A jump is only tried while the player stands.
        if (next == null || player.getState() != Player.STATE.STANDING) {
            return false;
        }
        float dx = next.getBody().getPosition().x - at.x;
        float half = next.getSize().x / 2;
        // Jumps when the player is over the next platform, or moving toward it with the gap under
        // 2. Up modes measure the gap from the platform's edge, the others from its centre.
        // Example, in an up mode: half 1, dx 2.5, v.x > 0 gives 2.5 - 1 = 1.5 < 2, so it jumps.
        return Math.abs(dx) < half || (Math.signum(dx) == Math.signum(v.x) && Math.abs(dx) - (up ? half : 0) < 2f);
    }

    /** Opens the level grid of a stage for a hero, as Heroes does. */
    public void openLevels(int stage, int hero) {
        game.setScreen(new Levels(game, stage, hero));
        frame();
    }

    /** Taps tile n (1 to 9) of the level grid. */
    public void tapTile(int n) {
        // Three columns 150 apart from x 210, rows 190 apart downward from y 790. Tile 5 is (360,
        // 600) and tile 9 is (510, 410).
        tap(210 + 150 * ((n - 1) % 3), 790 - 190 * ((n - 1) / 3));
    }

    /** Drags through the screen's input processor, from one screen y to another. */
    public void drag(int x, int fromY, int toY) {
        // Bypasses the mocked Input. processor is null until a screen sets one.
        processor.touchDown(x, fromY, 0, 0);
        processor.touchDragged(x, toY, 0);
        processor.touchUp(x, toY, 0, 0);
        frame();
    }
}
