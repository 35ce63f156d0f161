/*
 * Shows the title menu: a scaled background, a logo and five image buttons, with a settings dialog
 * drawn on top when it is visible. Each frame, render first polls input through handler, then
 * updates the camera and draws. Touches are converted from window pixels to world coordinates
 * before they are tested against the dialog or the buttons. The play button replaces this screen
 * with the stage chooser, and the leaderboard, achievement and share buttons forward to
 * game.connector only when it is not null.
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
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.IABListener;
import com.norveza.jumpidol.JumpIdol;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.model.Audio;
import com.norveza.jumpidol.model.Stored;
import com.norveza.jumpidol.view.Button;
import com.norveza.jumpidol.view.Setting;

/* The state of menu game */
public class Menu implements Screen, IABListener, InputProcessor {
    /**
     * Shared game object that supplies the sprite batch, the platform connector and setScreen.
     */
    private JumpIdol game;

    // Camera and viewport
    private OrthographicCamera camera;
    /**
     * Letterboxes the fixed world size into any window; its gutter sizes feed the touch mapping in
     * handler.
     */
    private Viewport viewport;

    // Assets
    private TextureAtlas ui;
    private TextureAtlas theme12;

    // TextureRegion
    private TextureRegion background;
    private TextureRegion logo;
    private TextureRegion play;
    private TextureRegion setting;
    private TextureRegion achieve;
    private TextureRegion share;
    private TextureRegion leader;

    // TextureButton
    private Button btplay;
    private Button btleader;
    private Button btachieve;
    private Button btshare;
    private Button btsetting;

    // Dialogs
    private Setting dialog;

    public Menu(JumpIdol game) {
        this.game = game;

        // Setup the camera and viewport
        camera = new OrthographicCamera();
        viewport = new FitViewport(Config.WIDTH, Config.HEIGHT, camera);
        viewport.apply();
        // apply() has already set the camera's viewport size to the world size, so centring here
        // puts world (0,0) at the bottom-left corner of the visible area.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        // Takes over input events from the previous screen; the InputProcessor methods below all
        // return false, and handler polls Gdx.input directly.
        Gdx.input.setInputProcessor(this);

        // Assets, regions, buttons, dialogs
        ui = Asset.manager.get(Config.UI, TextureAtlas.class);
        theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
        background = theme12.findRegion("bg1");
        logo = ui.findRegion("logo");
        play = ui.findRegion("btplay");
        setting = ui.findRegion("btsetting");
        achieve = ui.findRegion("btachieve");
        share = ui.findRegion("btshare");
        leader = ui.findRegion("btleader");
        // Positions and sizes are in world units, the same space the touch mapping in handler
        // produces.
        btplay = new Button(265, 450, 192, 192, play, play);
        btleader = new Button(150, 320, 96, 96, leader, leader);
        btachieve = new Button(260, 320, 96, 96, achieve, achieve);
        btshare = new Button(370, 320, 96, 96, share, share);
        btsetting = new Button(480, 320, 96, 96, setting, setting);
        // The settings dialog receives this screen, which also implements IABListener.
        dialog = new Setting(game.connector, this);

        // Playing music
        if(Stored.hasMusic()) Audio.playMusic(true, 0.5f);

        // Reloading banner ads
        if(game.connector != null && !Stored.hasNoADs()){
            // Runs only when a connector exists and the stored no-ads flag is off; the banner is
            // hidden first and then loaded again.
            game.connector.hideBannerAds();
            game.connector.loadBannerAds();
        }
    }

    // Handling inputs from users (keyboard, mouse, android back button)
    public void handler(){
        // User pressed escape or back button
        if(Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            if(dialog.isVisible()) dialog.setVisible(false);
            else Gdx.app.exit();
        }

        // User touched the screen or clicked the mouse
        if (Gdx.input.justTouched()) {
            // The left gutter is removed, then the result is scaled by world width over the pixel
            // width left between both gutters; e.g. with a world 720 wide, a 1000-pixel window and
            // 140-pixel gutters, a touch at 500 maps to (500-140)*720/720 = 360.
            float x = (Gdx.input.getX() - viewport.getLeftGutterWidth()) * (camera.viewportWidth / (Gdx.graphics.getWidth() - viewport.getLeftGutterWidth() * 2));
            // Screen y grows downward, so it is flipped against the window height before the
            // bottom gutter is removed and the value is scaled; while the dialog is visible it
            // takes every touch and the buttons are not tested.
            float y = (Gdx.graphics.getHeight() - Gdx.input.getY() - viewport.getBottomGutterHeight()) * (camera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));

            // Setting dialog
            if(dialog.isVisible()) dialog.handler(x, y);
            else {
                // Buttons
                if (btplay.contain(x, y)) {
                    // The checks are chained with else-if, so at most one button fires per touch;
                    // the new Stages screen takes over the input processor.
                    game.setScreen(new Stages(game));
                    // dispose is empty, so the atlases held by Asset.manager stay available to the
                    // next screen.
                    dispose();
                }
                else if(btleader.contain(x, y)){
                    // Without a connector the leaderboard, achievement and share buttons do
                    // nothing.
                    if(game.connector != null)
                        game.connector.showLeaderBoards();
                }
                else if(btachieve.contain(x, y)){
                    if(game.connector != null)
                        game.connector.showAchievements();
                }
                else if(btshare.contain(x, y)){
                    if(game.connector != null)
                        game.connector.sharing(Config.NAME);
                }
                else if(btsetting.contain(x, y))
                    dialog.setVisible(true);
            }
        }
    }

    /**
     * Recomputes camera.combined, which render passes to the batch straight after.
     */
    public void update(float dt) {
        // Update the camera
        camera.update();
    }

    // Rendering
    @Override
    public void render(float delta) {
        // Input is handled before drawing, so after a switch to Stages this instance still draws
        // the menu for the rest of this frame.
        handler();
        update(delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();

        // The 0.8 alpha stays on the shared batch for every draw after it in this frame, dimming
        // the menu behind the dialog.
        if(dialog.isVisible()) game.batch.setColor(1, 1, 1, 0.8f);

        // Draw background
        game.batch.draw(background, 0, 0, Config.WIDTH, Config.HEIGHT);
        game.batch.draw(logo, 60, 560, 600, 600);

        // Draw buttons
        btplay.render(game.batch);
        btleader.render(game.batch);
        btachieve.render(game.batch);
        btshare.render(game.batch);
        btsetting.render(game.batch);

        // Draw dialog
        if(dialog.isVisible()) dialog.render(game.batch);

        game.batch.end();
    }

    @Override
    public void resize(int width, int height) {
        // Recomputes the letterbox gutters that handler uses to map touches.
        viewport.update(width, height);
    }

    @Override
    public void show() {

    }

    // In-app purchase result: a positive value removes the ads
    @Override
    public void OnIabPurchaseFinished(int val) {
        // Any positive result counts as success: the no-ads flag is stored and the dialog's
        // turnOff is called.
        if(val > 0){
            Stored.setNoAds(true);
            dialog.turnOff();
        }
    }

    // Pause the background music when game is diminished
    @Override
    public void pause(){
        // Pause and resume use the same stored music check, so a player who turned music off gets
        // no playback on resume.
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
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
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
}
