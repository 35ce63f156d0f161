/*
 * Shows a fixed 3-by-3 grid of levels for one stage, together with the character chosen on the
 * previous screen, and starts a level on tap. The constructor picks the stage's background from
 * the matching theme atlas and builds nine Level views numbered (stage - 1) * 9 + 1 through + 9,
 * so stage 2 holds levels 10 to 18. Each render call runs handler, which polls keys and taps, and
 * then draws the frame, the title, the close button and the grid. Back, escape or close return to
 * the character list for the same stage.
 */
package com.norveza.jumpidol.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.JumpIdol;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.model.Audio;
import com.norveza.jumpidol.model.Stored;
import com.norveza.jumpidol.view.Button;
import com.norveza.jumpidol.view.Level;

import java.util.ArrayList;

public class Levels implements Screen {

    private JumpIdol game;
    /**
     * Character number picked on the previous screen, passed to playLevel unchanged.
     */
    private int hero;
    private int stage;

    private OrthographicCamera camera;
    private Viewport viewport;

    private TextureAtlas ui;
    private TextureAtlas frames;
    private TextureAtlas theme12;
    private TextureAtlas theme34;
    private TextureAtlas theme56;

    private TextureRegion frame;
    private TextureRegion select;
    private TextureRegion close;

    private ArrayList<Level> levels;

    private Button btclose;

    private TextureRegion background;

    public Levels(JumpIdol game, int stage, int hero) {
        this.game = game;
        this.hero = hero;
        this.stage = stage;

        camera = new OrthographicCamera();
        viewport = new FitViewport(Config.WIDTH, Config.HEIGHT, camera);
        viewport.apply();
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);

        ui = Asset.manager.get(Config.UI, TextureAtlas.class);
        frames = Asset.manager.get(Config.FRAMES, TextureAtlas.class);
        theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
        theme34 = Asset.manager.get(Config.THEME34, TextureAtlas.class);
        theme56 = Asset.manager.get(Config.THEME56, TextureAtlas.class);

        // Each theme atlas holds the backgrounds of two stages, named bg plus the stage number, so
        // stage 3 reads bg3 from the theme34 atlas.
        switch (stage) {
            case 1:
            case 2:
                background = theme12.findRegion("bg" + stage);
                break;

            case 3:
            case 4:
                background = theme34.findRegion("bg" + stage);
                break;

            case 5:
            case 6:
                background = theme56.findRegion("bg" + stage);
                break;

            default:
                break;
        }

        frame = frames.findRegion("frame2");
        select = ui.findRegion("selectlevel");
        close = ui.findRegion("btclose");

        levels = new ArrayList<Level>();

        btclose = new Button(545, 920, 90, 90, close, close);

        // Rows sit 190 units apart, from y 705 down to 325, and columns 150 apart, starting at x
        // 160; the last argument is the level number across all stages.
        levels.add(new Level(160, 705, 100, 170, stage, (stage - 1) * 9 + 1));
        levels.add(new Level(310, 705, 100, 170, stage, (stage - 1) * 9 + 2));
        levels.add(new Level(460, 705, 100, 170, stage, (stage - 1) * 9 + 3));
        levels.add(new Level(160, 515, 100, 170, stage, (stage - 1) * 9 + 4));
        levels.add(new Level(310, 515, 100, 170, stage, (stage - 1) * 9 + 5));
        levels.add(new Level(460, 515, 100, 170, stage, (stage - 1) * 9 + 6));
        levels.add(new Level(160, 325, 100, 170, stage, (stage - 1) * 9 + 7));
        levels.add(new Level(310, 325, 100, 170, stage, (stage - 1) * 9 + 8));
        levels.add(new Level(460, 325, 100, 170, stage, (stage - 1) * 9 + 9));

        // Ads follow the same rule as on the character screen: a connector must exist and no
        // no-ads flag may be stored.
        if (game.connector != null && !Stored.hasNoADs()) {
            game.connector.showBannerAds();
        }
    }

    public void handler() {
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)
                || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            game.setScreen(new Heroes(game, stage));
            dispose();
        }

        if (Gdx.input.justTouched()) {
            // Uses the same window-to-world conversion as the character screen, with y flipped
            // because window y grows downward.
            float x = (Gdx.input.getX() - viewport.getLeftGutterWidth()) * (camera.viewportWidth / (Gdx.graphics.getWidth() - viewport.getLeftGutterWidth() * 2));
            float y = (Gdx.graphics.getHeight() - Gdx.input.getY() - viewport.getBottomGutterHeight()) * (camera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));

            if (btclose.contain(x, y)) {
                // The close button returns to the character list for this stage, and the chosen
                // character is not passed back.
                game.setScreen(new Heroes(game, stage));
                dispose();
            }

            for (Level level : levels) {
                // Taps on locked levels do nothing; a hit on an unlocked level passes this
                // screen's stage and hero to playLevel.
                if (level.contain(x, y) && !level.isLocked()) {
                    level.playLevel(game, stage, hero);
                    dispose();
                }
            }
        }
    }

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

        // Only the background is drawn at 80% opacity; the tint is reset to opaque before the rest
        // is drawn.
        game.batch.setColor(1, 1, 1, 0.8f);

        game.batch.draw(background, 0, 0, Config.WIDTH, Config.HEIGHT);

        game.batch.setColor(1, 1, 1, 1);

        game.batch.draw(frame, 20, 195, 680, 880);
        game.batch.draw(select, 180, 880, 360, 110);

        btclose.render(game.batch);

        // Each Level draws itself in its fixed cell; nothing on this screen scrolls.
        for (Level level : levels) {
            level.render(game.batch);
        }

        game.batch.end();
    }

    @Override
    public void resize(int width, int height) {
        // Updates the gutters that the tap conversion in handler reads.
        viewport.update(width, height);
    }

    @Override
    public void pause() {
        if (Stored.hasMusic()) {
            Audio.playMusic(false, 0f);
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
     * Does nothing, so the atlases in the shared Asset manager stay loaded for the next screen.
     */
    @Override
    public void dispose() {
    }
}
