/*
 * Runs one level of the jump-down gameplay as a libGDX screen: a TMX map and a Box2D world are
 * built for the chosen level, and a B2DWorld creator supplies the platform, item, obstacle, enemy,
 * monster and player objects. Each frame, render calls handler for back-key and touch input, then
 * update for physics, game rules and the timer, and then draws in three batch passes: background
 * in HUD units, objects in world units, HUD text and overlays in HUD units. The flags started,
 * paused, purchased and completed decide which overlay is shown and are checked in that order by
 * both input and drawing. Physics and the timer only advance when the level has started and no
 * overlay is open. deadPoint holds the fall limit and respawn spot, and the purchase callback can
 * add lives.
 */
package com.norveza.jumpidol.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

/**
 * Implements IABListener so the Purchase overlay, which receives this screen, can report a
 * finished in-app purchase through OnIabPurchaseFinished.
 */
public class JumpDownLow implements Screen, IABListener {
    private JumpIdol game;
    
    // Config
    private int hero;
    /**
     * stage picks the background atlas and region (1 to 6), and level picks the TMX file; both are
     * passed on when restarting or advancing.
     */
    private int stage;
    private int level;
    
    // Camera
    private OrthographicCamera camera;
    /**
     * HUD camera fixed at Config.WIDTH by Config.HEIGHT; all button rectangles and touch
     * coordinates use these units.
     */
    private OrthographicCamera hudcamera;
    private Viewport viewport;
    
    // Map
    private TmxMapLoader loader;
    private TiledMap map;
    private OrthogonalTiledMapRenderer renderer;
    
    // Box2D
    private World world;
    private Box2DDebugRenderer b2dr;
    private B2DWorld creator;
    
    // Objects
    private ArrayList<Platform> platforms;
    private ArrayList<Item> items;
    private ArrayList<Obstacle> obstacles;
    private ArrayList<Enemy> enemies;
    private ArrayList<Monster> monsters;
    private Player player;
    
    // Heads up UI
    private TextureAtlas ui;
    private TextureRegion lblife, lbscore, lbclock;
    private Button btlife, btpause;
    private Start start;
    private Pause pause;
    private Purchase purchase;
    private Complete complete;
    private BitmapFont font;
    
    // Themes
    private TextureAtlas theme12, theme34, theme56;
    private TextureRegion background;
    
    // Others
    private Vector2 deadPoint;
    /**
     * Seconds left, counted down by frame delta during play; reaching zero ends the level as a
     * failure.
     */
    private float timer;
    private int score, life;
    private boolean purchased, completed, paused, started;

