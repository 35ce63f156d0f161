/*
 * Runs one "jump high" level as a libGDX screen: it loads the level's Tiled map, has B2DWorld
 * build the Box2D bodies for platforms, items, obstacles, enemies, monsters and the player, and
 * draws them under a camera that follows the player upward. Each render call first handles input
 * and then, if this screen is still the current one, steps the simulation and draws the
 * background, world objects and HUD. The flags started, paused, purchased and completed are the
 * shared state that decides which overlay takes touches and whether update runs at all. Landing on
 * a finishing platform, losing the last life or running out of time ends the level with a Complete
 * overlay, and a finish also saves progress and scores through Stored. As an IABListener it
 * receives purchase results, and a successful one adds lives.
 */
package com.norveza.jumpidol.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.IABListener;
import com.norveza.jumpidol.JumpIdol;
import com.norveza.jumpidol.b2d.B2DListener;
import com.norveza.jumpidol.b2d.B2DWorld;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.model.Audio;
import com.norveza.jumpidol.model.Stored;
import com.norveza.jumpidol.object.Enemy;
import com.norveza.jumpidol.object.Item;
import com.norveza.jumpidol.object.Monster;
import com.norveza.jumpidol.object.Obstacle;
import com.norveza.jumpidol.object.Platform;
import com.norveza.jumpidol.object.Player;
import com.norveza.jumpidol.screen.Levels;
import com.norveza.jumpidol.screen.Menu;
import com.norveza.jumpidol.view.Button;
import com.norveza.jumpidol.view.Complete;
import com.norveza.jumpidol.view.Pause;
import com.norveza.jumpidol.view.Purchase;
import com.norveza.jumpidol.view.Start;

import java.util.ArrayList;

public class JumpHigh implements Screen, IABListener {
    private JumpIdol game;

    /**
     * Kept so that restarting or moving on builds the next screen with the same stage and hero.
     */
    private int hero;
    private int stage;
    private int level;

    private OrthographicCamera camera;
    private OrthographicCamera hudcamera;
    private Viewport viewport;

    private TmxMapLoader loader;
    private TiledMap map;
    private OrthogonalTiledMapRenderer renderer;

    private World world;
    private Box2DDebugRenderer b2dr;
    private B2DWorld creator;
    private ArrayList<Platform> platforms;
    private ArrayList<Item> items;
    private ArrayList<Obstacle> obstacles;
    private ArrayList<Enemy> enemies;
    private ArrayList<Monster> monsters;
    private Player player;

    private TextureAtlas ui;
    private TextureRegion lblife;
    private TextureRegion lbscore;
    private TextureRegion lbclock;
    private Button btlife;
    private Button btpause;
    private Start start;
    private Pause pause;
    private Complete complete;
    private Purchase purchase;
    private BitmapFont font;

    private TextureAtlas theme12;
    private TextureAtlas theme34;
    private TextureAtlas theme56;

    private TextureRegion background;
    /**
     * Seconds left; update subtracts each frame's dt, and reaching zero ends the level as failed.
     */
    private float timer;
    private int score;
    private int life;

    /**
     * Overlay flags; handler and render check them in the same order, so at most one overlay takes
     * touches and is drawn.
     */
    private boolean started;
    private boolean purchased;
    private boolean paused;
    private boolean completed;

    /**
     * The x is the respawn column and the y is the fall line: an alive player whose body is at or
     * below y is killed. The y is only ever raised, to the height of each selected platform.
     */
    private Vector2 deadPoint;

