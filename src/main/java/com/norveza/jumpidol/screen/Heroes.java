/*
 * Shows a scrollable list of six playable characters for one stage. It sends the player on to that
 * stage's level grid with the chosen character, or back to the stage list. The constructor reads
 * every region from atlases already loaded in Asset.manager and builds one button per row,
 * choosing each button's images from the character's stored state, where 0 means playable. Each
 * render call first runs handler for key and tap input, then redraws all rows shifted by distance,
 * which the drag callbacks change. Characters 5 and 6 can be bought through the game's connector,
 * which reports back through OnIabPurchaseFinished.
 */
package com.norveza.jumpidol.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.IABListener;
import com.norveza.jumpidol.JumpIdol;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.model.Audio;
import com.norveza.jumpidol.model.Stored;
import com.norveza.jumpidol.view.Button;

/**
 * Serves as its own input processor and purchase listener, so drag events and purchase results
 * reach the same instance whose fields render reads.
 */
public class Heroes implements Screen, InputProcessor, IABListener {

    private JumpIdol game;
    /**
     * Stage number carried on to Levels and back to this screen; nothing drawn here depends on it.
     */
    private int stage;

    private OrthographicCamera camera;
    private Viewport viewport;

    private TextureAtlas ui;
    private TextureAtlas frames;
    private TextureAtlas theme12;
    private TextureAtlas theme34;
    private TextureAtlas theme56;

    private TextureRegion background;
    private TextureRegion frame;
    private TextureRegion select;
    private TextureRegion play;
    private TextureRegion locked;
    private TextureRegion buy;
    private TextureRegion close;
    private TextureRegion hero1;
    private TextureRegion txt1;
    private TextureRegion hero2;
    private TextureRegion txt2;
    private TextureRegion hero3;
    private TextureRegion txt3;
    private TextureRegion hero4;
    private TextureRegion txt4;
    private TextureRegion hero5;
    private TextureRegion txt5;
    private TextureRegion hero6;
    private TextureRegion txt6;

    private Button btclose;
    private Button bthero1;
    private Button bthero2;
    private Button bthero3;
    private Button bthero4;
    private Button bthero5;
    private Button bthero6;

    /**
     * Drag anchor with y already scaled to world units; it is replaced only when a drag step is
     * accepted.
     */
    private Vector2 lastTouch;
    /**
     * Vertical scroll offset in world units, kept between -600 and 0 by touchDragged; render
     * subtracts it from every row's y, so at -600 the last frame moves from y -500 up to 100.
     */
    private float distance;

    public Heroes(JumpIdol game, int stage) {
        this.game = game;
        this.stage = stage;

        camera = new OrthographicCamera();
        viewport = new FitViewport(Config.WIDTH, Config.HEIGHT, camera);
        viewport.apply();
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);

        // Needed for touchDown and touchDragged to fire, so scrolling depends on it; handler polls
        // Gdx.input directly and does not.
        Gdx.input.setInputProcessor(this);

        ui = Asset.manager.get(Config.UI, TextureAtlas.class);
        frames = Asset.manager.get(Config.FRAMES, TextureAtlas.class);
        theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
        theme34 = Asset.manager.get(Config.THEME34, TextureAtlas.class);
        theme56 = Asset.manager.get(Config.THEME56, TextureAtlas.class);

        // The backdrop is always the first stage's image, whatever stage was passed in.
        background = theme12.findRegion("bg1");

        frame = frames.findRegion("heroes");
        select = ui.findRegion("selecthero");
        play = ui.findRegion("btplay2");
        locked = ui.findRegion("btlock");
        buy = ui.findRegion("btbuy");
        close = ui.findRegion("btclose");

        hero1 = theme12.findRegion("jumper11");
        txt1 = theme12.findRegion("text1");
        hero2 = theme12.findRegion("jumper21");
        txt2 = theme12.findRegion("text2");

        hero3 = theme34.findRegion("jumper31");
        txt3 = theme34.findRegion("text3");
        hero4 = theme34.findRegion("jumper41");
        txt4 = theme34.findRegion("text4");

        hero5 = theme56.findRegion("jumper51");
        txt5 = theme56.findRegion("text5");
        hero6 = theme56.findRegion("jumper61");
        txt6 = theme56.findRegion("text6");

