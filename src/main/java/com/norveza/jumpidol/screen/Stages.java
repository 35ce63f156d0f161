/*
 * Shows a vertically scrolling list of six stage rows, each with a frame, a preview image, a
 * caption and a button, over the first theme's background. Dragging changes distance, which render
 * subtracts from every y coordinate and reapplies to the buttons each frame, so handler's hit
 * tests line up with what was last drawn. Stage 1 is always playable, stages 2 to 4 open only when
 * Stored.getStage returns 0, and stages 5 and 6 either open or start a purchase through
 * game.connector. Opening a stage passes its number to a new Heroes screen, while back, escape and
 * the close button return to Menu.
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

/* Choosing stages */
public class Stages implements Screen, InputProcessor, IABListener {
    private JumpIdol game;

    // Camera and viewport
    private OrthographicCamera camera;
    private Viewport viewport;

    // Textures
    private TextureAtlas ui;
    private TextureAtlas frames;
    private TextureAtlas theme12;
    private TextureAtlas theme34;
    private TextureAtlas theme56;

    // TextureRegion
    private TextureRegion background;
    private TextureRegion frame;
    private TextureRegion select;
    private TextureRegion play;
    private TextureRegion locked;
    private TextureRegion buy;
    private TextureRegion close;
    private TextureRegion stage1;
    private TextureRegion txt1;
    private TextureRegion stage2;
    private TextureRegion txt2;
    private TextureRegion stage3;
    private TextureRegion txt3;
    private TextureRegion stage4;
    private TextureRegion txt4;
    private TextureRegion stage5;
    private TextureRegion txt5;
    private TextureRegion stage6;
    private TextureRegion txt6;

    // TextureButton
    private Button btclose;
    private Button btstage1;
    private Button btstage2;
    private Button btstage3;
    private Button btstage4;
    private Button btstage5;
    private Button btstage6;

    // Dragging distance and already touched point
    private Vector2 lastTouch;
    /**
     * Vertical scroll offset in world units, kept between -600 and 0 by touchDragged; 0 shows the
     * top of the list.
     */
    private float distance;

    public Stages(JumpIdol game) {
        this.game = game;

        // Setup the camera and viewport
        camera = new OrthographicCamera();
        viewport = new FitViewport(Config.WIDTH, Config.HEIGHT, camera);
        viewport.apply();
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        // Makes this screen's touchDown and touchDragged receive events, which scrolling depends
        // on.
        Gdx.input.setInputProcessor(this);

        // Assets, regions, buttons
        ui = Asset.manager.get(Config.UI, TextureAtlas.class);
        // All five atlases were loaded by Splash; each theme atlas holds the art for two stages.
        frames = Asset.manager.get(Config.FRAMES, TextureAtlas.class);
        theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
        theme34 = Asset.manager.get(Config.THEME34, TextureAtlas.class);
        theme56 = Asset.manager.get(Config.THEME56, TextureAtlas.class);
        background = theme12.findRegion("bg1");
        frame = frames.findRegion("stages");
        select = ui.findRegion("selectstage");
        play = ui.findRegion("btplay2");
        locked = ui.findRegion("btlock");
        buy = ui.findRegion("btbuy");
        close = ui.findRegion("btclose");
        stage1 = theme12.findRegion("stage1");
        txt1 = theme12.findRegion("txt1");
        stage2 = theme12.findRegion("stage2");
        txt2 = theme12.findRegion("txt2");
        stage3 = theme34.findRegion("stage3");
        txt3 = theme34.findRegion("txt3");
        stage4 = theme34.findRegion("stage4");
        txt4 = theme34.findRegion("txt4");
        stage5 = theme56.findRegion("stage5");
        txt5 = theme56.findRegion("txt5");
        stage6 = theme56.findRegion("stage6");
        txt6 = theme56.findRegion("txt6");
        // These positions hold only until the first render, which resets every button position
        // from distance.
        btclose = new Button(580, 1100, 90, 90, close, close);
        btstage1 = new Button(400, 820, 192, 96, play, play);
        // The two regions are always opposite: a playable stage lists play first, and a closed one
        // lists locked (stages 2 to 4) or buy (stages 5 and 6) first.
        btstage2 = new Button(400, 560, 192, 96, Stored.getStage(2) == 0 ? play : locked, Stored.getStage(2) == 0 ? locked : play);
        btstage3 = new Button(400, 300, 192, 96, Stored.getStage(3) == 0 ? play : locked, Stored.getStage(3) == 0 ? locked : play);
        btstage4 = new Button(400, 40, 192, 96, Stored.getStage(4) == 0 ? play : locked, Stored.getStage(4) == 0 ? locked : play);
        btstage5 = new Button(400, -220, 192, 96, Stored.getStage(5) == 0 ? play : buy, Stored.getStage(5) == 0 ? buy : play);
        btstage6 = new Button(400, -480, 192, 96, Stored.getStage(6) == 0 ? play : buy, Stored.getStage(6) == 0 ? buy : play);
        lastTouch = new Vector2();
        distance = 0;

        // Showing banner ads
        if(game.connector != null && !Stored.hasNoADs())
            game.connector.showBannerAds();
    }