    public JumpHigh(JumpIdol game, int stage, int hero, int level) {
        this.game = game;

        this.hero = hero;
        this.stage = stage;
        this.level = level;

        this.camera = new OrthographicCamera();
        this.hudcamera = new OrthographicCamera();

        this.hudcamera.setToOrtho(false, Config.WIDTH, Config.HEIGHT);
        // The viewport world size is the HUD size scaled by Config.RATIO, the same scale the map
        // renderer uses, so map tiles and Box2D bodies share world units.
        this.viewport = new FitViewport(Config.WIDTH * Config.RATIO, Config.HEIGHT * Config.RATIO, this.camera);

        this.loader = new TmxMapLoader();
        // A map is loaded only for levels 1 to Config.LEVEL.
        if (level > 0 && level <= Config.LEVEL) this.map = this.loader.load("tmx/level" + String.valueOf(level) + ".tmx");
        this.renderer = new OrthogonalTiledMapRenderer(this.map, Config.RATIO);
        this.camera.position.set(this.viewport.getWorldWidth() / 2, this.viewport.getWorldHeight() / 2, 0);

        this.world = new World(new Vector2(0, Config.GRAVITY), true);
        this.b2dr = new Box2DDebugRenderer();
        this.creator = new B2DWorld(this.world, this.map, stage, hero, Config.GAMEPLAY.JUMPHIGH);
        this.world.setContactListener(new B2DListener());

        this.platforms = new ArrayList();
        this.items = new ArrayList();
        this.obstacles = new ArrayList();
        this.enemies = new ArrayList();
        this.monsters = new ArrayList();

        // From here the fields hold the lists returned by creator; the empty lists made just above
        // are replaced.
        this.platforms = this.creator.getPlatforms();
        this.items = this.creator.getItems();
        this.obstacles = this.creator.getObstacles();
        this.enemies = this.creator.getEnemies();
        this.monsters = this.creator.getMonsters();
        this.player = this.creator.getPlayer();

        // Stages 1–2, 3–4 and 5–6 each take their background, named "bg" plus the stage number,
        // from one shared theme atlas.
        switch (stage) {
            case 1:
            case 2:
                this.theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
                this.background = this.theme12.findRegion("bg" + String.valueOf(stage));
                break;
            case 3:
            case 4:
                this.theme34 = Asset.manager.get(Config.THEME34, TextureAtlas.class);
                this.background = this.theme34.findRegion("bg" + String.valueOf(stage));
                break;
            case 5:
            case 6:
                this.theme56 = Asset.manager.get(Config.THEME56, TextureAtlas.class);
                this.background = this.theme56.findRegion("bg" + String.valueOf(stage));
                break;
        }

        this.ui = Asset.manager.get(Config.UI, TextureAtlas.class);
        this.lblife = this.ui.findRegion("lblife");
        this.lbscore = this.ui.findRegion("lbscore");
        this.lbclock = this.ui.findRegion("clock");
        // Button rectangles are in HUD units, the same space the touch mapping in handler
        // produces.
        this.btlife = new Button(20, 1150, 220, 130, this.lblife, this.lblife);
        this.btpause = new Button(620, 1180, 85, 85, this.ui.findRegion("btpause"), this.ui.findRegion("btpause"));
        this.start = new Start(true);
        this.pause = new Pause();
        this.purchase = new Purchase(game.connector, this);

        this.font = Asset.manager.get(Config.FONT, BitmapFont.class);
        this.font.setColor(Color.valueOf(Config.TEXT));

        // Platforms with value 0 move like the player, value 2 moves sideways only, and value 1 is
        // the finish platform tested in update.
        this.player.setVelocity(new Vector2(2, .1f));
        for (Platform x : this.platforms) {
            if (x.getValue() == 0) x.setVelocity(new Vector2(2, .1f));
            else if (x.getValue() == 2) x.setVelocity(new Vector2(1, 0));
        }
        for (Monster x : this.monsters) x.setVelocity(new Vector2(.75f, 0));

        this.timer = Config.TIME3;
        this.score = this.player.getScore();
        this.life = this.player.getLife();

        this.purchased = false;
        this.completed = false;
        this.paused = false;
        this.started = false;

        // The same 1.85 offset above the player is applied every frame in update.
        this.camera.position.y = this.player.getBody().getPosition().y + 1.85f;
        this.deadPoint = new Vector2(3.6f, 1.8f);

        if (game.connector != null && !Stored.hasNoADs()) game.connector.hideBannerAds();
    }