    public JumpDownLow(JumpIdol game, int stage, int hero, int level) {
        // Config
        this.game = game;
        this.hero  = hero;
        this.stage = stage;
        this.level = level;
        
        // Camera
        camera = new OrthographicCamera();
        hudcamera = new OrthographicCamera();
        hudcamera.setToOrtho(false, Config.WIDTH, Config.HEIGHT);
        viewport = new FitViewport(Config.WIDTH * Config.RATIO, Config.HEIGHT * Config.RATIO, camera);
        
        // Map
        loader = new TmxMapLoader();
        // The level number names the file, so level 7 loads tmx/level7.tmx; numbers outside
        // 1..Config.LEVEL load nothing.
        if(level > 0 && level <= Config.LEVEL) map = loader.load("tmx/level" + String.valueOf(level) + ".tmx");
        // Map drawn with the same Config.RATIO scale as the viewport's world size.
        renderer = new OrthogonalTiledMapRenderer(map, Config.RATIO);
        
        // Camera
        camera.position.set(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, 0);
        
        // Box2D
        world = new World(new Vector2(0, Config.GRAVITY), true);
        b2dr = new Box2DDebugRenderer();
        creator = new B2DWorld(world, map, stage, hero, Config.GAMEPLAY.JUMPDOWNLOW);
        world.setContactListener(new B2DListener());
        
        // Objects
        platforms = new ArrayList<>();
        items = new ArrayList<>();
        obstacles = new ArrayList<>();
        enemies = new ArrayList<>();
        monsters = new ArrayList<>();
        // The empty lists made above are replaced here by the lists the creator built.
        platforms = creator.getPlatforms();
        items = creator.getItems();
        obstacles = creator.getObstacles();
        enemies = creator.getEnemies();
        monsters = creator.getMonsters();
        player = creator.getPlayer();
        
        // Heads up UI
        ui = Asset.manager.get(Config.UI, TextureAtlas.class);
        lblife  = ui.findRegion("lblife");
        lbscore = ui.findRegion("lbscore");
        lbclock = ui.findRegion("clock");
        // Both button images are the same region, so pressing shows no different image.
        btlife  = new Button(20, 1150, 220, 130, lblife, lblife);
        btpause = new Button(620, 1180, 85, 85, ui.findRegion("btpause"), ui.findRegion("btpause"));
        start = new Start(false);
        pause = new Pause();
        // Passing this screen lets the purchase flow call OnIabPurchaseFinished on it.
        purchase = new Purchase(game.connector, this);
        font = Asset.manager.get(Config.FONT, BitmapFont.class);
        font.setColor(Color.valueOf(Config.TEXT));
        
        // Themes
        switch (stage) {
        case 1:
        case 2:
            theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
            background = theme12.findRegion("bg" + String.valueOf(stage));
            break;
        case 3:
        case 4:
            theme34 = Asset.manager.get(Config.THEME34, TextureAtlas.class);
            background = theme34.findRegion("bg" + String.valueOf(stage));
            break;
        case 5:
        case 6:
            theme56 = Asset.manager.get(Config.THEME56, TextureAtlas.class);
            background = theme56.findRegion("bg" + String.valueOf(stage));
            break;
        }
        
        // Initial velocities
        player.setVelocity(new Vector2(2.2f, 0.2f));
        for (Platform platform : platforms) {
            switch (platform.getValue()) {
            case 0:
                platform.setVelocity(new Vector2(2.2f, 0.2f));
                deadPoint = new Vector2(3.6f, platform.getPosition().y - 1.8f);
                break;
            case 2:
                platform.setVelocity(new Vector2(1.0f, 0));
                break;
            }
        }
        for (Monster monster : monsters) {
            monster.setVelocity(new Vector2(0.75f, 0));
        }
        
        // Others
        timer = Config.TIME6;
        score = player.getScore();
        life  = player.getLife();
        purchased = started = completed = paused = false;
        // Same 2.85 offset below the player that update keeps, so the first frame already frames
        // the player.
        camera.position.y = player.getBody().getPosition().y - 2.85f;
        // Hides the banner when a connector exists and the stored flag says ads were not removed.
        if (game.connector != null && !Stored.hasNoADs()) game.connector.hideBannerAds();
    }
    
    /**
     * Reads input once per frame. A touch goes first to the open overlay in the order start,
     * pause, purchase, complete. With no overlay open, it goes to the life button, then the pause
     * button, and otherwise makes the player jump. Any choice that leaves the screen disposes it
     * right after setScreen.
     */
    public void handler() {
        // Back handler
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            if (started && !completed) {
                if (paused) {
                    paused = false;
                }
                else if (purchased) {
                    purchased = false;
                }
                else {
                    paused = true;
                }
            }
            else {
                game.setScreen(new Levels(game, stage, hero));
                dispose();
            }
        }
        