        // The positions given here hold only until render moves the buttons; the sizes stay as
        // set.
        btclose = new Button(580, 1100, 90, 90, close, close);
        bthero1 = new Button(400, 820, 192, 96, play, play);
        // For characters 2 to 4, an unlocked state gives play first and lock second, and any other
        // state the reverse; the stored value fixes this order once, at construction.
        bthero2 = new Button(400, 560, 192, 96, Stored.getHero(2) == 0 ? play : locked, Stored.getHero(2) == 0 ? locked : play);
        bthero3 = new Button(400, 300, 192, 96, Stored.getHero(3) == 0 ? play : locked, Stored.getHero(3) == 0 ? locked : play);
        bthero4 = new Button(400, 40, 192, 96, Stored.getHero(4) == 0 ? play : locked, Stored.getHero(4) == 0 ? locked : play);
        // Characters 5 and 6 use the buy image instead of the lock, with play as the other region
        // for when OnIabPurchaseFinished flips the button.
        bthero5 = new Button(400, -220, 192, 96, Stored.getHero(5) == 0 ? play : buy, Stored.getHero(5) == 0 ? buy : play);
        bthero6 = new Button(400, -480, 192, 96, Stored.getHero(6) == 0 ? play : buy, Stored.getHero(6) == 0 ? buy : play);

        lastTouch = new Vector2();
        distance = 0;