    /**
     * Back or Escape before the start or after completion returns to the level list; during play
     * it closes the pause overlay, else closes the purchase overlay, else opens the pause overlay.
     */
    public void handler() {
        if (Gdx.input.isKeyJustPressed(Keys.BACK) || Gdx.input.isKeyJustPressed(Keys.ESCAPE)) {
            if (!this.started || this.completed) {
                this.game.setScreen(new Levels(this.game, this.stage, this.hero));
                this.dispose();
            } else {
                if (this.paused) this.paused = false;
                else if (this.purchased) this.purchased = false;
                else this.paused = true;
            }
        }

        if (Gdx.input.justTouched()) {
            // Maps window pixels to HUD units by removing the gutter and scaling; with no gutters
            // and a window twice the HUD width, pixel 400 maps to 200. The y is flipped because
            // input y grows downward.
            float x = (Gdx.input.getX() - this.viewport.getLeftGutterWidth()) * (this.hudcamera.viewportWidth / (Gdx.graphics.getWidth()
                    - this.viewport.getLeftGutterWidth() * 2));
            float y = (Gdx.graphics.getHeight() - Gdx.input.getY() - this.viewport.getBottomGutterHeight()) * (this.hudcamera.viewportHeight /
                    (Gdx.graphics.getHeight() - this.viewport.getBottomGutterHeight() * 2));

            // Until the start overlay reports true, no other touch handling happens.
            if (!this.started) this.started = this.start.handler(x, y);
            else if (this.paused) {
                // Pause overlay codes: 0 resumes, 1 restarts this level, 2 goes to the menu; any
                // other result does nothing.
                switch (this.pause.handler(x, y)) {
                    case 0:
                        this.paused = false;
                        break;
                    case 1:
                        this.game.setScreen(new JumpHigh(this.game, this.stage, this.hero, this.level));
                        this.dispose();
                        break;
                    case 2:
                        this.game.setScreen(new Menu(this.game));
                        this.dispose();
                        break;
                }
            } else if (this.purchased) {
                switch (this.purchase.handler(x, y)) {
                    case 0:
                    case 1:
                        this.purchased = false;
                        break;
                }
            } else if (this.completed) {
                // Complete overlay codes: 0 level list, 1 retry, 2 next level, 3 menu.
                switch (this.complete.handler(x, y)) {
                    case 0:
                        this.game.setScreen(new Levels(this.game, this.stage, this.hero));
                        this.dispose();
                        break;
                    case 1:
                        this.game.setScreen(new JumpHigh(this.game, this.stage, this.hero, this.level));
                        this.dispose();
                        break;
                    case 2:
                        // After level 27, play continues in JumpLow with stage 4, hero 4 and level
                        // 28.
                        if (this.level == 27) {
                            this.game.setScreen(new JumpLow(this.game, 4, 4, this.level + 1));
                            this.dispose();
                        } else {
                            this.game.setScreen(new JumpHigh(this.game, this.stage, this.hero, this.level + 1));
                            this.dispose();
                        }
                        break;
                    case 3:
                        this.game.setScreen(new Menu(this.game));
                        this.dispose();
                        break;
                }
            } else {
                // In play, the life label opens the purchase overlay, the pause button pauses, and
                // any other touch makes the player jump.
                if (this.btlife.contain(x, y)) this.purchased = true;
                else if (this.btpause.contain(x, y)) this.paused = true;
                else this.player.jumpHigh();
            }
        }
    }