    // Handling inputs from users (keyboard, mouse, android back button)
    public void handler(){
        // User pressed escape or back button
        if(Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)){
            game.setScreen(new Menu(game));
            dispose();
        }

        // User touched the screen or clicked the mouse
        if (Gdx.input.justTouched()) {
            // Same pixel-to-world mapping as the menu: remove the left gutter, then scale by world
            // width over the width left between both gutters.
            float x = (Gdx.input.getX() - viewport.getLeftGutterWidth()) * (camera.viewportWidth / (Gdx.graphics.getWidth() - viewport.getLeftGutterWidth()*2));
            // Screen y grows downward, so it is flipped against the window height before the
            // bottom gutter is removed and the result is scaled to world height.
            float y = (Gdx.graphics.getHeight() - Gdx.input.getY() - viewport.getBottomGutterHeight()) * (camera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight()*2));

            // Buttons are tested where the previous render placed them, so the current scroll
            // offset is already included.
            if(btclose.contain(x, y)){
                game.setScreen(new Menu(game));
                dispose();
            }
            else if(btstage1.contain(x, y)){
                // Stage 1 needs no stored check.
                game.setScreen(new Heroes(game, 1));
                dispose();
            }
            else if(btstage2.contain(x, y) && Stored.getStage(2) == 0){
                // Stages 2 to 4 react only when their stored state is 0; in any other state the
                // touch on their button is ignored.
                game.setScreen(new Heroes(game, 2));
                dispose();
            }
            else if(btstage3.contain(x, y) && Stored.getStage(3) == 0){
                game.setScreen(new Heroes(game, 3));
                dispose();
            }
            else if(btstage4.contain(x, y) && Stored.getStage(4) == 0){
                game.setScreen(new Heroes(game, 4));
                dispose();
            }
            else if(btstage5.contain(x, y)){
                // A stored state of 0 opens the stage; -2 starts a purchase only when a connector
                // exists and reports the stage not yet unlocked, and this screen is passed as the
                // listener.
                if(Stored.getStage(5) == 0){
                    game.setScreen(new Heroes(game, 5));
                    dispose();
                }
                else if(Stored.getStage(5) == -2 && game.connector != null && !game.connector.isUnlockedStage(5))
                    game.connector.buyStage(5, this);
            }
            else if(btstage6.contain(x, y)){
                // Same rules as stage 5, with 6 as the stage number.
                if(Stored.getStage(6) == 0){
                    game.setScreen(new Heroes(game, 6));
                    dispose();
                }
                else if(Stored.getStage(6) == -2 && game.connector != null && !game.connector.isUnlockedStage(6))
                    game.connector.buyStage(6, this);
            }
        }
    }

    /**
     * Recomputes the combined matrix that render passes to the batch.
     */
    public void update(float dt) {
        // Update the camera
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
        // Only the background is drawn at 0.8 alpha; the colour is set back to opaque straight
        // after, so the rest of the list is not dimmed.
        game.batch.setColor(1, 1, 1, 0.8f);

        // Draw background
        game.batch.draw(background, 0, 0, Config.WIDTH, Config.HEIGHT);
        game.batch.setColor(1, 1, 1, 1f);
        // Every y below has distance subtracted, and since distance is zero or negative this moves
        // the content up; e.g. at distance -600 the lowest frame, based at -500, is drawn at 100.
        game.batch.draw(select, 180, 1080 - distance, 400, 120);

        // Positions are set here before rendering, so handler's next hit test matches the spot
        // just drawn.
        btclose.setPosition(new Vector2(600, 1100 - distance));
        btclose.render(game.batch);

        // Draw frames
        game.batch.draw(frame, 0, 800 - distance, 720, 260);
        game.batch.draw(frame, 0, 540 - distance, 720, 260);
        game.batch.draw(frame, 0, 280 - distance, 720, 260);
        game.batch.draw(frame, 0, 20 - distance, 720, 260);
        game.batch.draw(frame, 0, -240 - distance, 720, 260);
        game.batch.draw(frame, 0, -500 - distance, 720, 260);

        // Draw txt frames
        game.batch.draw(txt1, 350, 940 - distance, 300, 50);
        game.batch.draw(txt2, 350, 680 - distance, 300, 50);
        game.batch.draw(txt3, 350, 420 - distance, 300, 50);
        game.batch.draw(txt4, 350, 160 - distance, 300, 50);
        game.batch.draw(txt5, 350, -100 - distance, 300, 50);
        game.batch.draw(txt6, 350, -360 - distance, 300, 50);

        // Draw stages
        game.batch.draw(stage1, 35, 790 - distance, 300, 280);
        game.batch.draw(stage2, 35, 530 - distance, 300, 280);
        game.batch.draw(stage3, 35, 270 - distance, 300, 280);
        game.batch.draw(stage4, 35, 0 - distance, 300, 280);
        game.batch.draw(stage5, 35, -250 - distance, 300, 280);
        game.batch.draw(stage6, 35, -510 - distance, 300, 280);

        // Each button sits 40 above the base of its frame in the same 260-unit spacing, e.g. stage
        // 1 at 840 over the frame at 800.
        btstage1.setPosition(new Vector2(400, 840 - distance));
        btstage2.setPosition(new Vector2(400, 580 - distance));
        btstage3.setPosition(new Vector2(400, 320 - distance));
        btstage4.setPosition(new Vector2(400, 60 - distance));
        btstage5.setPosition(new Vector2(400, -200 - distance));
        btstage6.setPosition(new Vector2(400, -460 - distance));
        btstage1.render(game.batch);
        btstage2.render(game.batch);
        btstage3.render(game.batch);
        btstage4.render(game.batch);
        btstage5.render(game.batch);
        btstage6.render(game.batch);

        game.batch.end();
    }

    @Override
    public void resize(int width, int height) {
        // Updates the gutters used by both the touch mapping and the drag scaling.
        viewport.update(width, height);
    }

    @Override
    public void show() {

    }

    // In-app purchase result: unlocks the bought stage
    @Override
    public void OnIabPurchaseFinished(int val) {
        // val is the number of the stage bought; the stage entry and one level entry are set to 0,
        // the state handler checks before opening the stage, and setFlipped(true) is called on
        // that stage's button.
        if(val == 5) {
            Stored.setStage(5, 0);
            Stored.setLevel(37, 0);
            btstage5.setFlipped(true);
        }
        else if(val == 6) {
            Stored.setStage(6, 0);
            Stored.setLevel(46, 0);
            btstage6.setFlipped(true);
        }
    }

    // Pause the background music when game is diminished
    @Override
    public void pause(){
        // Pause and resume share the stored music check, as in the menu.
        if(Stored.hasMusic()) Audio.playMusic(false, 0);
    }

    // Resume the background music after recalled the game
    @Override
    public void resume(){
        if(Stored.hasMusic()) Audio.playMusic(true, 0.5f);
    }

    @Override
    public void hide() {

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

    /**
     * Records where a drag starts. Only differences between touch points are used, so the gutter
     * offset cancels and only scaling is needed; e.g. with a 1920-pixel-high window, no gutters
     * and a world 1280 high, each pixel counts as 2/3 of a unit.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // A fresh Vector2 is stored each time, so lastTouch never aliases another drag's vector.
        // y is kept in world units, like distance.
        lastTouch = new Vector2(screenX, screenY * camera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Screen y grows downward, so dragging up gives a negative step, which lowers distance and
        // scrolls the list up.
        Vector2 justTouch = new Vector2(screenX, screenY * camera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));
        // A step that would take distance below -600 or above 0 is dropped whole, and lastTouch is
        // left unchanged, so the next event measures from the last accepted point; e.g. at -550 a
        // step of -80 is rejected.
        if(distance + justTouch.y - lastTouch.y >= -600 && distance + justTouch.y - lastTouch.y <= 0) {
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
     * Empty, so the atlases stay loaded in Asset.manager after handler calls this when leaving the
     * screen.
     */
    @Override
    public void dispose() {
    }
}