        // Banner ads are requested only when a connector exists and no no-ads flag is stored.
        if (game.connector != null && !Stored.hasNoADs()) {
            game.connector.showBannerAds();
        }
    }

    /**
     * Called once per frame from render. A back or escape key returns to the stage list, and a tap
     * is hit-tested against the buttons from top to bottom, where the first match wins.
     */
    public void handler() {
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)
                || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            game.setScreen(new Stages(game));
            dispose();
        }

        if (Gdx.input.justTouched()) {
            // Converts the tap from window pixels to world units by subtracting the gutter and
            // scaling by world size over the area inside the gutters; y is flipped first because
            // window y grows downward. With a 720-wide world in a 1440-pixel window without
            // gutters, a tap at x 720 maps to 360.
            float x = (Gdx.input.getX() - viewport.getLeftGutterWidth()) * (camera.viewportWidth / (Gdx.graphics.getWidth() - viewport.getLeftGutterWidth() * 2));
            float y = (Gdx.graphics.getHeight() - Gdx.input.getY() - viewport.getBottomGutterHeight()) * (camera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));

            // Hit areas here are where the previous render call placed the buttons, which is what
            // was on screen when the player tapped.
            if (btclose.contain(x, y)) {
                game.setScreen(new Stages(game));
                dispose();
            } else if (bthero1.contain(x, y)) {
                game.setScreen(new Levels(game, stage, 1));
                dispose();
            } else if (bthero2.contain(x, y) && Stored.getHero(2) == 0) {
                game.setScreen(new Levels(game, stage, 2));
                dispose();
            } else if (bthero3.contain(x, y) && Stored.getHero(3) == 0) {
                game.setScreen(new Levels(game, stage, 3));
                dispose();
            } else if (bthero4.contain(x, y) && Stored.getHero(4) == 0) {
                game.setScreen(new Levels(game, stage, 4));
                dispose();
            } else if (bthero5.contain(x, y)) {
                if (Stored.getHero(5) == 0) {
                    game.setScreen(new Levels(game, stage, 5));
                    dispose();
                } else if (Stored.getHero(5) == -2) {

                    // No purchase starts when there is no connector or when it already reports the
                    // character unlocked; the result arrives later through OnIabPurchaseFinished.
                    if (game.connector != null && !game.connector.isUnlockedHero(5)) {
                        game.connector.buyHero(5, this);
                    }
                }
            } else if (bthero6.contain(x, y)) {
                if (Stored.getHero(6) == 0) {
                    game.setScreen(new Levels(game, stage, 6));
                    dispose();
                } else if (Stored.getHero(6) == -2) {

                    if (game.connector != null && !game.connector.isUnlockedHero(6)) {
                        game.connector.buyHero(6, this);
                    }
                }
            }
        }
    }

    /**
     * Only refreshes the camera matrices; nothing on this screen moves over time apart from the
     * drag offset.
     */
    public void update(float dt) {
        camera.update();
    }

    @Override
    public void render(float delta) {
        handler();
        update(delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();

        // This tint applies to every following draw until it is reset, so only the background is
        // drawn at 80% opacity.
        game.batch.setColor(1, 1, 1, 0.8f);

        game.batch.draw(background, 0, 0, Config.WIDTH, Config.HEIGHT);

        game.batch.setColor(1, 1, 1, 1);

        // Everything from here on is drawn at its layout y minus distance, so a negative distance
        // pushes content upward; rows are 260 units apart, and the first frame starts at 800.
        game.batch.draw(select, 180, 1080 - distance, 400, 120);
        btclose.setPosition(new Vector2(600, 1100 - distance));
        btclose.render(game.batch);

        game.batch.draw(frame, 0, 800 - distance, 720, 260);
        game.batch.draw(frame, 0, 540 - distance, 720, 260);
        game.batch.draw(frame, 0, 280 - distance, 720, 260);
        game.batch.draw(frame, 0, 20 - distance, 720, 260);
        game.batch.draw(frame, 0, -240 - distance, 720, 260);
        game.batch.draw(frame, 0, -500 - distance, 720, 260);

        game.batch.draw(txt1, 350, 940 - distance, 300, 50);
        game.batch.draw(txt2, 350, 680 - distance, 300, 50);
        game.batch.draw(txt3, 350, 420 - distance, 300, 50);
        game.batch.draw(txt4, 350, 160 - distance, 300, 50);
        game.batch.draw(txt5, 350, -100 - distance, 300, 50);
        game.batch.draw(txt6, 350, -360 - distance, 300, 50);

        game.batch.draw(hero1, 75, 820 - distance, 200, 200);
        game.batch.draw(hero2, 75, 560 - distance, 200, 200);
        game.batch.draw(hero3, 75, 300 - distance, 200, 200);
        game.batch.draw(hero4, 75, 40 - distance, 200, 200);
        game.batch.draw(hero5, 68, -220 - distance, 200, 200);
        game.batch.draw(hero6, 75, -480 - distance, 200, 200);

        // Buttons are moved each frame so their hit areas follow the scroll; handler tests these
        // positions on the next frame.
        bthero1.setPosition(new Vector2(400, 840 - distance));
        bthero2.setPosition(new Vector2(400, 580 - distance));
        bthero3.setPosition(new Vector2(400, 320 - distance));
        bthero4.setPosition(new Vector2(400, 60 - distance));
        bthero5.setPosition(new Vector2(400, -200 - distance));
        bthero6.setPosition(new Vector2(400, -460 - distance));

        bthero1.render(game.batch);
        bthero2.render(game.batch);
        bthero3.render(game.batch);
        bthero4.render(game.batch);
        bthero5.render(game.batch);
        bthero6.render(game.batch);

        game.batch.end();
    }

    @Override
    public void resize(int width, int height) {
        // Recomputes the gutters that the tap conversion in handler depends on.
        viewport.update(width, height);
    }

    @Override
    public void pause() {
        // Music reacts to pause and resume only while the stored music setting is on; resume
        // passes true and 0.5.
        if (Stored.hasMusic()) {
            Audio.playMusic(false, 0);
        }
    }

    @Override
    public void resume() {
        if (Stored.hasMusic()) {
            Audio.playMusic(true, 0.5f);
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    /**
     * Does nothing, so the dispose calls made after each screen switch leave the shared atlases in
     * Asset.manager loaded for the next screen.
     */
    @Override
    public void dispose() {
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Records where the drag starts, its y in world units like distance, so touchDragged works
        // with deltas rather than absolute positions.
        lastTouch = new Vector2(screenX, screenY * camera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));
        // Returning false leaves the event unconsumed; taps are handled by polling in handler
        // instead.
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Scales y the same way as touchDown, so the difference from lastTouch is in world units.
        Vector2 justTouch = new Vector2(screenX, screenY * camera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));
        // A step that would take distance outside -600 to 0 is dropped entirely and lastTouch is
        // kept, so the next step is measured from the last accepted point; from -590, a step of
        // -20 would give -610 and is ignored.
        if (distance + justTouch.y - lastTouch.y >= -600 && distance + justTouch.y - lastTouch.y <= 0) {
            // Dragging upward lowers window y, which gives a negative step that brings lower rows
            // into view.
            distance += justTouch.y - lastTouch.y;
            lastTouch = justTouch;
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Called by the connector after buyHero, with val as the character number. Storing 0 lets
     * handler treat the character as playable, and flipping the button, which was built with buy
     * first and play second, updates it without rebuilding the screen.
     */
    @Override
    public void OnIabPurchaseFinished(int val) {
        if (val == 5) {
            Stored.setHero(5, 0);
            bthero5.setFlipped(true);
        } else if (val == 6) {
            Stored.setHero(6, 0);
            bthero6.setFlipped(true);
        }
    }
}