    /**
     * While any overlay is up, nothing moves and the timer is frozen.
     */
    public void update(float dt) {
        if (!this.started || this.paused || this.purchased || this.completed) return;

        // One fixed Box2D step with 6 velocity and 2 position iterations, whatever the frame's dt.
        this.world.step(Config.STEP, 6, 2);

        // A selected alive platform with value 1 finishes the level. Any other selected platform
        // removes the other alive platforms at exactly its y and the alive monsters just above it:
        // for a platform at y 5.0, monsters with y between 5.0 and 5.9 are killed.
        for (Platform x : this.platforms) {
            if (x.isSelect() && x.getB2state() == Platform.B2STATE.ALIVE) {
                if (x.getValue() == 1) {
                    this.unlockLevel();
                    this.complete = new Complete(true, this.score, this.game);
                    this.completed = true;
                } else {
                    for (Platform plat : this.platforms) {
                        if (plat != x && plat.getB2state() == Platform.B2STATE.ALIVE && plat.getPosition().y == x.getPosition().y)
                            plat.setB2state(Platform.B2STATE.KILLING);
                    }
                    for (Monster monster : this.monsters) {
                        if (monster.getB2state() == Monster.B2STATE.ALIVE && monster.getBody().getPosition().y > x.getBody().getPosition().y &&
                                monster.getBody().getPosition().y < (x.getBody().getPosition().y + 0.9f))
                            monster.setB2state(Monster.B2STATE.KILLING);
                    }
                }
                // So falling below the highest platform landed on so far costs a life.
                if (x.getPosition().y > this.deadPoint.y) this.deadPoint.y = x.getPosition().y;
            }

            // bodies are only activated once they come within reach above the player
            if (x.getB2state() == Platform.B2STATE.ALIVE && x.getBody().getPosition().y <=
                    (this.player.getPosition().y + 8.25f))
                x.getBody().setActive(true);
            // Each object is updated every frame, whether or not its body has been activated yet.
            x.update(dt);
        }

        for (Item x : this.items) {
            if (x.getB2state() == Item.B2STATE.ALIVE && x.getBody().getPosition().y <=
                    (this.player.getPosition().y + 8.25f))
                x.getBody().setActive(true);
            x.update(dt);
        }

        for (Obstacle x : this.obstacles) {
            if (x.getB2state() == Obstacle.B2STATE.ALIVE && x.getBody().getPosition().y <=
                    (this.player.getPosition().y + 8.25f))
                x.getBody().setActive(true);
            x.update(dt);
        }

        for (Enemy x : this.enemies) {
            if (x.getB2state() == Enemy.B2STATE.ALIVE && x.getBody().getPosition().y <=
                    (this.player.getPosition().y + 8.25f))
                x.getBody().setActive(true);
            x.update(dt);
        }

        for (Monster x : this.monsters) {
            if (x.getB2state() == Monster.B2STATE.ALIVE && x.getBody().getPosition().y <=
                    (this.player.getPosition().y + 8.25f))
                x.getBody().setActive(true);
            x.update(dt);
        }

        // The player goes from ALIVE to KILLING here; the switch to DEAD happens in the player's
        // own update.
        if (this.player.getB2state() == Player.B2STATE.ALIVE) {
            if (this.player.getBody().getPosition().y <= this.deadPoint.y) this.player.setB2state(Player.B2STATE.KILLING);
        } else if (this.player.getB2state() == Player.B2STATE.DEAD) {
            // With lives left, a 0.9 by 0.45 platform is made at deadPoint and the player respawns
            // 0.675 above it; with deadPoint y 12 the player appears at y 12.675, and both start
            // moving at (2, 0.1).
            if (this.player.getLife() > 0) {
                Platform platform = this.creator.createPlatform(this.deadPoint, new Vector2(0.9f, 0.45f));
                this.platforms.add(platform);

                this.player.respawn(new Vector2(this.deadPoint.x, this.deadPoint.y + 0.675f));
                this.player.setB2state(Player.B2STATE.ALIVE);
                this.player.setVelocity(new Vector2(2, .1f));
                platform.setVelocity(new Vector2(2, .1f));
            } else {
                this.complete = new Complete(false, this.score, this.game);
                this.completed = true;
            }
        }
        this.player.update(dt);
        if (!this.completed) this.score = this.player.getScore();
        this.life = this.player.getLife();

        // Only the camera's y follows the player; its x stays where the constructor put it.
        this.camera.position.y = this.player.getPosition().y + 1.85f;
        this.camera.update();
        this.renderer.setView(this.camera);

        // Time running out always ends the level as failed.
        if (this.timer <= 0) {
            this.complete = new Complete(false, this.score, this.game);
            this.completed = true;
        } else this.timer -= dt;
    }

