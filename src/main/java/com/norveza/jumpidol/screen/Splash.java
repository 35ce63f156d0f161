/*
 * Queues every font, atlas, music and sound asset on the shared Asset.manager and shows a centred
 * loading image over a solid colour while they load. Each render calls update, which advances the
 * loader one step. Once Asset.manager.update reports everything done, a Menu screen replaces this
 * one and the loading texture is disposed. Menu reads atlases from the manager in its constructor,
 * so it is created only after loading completes.
 */
package com.norveza.jumpidol.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.JumpIdol;
import com.norveza.jumpidol.model.Asset;

public class Splash implements Screen {
    private JumpIdol game;

    private OrthographicCamera camera;

    private Texture loading;
    private Color color;

    public Splash(JumpIdol game) {
        this.game = game;

        camera = new OrthographicCamera();
        // y points up and the camera is centred on a world of Config.WIDTH by Config.HEIGHT, so
        // (0,0) is the bottom-left corner.
        camera.setToOrtho(false, Config.WIDTH, Config.HEIGHT);

        // Loaded directly rather than through the manager, so this screen owns the texture and
        // frees it in dispose.
        loading = new Texture(Gdx.files.internal("loading.png"));
        loading.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Clear colour for the loading screen, parsed from a colour string in Config.
        color = Color.valueOf(Config.SPLASH);

        // Queue assets for loading
        Asset.manager.load(Config.FONT, BitmapFont.class);
        Asset.manager.load(Config.UI, TextureAtlas.class);
        Asset.manager.load(Config.FRAMES, TextureAtlas.class);
        Asset.manager.load(Config.CHARACTERS, TextureAtlas.class);
        Asset.manager.load(Config.THEME12, TextureAtlas.class);
        Asset.manager.load(Config.THEME34, TextureAtlas.class);
        Asset.manager.load(Config.THEME56, TextureAtlas.class);
        Asset.manager.load(Config.MUSIC, Music.class);
        Asset.manager.load(Config.COIN, Sound.class);
        Asset.manager.load(Config.HEART, Sound.class);
        Asset.manager.load(Config.REVIVE, Sound.class);
        Asset.manager.load(Config.JUMP, Sound.class);
        Asset.manager.load(Config.COMPLETE, Sound.class);
        Asset.manager.load(Config.GAMEOVER, Sound.class);
    }

    public void handler(){

    }

    public void update(float dt){
        // When the assets are loaded completely
        if(Asset.manager.update()) {
            game.setScreen(new Menu(game));
            dispose();
        }
    }

    // Rendering loading screen while the assets are loading
    @Override
    public void render(float delta) {
        handler();
        update(delta);
        // Once the menu has taken over, this screen is disposed and draws no more.
        if (game.getScreen() != this) return;

        Gdx.gl.glClearColor(color.r, color.g, color.b, color.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Rendering the loading texture
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();
        // The offsets 256 and 128 are half of the 512 by 256 draw size, which centres the image in
        // the world.
        game.batch.draw(loading, camera.viewportWidth/2-256, camera.viewportHeight/2-128, 512, 256);
        game.batch.end();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Only the loading texture is owned here; the queued assets stay in Asset.manager for the
        // screens that follow.
        loading.dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