        // Touch controls
        if (Gdx.input.justTouched()) {
            // Converting to HUD unit
            float x = (Gdx.input.getX() - viewport.getLeftGutterWidth())
                * (hudcamera.viewportWidth  / (Gdx.graphics.getWidth() - viewport.getLeftGutterWidth() * 2));
            // Input y grows downward, so it is flipped from the screen height before the bottom
            // gutter is removed and the value is scaled to HUD height.
            float y = (Gdx.graphics.getHeight() - Gdx.input.getY() - viewport.getBottomGutterHeight())
                * (hudcamera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));
            if (!started) {
                // The start overlay reports whether the tap began the level; until then, update
                // does nothing.
                started = start.handler(x, y);
            }
            else if (paused) {
                switch (pause.handler(x, y)) {
                case 0: // Resume
                    paused = false;
                    break;
                    
                case 1: // Restart
                    game.setScreen(new JumpDownLow(game, stage, hero, level));
                    dispose();
                    break;
                    
                case 2: // Menu
                    game.setScreen(new Menu(game));
                    dispose();
                    break;
                }
            }
            else if (purchased) {
                // Buy and decline both just close the overlay; any granted lives arrive later
                // through OnIabPurchaseFinished.
                switch (purchase.handler(x, y)) {
                case 0: // Buy
                case 1: // Don't buy
                    purchased = false;
                    break;
                }
            }
            else if (completed) {
                switch (complete.handler(x, y)) {
                case 0: // Stage
                    game.setScreen(new Levels(game, stage, hero));
                    dispose();
                    break;
                    
                case 1: // Replay
                    game.setScreen(new JumpDownLow(game, stage, hero, level));
                    dispose();
                    break;
                    
                case 2: // Next
                    // Next is ignored on level 54, which leaves the complete window open.
                    if (level < 54) {
                        game.setScreen(new JumpDownLow(game, stage, hero, level + 1));
                        dispose();
                    }
                    break;
                    
                case 3: // Menu
                    game.setScreen(new Menu(game));
                    dispose();
                    break;
                }
            }
            else if (btlife.contain(x, y)) {
                purchased = true;
            }
            else if (btpause.contain(x, y)) {
                paused = true;
            }
            else {
                player.jumpDownLow();
            }
        }
    }

    /**
     * Does nothing unless the level has started and no overlay is open. Physics advances by the
     * fixed Config.STEP with 6 velocity and 2 position iterations, while the timer uses the real
     * frame delta.
     */
    public void update(float dt) {
        if (started && !paused && !purchased && !completed) {
            world.step(Config.STEP, 6, 2);
            
            // Handle object seperately
            for (Platform platform : platforms) {
                // Handling released platform
                if (platform.isSelect() && platform.getB2state() == Platform.B2STATE.ALIVE) {
                    if (platform.getValue() == 1) {
                        // Show level complete window
                        unlockLevel();
                        complete = new Complete(true, score, game);
                        completed = true;
                    }
                    else {
                        // Handling broken platform
                        for (Platform plat : platforms) {
                            if (plat != platform 
                                    && plat.getB2state() == Platform.B2STATE.ALIVE
                                    && plat.getPosition().y == platform.getPosition().y) {
                                plat.setB2state(Platform.B2STATE.KILLING);
                            }
                        }
                        for (Monster mst : monsters) {
                            // Only monsters whose centre is up to 0.9 above the released platform
                            // are killed with it.
                            if (mst.getB2state() == Monster.B2STATE.ALIVE
                                    && mst.getBody().getPosition().y > platform.getBody().getPosition().y 
                                    && mst.getBody().getPosition().y < platform.getBody().getPosition().y + 0.9f) {
                                mst.setB2state(Monster.B2STATE.KILLING);
                            }
                        }
                    }
                    deadPoint = new Vector2(3.6f, platform.getPosition().y - 1.8f);
                }
                
                // Each body is woken once it is no more than 9.25 below the player, or anywhere
                // above; nothing here puts it back to sleep.
                if(platform.getB2state() == Platform.B2STATE.ALIVE 
                        && platform.getBody().getPosition().y >= player.getPosition().y - 9.25f) {
                    platform.getBody().setActive(true);
                }
                platform.update(dt);
            }
            
            for (Item item : items) {
                if (item.getB2state() == Item.B2STATE.ALIVE 
                        && item.getBody().getPosition().y >= player.getPosition().y - 9.25f) {
                    item.getBody().setActive(true);
                }
                item.update(dt);
            }
            
            for (Obstacle obstacle : obstacles) {
                if (obstacle.getB2state() == Obstacle.B2STATE.ALIVE 
                        && obstacle.getBody().getPosition().y >= player.getPosition().y - 9.25f) {
                    obstacle.getBody().setActive(true);
                }
                obstacle.update(dt);
            }
            
            for (Enemy enemy : enemies) {
                if (enemy.getB2state() == Enemy.B2STATE.ALIVE 
                        && enemy.getBody().getPosition().y >= player.getPosition().y - 9.25f) {
                    enemy.getBody().setActive(true);
                }
                enemy.update(dt);
            }
            
            for (Monster monster : monsters) {
                if (monster.getB2state() == Monster.B2STATE.ALIVE 
                        && monster.getBody().getPosition().y >= player.getPosition().y - 9.25f) {
                    monster.getBody().setActive(true);
                }
                monster.update(dt);
            }
            
            // Handling player
            if (player.getB2state() == Player.B2STATE.ALIVE) {
                // Falling to the fall limit starts the player's death; the respawn is handled once
                // the state reaches DEAD.
                if (player.getBody().getPosition().y <= deadPoint.y) {
                    player.setB2state(Player.B2STATE.KILLING);
                }
            }
            else if (player.getB2state() == Player.B2STATE.DEAD) {
                // With lives left, a 0.9 by 0.45 platform goes back at the released platform's
                // height, and the player is placed 0.675 above it. Both get the starting velocity
                // again. For a platform at y=10, deadPoint is 8.2, the new platform is at 10, and
                // the player is at 10.675.
                if (player.getLife() > 0) {
                    Platform platform = creator.createPlatform(
                            new Vector2(deadPoint.x, deadPoint.y + 1.8f)
                            , new Vector2(0.9f, 0.45f));
                    platforms.add(platform);
                    player.respawn(new Vector2(deadPoint.x, deadPoint.y + 2.475f));
                    player.setB2state(Player.B2STATE.ALIVE);
                    player.setVelocity(new Vector2(2.2f, 0.2f));
                    platform.setVelocity(new Vector2(2.2f, 0.2f));
                }
                else {
                    complete = new Complete(false, score, game);
                    completed = true;
                }
            }
            player.update(dt);
            
            // Game data
            if (!completed) score = player.getScore();
            life  = player.getLife();
            
            // Update camera
            camera.position.y = player.getPosition().y - 2.85f;
            camera.update();
            renderer.setView(camera);
            
            // Check timer
            if (timer <= 0) {
                complete = new Complete(false, score, game);
                completed = true;
            }
            else {
                timer -= dt;
            }
        }
    }

    @Override
    public void render(float delta) {
        handler();
        // A handler that moved on to another screen has disposed this one, which draws no more.
        if (game.getScreen() != this) return;
        // Runs only if the handler kept this screen, so a disposed world is never stepped.
        update(delta);
        
        Gdx.gl.glClearColor( 0, 0, 0, 1 );
        Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );

        // Render map following camera
        renderer.render();
        
        // Match game object batch to hud projection
        game.batch.setProjectionMatrix(hudcamera.combined);

        // Render background
        game.batch.begin();
        // Dims the background while an overlay is shown; the overlay drawn last resets the colour
        // to opaque.
        if (!started || paused || purchased || completed) 
            game.batch.setColor(1, 1, 1, 0.8f);
        // Stretched to fill the whole HUD area, independent of the world camera.
        game.batch.draw(background, 0, 0, Config.WIDTH, Config.HEIGHT);
        game.batch.end();
        
        // Match game object batch to camera projection
        game.batch.setProjectionMatrix(camera.combined);
        
        // Render objects
        game.batch.begin();
        // Objects are drawn in world units in this order, with the player last so it stays on top.
        for (Platform platform : platforms) {
            platform.render(game.batch);
        }
        
        for (Item item : items) {
            item.render(game.batch);
        }
        
        for (Obstacle obstacle : obstacles) {
            obstacle.render(game.batch);
        }
        
        for (Enemy enemy : enemies) {
            enemy.render(game.batch);
        }
        
        for (Monster monster : monsters) {
            monster.render(game.batch);
        }
        
        player.render(game.batch);
        game.batch.end();

        // Match game object batch to hud projection
        game.batch.setProjectionMatrix(hudcamera.combined);
        
        // Render heads up UI
        game.batch.begin();
        btlife.render(game.batch); // Life
        btpause.render(game.batch); // Pause
        game.batch.draw(lbscore, 330, 1175, 280, 95); // Score
        // The font is shared through Asset.manager, so its scale is set again before each value is
        // drawn.
        font.getData().setScale(1.3f);
        font.draw(game.batch, String.valueOf(life), 150, 1238);                 // Life value
        font.getData().setScale(1.4f);
        font.draw(game.batch, String.valueOf(score), 450, 1238);                 // Score value
        game.batch.draw(lbclock,      270,  30, 80, 80);    // Timer
        font.getData().setScale(1.2f);
        // Shown as minutes:seconds without zero padding; timer 125.7 gives "2:5".
        font.draw(game.batch, String.valueOf((int)(timer / 60)) + 
                ":" + String.valueOf((int)(timer % 60)), 360,  75);  // Timer value
        
        // Transition
        if (!started) {
            start.render(game.batch);
        }
        else if (paused) {
            pause.render(game.batch);
        }
        else if (purchased) {
            purchase.render(game.batch);
        }
        else if (completed) {
            complete.render(game.batch);
        }
        game.batch.end();
    }
    
    /**
     * Called once when a value-1 platform is released. group maps levels 1-9 to 0, 10-18 to 1, and
     * so on. The timer and life bonus raise the score, e.g. timer 90 with 2 lives gives 30+10=40.
     * The stored rating for the level rises to the remaining lives, capped at 3, and only if it
     * beats the saved value.
     */
    private void unlockLevel() {
        int total = 0;
        int group = (level - 1) / 9;
        score += (int)(timer / 3) + life * 5;
        if (player.getLife() > Stored.getLevel(level)) {
            if (player.getLife() >= 3) {
                Stored.setLevel(level, 3);
            }
            else {
                Stored.setLevel(level, player.getLife());
            }
        }
        // The next level, if still stored below 0, is set to 0. Levels below 36 always do this;
        // 36-44 only when Stored.getStage(5) is 0, and 45-53 only when Stored.getStage(6) is 0.
        // Level 54 never does.
        if ((level < 36 || (level < 45 && level >= 36 && Stored.getStage(5) == 0) || (level < 54 && level >= 45 && Stored.getStage(6) == 0))
                && Stored.getLevel(level + 1) < 0) {
            Stored.setLevel(level + 1, 0);
        }
        // A new best for this level is saved, and the sum of its group's nine best scores is
        // submitted under group number group+1.
        if (score > Stored.getScore(level)) {
            Stored.setScore(level, score);
            
            // Sum the scores of every level in this stage
            for (int i = group * 9 + 1; i <= (group + 1) * 9; i++) {
                total += Stored.getScore(i);
            }
            if (game.connector != null) game.connector.submitScore(total, group + 1);
        }
        // Finishing the ninth level of a group reports that group's achievement on every
        // completion, not just the first.
        if (level % 9 == 0 && game.connector != null) {
            game.connector.unlockAchievement(group + 1);
        }
    }

    @Override
    public void show() {
        
    }

    @Override
    public void resize(int width, int height) {
        // Only the world viewport is resized; the HUD camera keeps its fixed size and the touch
        // mapping uses the viewport's gutters.
        viewport.update(width, height);
    }

    @Override
    public void pause() {
        // A system pause during play opens the pause overlay unless another overlay is already up,
        // and music stops.
        if (started && !purchased && !completed) paused = true;
        if (Stored.hasMusic()) Audio.playMusic(false, 0);
    }

    @Override
    public void resume() {
        // Music resumes at half volume, but the pause overlay stays open until the player closes
        // it.
        if (Stored.hasMusic()) Audio.playMusic(true, 0.5f);
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        // Frees only what this screen created; the atlases and font come from Asset.manager and
        // are left alone.
        map.dispose();
        renderer.dispose();
        world.dispose();
        b2dr.dispose();
        creator.dispose();
    }

    @Override
    public void OnIabPurchaseFinished(int val) {
        // A positive result stores the extra-life flag, adds two lives and switches the purchase
        // view off. Other values change nothing, and the purchased flag is still cleared by a tap.
        if (val > 0) {
            Stored.setExtraLife(true);
            player.setLife(player.getLife() + 2);
            purchase.turnOff();
        }
    }
}