    @Override
    public void render(float delta) {
        // Input runs before update, so a touch that opens an overlay stops the simulation in the
        // same frame.
        this.handler();
        // A handler that moved on to another screen has disposed this one, which draws no more.
        if (this.game.getScreen() != this) return;
        this.update(delta);

        Gdx.gl.glClearColor(0f, 0f, 0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        this.renderer.render();

        // The background is drawn in HUD coordinates, so it fills the screen wherever the world
        // camera is.
        this.game.batch.setProjectionMatrix(this.hudcamera.combined);
        this.game.batch.begin();
        // The dim colour is set on the shared batch and not reset here: the overlay drawn last in
        // this frame sets it back to opaque.
        if (!this.started || this.paused || this.purchased || this.completed) this.game.batch.setColor(1, 1, 1, 0.8f);
        this.game.batch.draw(this.background, 0, 0, Config.WIDTH, Config.HEIGHT);
        this.game.batch.end();

        // World objects are drawn with the following camera; the player is drawn last so it sits
        // on top.
        this.game.batch.setProjectionMatrix(this.camera.combined);
        this.game.batch.begin();
        for (Platform x : this.platforms) x.render(this.game.batch);
        for (Item x : this.items) x.render(this.game.batch);
        for (Obstacle x : this.obstacles) x.render(this.game.batch);
        for (Enemy x : this.enemies) x.render(this.game.batch);
        for (Monster x : this.monsters) x.render(this.game.batch);
        this.player.render(this.game.batch);
        this.game.batch.end();

        this.game.batch.setProjectionMatrix(this.hudcamera.combined);
        this.game.batch.begin();
        this.btlife.render(this.game.batch);
        this.btpause.render(this.game.batch);
        this.game.batch.draw(this.lbscore, 330, 1175, 280, 95);
        this.font.getData().setScale(1.3f);
        this.font.draw(this.game.batch, String.valueOf(this.life), 150, 1238);
        this.font.getData().setScale(1.4f);
        this.font.draw(this.game.batch, String.valueOf(this.score), 450, 1238);

        this.game.batch.draw(this.lbclock, 270, 30, 80, 80);
        this.font.getData().setScale(1.2f);
        // Shown as whole minutes and whole seconds without padding: 125.7 seconds gives "2:5".
        this.font.draw(this.game.batch, String.valueOf((int) (this.timer / 60)) + ":" + String.valueOf((int) (this.timer % 60)), 360, 75);
        // Only one overlay is drawn, with the same priority as in handler.
        if (!this.started) this.start.render(this.game.batch);
        else if (this.paused) this.pause.render(this.game.batch);
        else if (this.purchased) this.purchase.render(this.game.batch);
        else if (this.completed) this.complete.render(this.game.batch);
        this.game.batch.end();
    }

    /**
     * Called from update when the finish platform is selected, before completed is set, so it uses
     * the final timer, lives and score.
     */
    private void unlockLevel() {
        int total = 0;
        // group is the 0-based group of 9 levels; levels 1 to 9 give 0 and levels 10 to 18 give 1.
        int group = (this.level - 1) / 9;

        // Bonus is timer/3 plus 5 per life. For example, 90 s left and 2 lives gives 30 + 10 = 40.
        // Only this field gets the bonus; update no longer reads player.getScore() once completed.
        this.score += (int) (this.timer / 3) + this.life * 5;
        // Finishing level 27 sets stage 4 and hero 4 to 0 in Stored, matching the move to JumpLow.
        if (this.level == 27) {
            Stored.setStage(4, 0);
            Stored.setHero(4, 0);
        }
        // The stored level value keeps the best life count, capped at 3: a stored 1 and a finish
        // with 4 lives stores 3.
        if (this.player.getLife() > Stored.getLevel(this.level)) {
            if (this.player.getLife() >= 3) Stored.setLevel(this.level, 3);
            else Stored.setLevel(this.level, this.player.getLife());
        }
        // The next level is set to 0 only while its stored value is below 0: for any level below
        // 36, for 36 to 44 only when stage 5 is stored as 0, and for 45 to 53 only when stage 6 is
        // stored as 0.
        if (((this.level < 36) || (this.level < 45 && this.level >= 36 && Stored.getStage(5) == 0) || (this.level < 54 && this.level >= 45 && Stored.getStage(6) == 0))
                && Stored.getLevel(this.level + 1) < 0) Stored.setLevel(this.level + 1, 0);
        if (this.score > Stored.getScore(this.level)) {
            Stored.setScore(this.level, this.score);
            // The leaderboard score is the sum of the stored best scores of the 9 levels in this
            // group, submitted to board group + 1.
            for (int i = ((group * 9) + 1); i <= ((group + 1) * 9); i++) total += Stored.getScore(i);
            if (this.game.connector != null) this.game.connector.submitScore(total, group + 1);
        }
        // Every ninth level unlocks achievement group + 1; level 18 gives group 1 and achievement
        // 2.
        if (this.level % 9 == 0 && this.game.connector != null) this.game.connector.unlockAchievement(group + 1);
    }

    @Override
    public void resize(int width, int height) {
        this.viewport.update(width, height);
    }

    @Override
    public void pause() {
        // A system pause opens the pause overlay only during play with no other overlay up.
        if (this.started && !this.purchased && !this.completed) this.paused = true;

        if (Stored.hasMusic()) Audio.playMusic(false, 0);
    }

    @Override
    public void resume() {
        // Music resumes if enabled, but play stays paused until the player resumes from the pause
        // overlay.
        if (Stored.hasMusic()) Audio.playMusic(true, 0.5f);
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    /**
     * Releases the map, renderer, world, debug renderer and creator; the atlases and font taken
     * from Asset.manager are left alone.
     */
    @Override
    public void dispose() {
        this.map.dispose();
        this.renderer.dispose();
        this.world.dispose();
        this.b2dr.dispose();
        this.creator.dispose();
    }

    @Override
    public void OnIabPurchaseFinished(int val) {
        // A positive result stores the extra-life flag, adds 2 lives and turns the purchase
        // overlay off. The HUD count changes only after the overlay is closed, since update skips
        // while purchased is set.
        if (val > 0) {
            Stored.setExtraLife(true);
            this.player.setLife(this.player.getLife() + 2);
            this.purchase.turnOff();
        }
    }
}
