/*
 * Runs one jump-up level as a libGDX screen. The constructor loads the level's TMX map, has
 * B2DWorld build the physics bodies, takes its object lists and player, and sets starting speeds
 * and HUD parts. Each frame, render calls handler for input, then update, then draws the
 * background, world objects and HUD. The flags started, paused, purchased and completed are shared
 * by all three: they decide which overlay gets touches and whether physics advances. unlockLevel
 * saves the results of a win, and OnIabPurchaseFinished adds lives when a purchase callback
 * arrives.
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
 * The IABListener side is OnIabPurchaseFinished. The screen passes itself to Purchase so that a
 * purchase result comes back here.
 */
public class JumpUp implements Screen, IABListener {

    /**
     * Only level picks the TMX file and the saved slots. stage picks the background theme, and
     * stage and hero are both passed to B2DWorld and to the Levels screen.
     */
    private JumpIdol game;   
    private int stage;
    private int hero;
    private int level;
    
    // Camera & Viewport
    private OrthographicCamera camera;
    /**
     * hudcamera works in Config.WIDTH by Config.HEIGHT units, so HUD positions such as btpause at
     * (620, 1180) are fixed. camera is the scaled world camera driven by the FitViewport.
     */
    private OrthographicCamera hudcamera;
    private Viewport viewport;
    
    // TMX Map
    private TmxMapLoader loader;
    private TiledMap map;
    private OrthogonalTiledMapRenderer renderer;
    
    // Box2D World
    private World world;
    private Box2DDebugRenderer b2dr;
    /**
     * creator builds every body and object list, and it is released in dispose.
     */
    private B2DWorld creator;
    
    // B2D Storage & Contact Listener
    private ArrayList<Platform> platforms;
    private ArrayList<Item> items;
    private ArrayList<Obstacle> obstacles;
    private ArrayList<Enemy> enemies;
    private ArrayList<Monster> monsters;    
    // Player
    private Player player;
    
    // ActiveHUD - GamePlay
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
    // Background
    private TextureAtlas theme12;
    private TextureAtlas theme34;
    private TextureAtlas theme56;
    private TextureRegion background;
    // Info
    private float timer;
    private int score;
    private int life;
    /**
     * handler and render check these flags in the same priority: not started, then paused, then
     * purchased, then completed.
     */
    private boolean purchased;
    private boolean completed;
    private boolean paused;
    private boolean started;
    
    /**
     * The player dies once its body y is at or below deadPoint.y. deadPoint.x is the respawn x.
     * The y only ever rises, to each selected platform that is not the goal.
     */
    private Vector2 deadPoint;     
        
    /**
     * Builds the whole level at once. Render can run immediately after, but the world does not
     * step until the start overlay accepts a touch.
     */
    public JumpUp(JumpIdol game, int stage, int hero, int level) {
        // Initialization
        this.game = game;
        this.hero = hero;
        this.stage = stage;
        this.level = level;
        // Camera
        camera = new OrthographicCamera();
        hudcamera = new OrthographicCamera();
        hudcamera.setToOrtho(false, Config.WIDTH, Config.HEIGHT);
        viewport = new FitViewport(Config.WIDTH * Config.RATIO, Config.HEIGHT * Config.RATIO, camera);
        // Load TMX Map        
        loader = new TmxMapLoader();
        // For example, level 3 loads "tmx/level3.tmx". The map is only loaded for levels 1 to
        // Config.LEVEL.
        if (level > 0 && level <= Config.LEVEL) 
            map = loader.load("tmx/level" + String.valueOf(level) + ".tmx");
        renderer = new OrthogonalTiledMapRenderer(map, Config.RATIO);
        // This centres the camera horizontally. The y set here is replaced at the end of the
        // constructor so the camera follows the player.
        camera.position.set(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, 0);
        // Load World
        world = new World(new Vector2(0, Config.GRAVITY), true);
        b2dr = new Box2DDebugRenderer();
        // B2D Creation & Listener
        creator = new B2DWorld(world, map, stage, hero, Config.GAMEPLAY.JUMPUP);
        world.setContactListener(new B2DListener());
        platforms = new ArrayList<Platform>();
        items = new ArrayList<Item>();
        obstacles = new ArrayList<Obstacle>();
        enemies = new ArrayList<Enemy>();
        monsters = new ArrayList<Monster>();
        platforms = creator.getPlatforms();
        items = creator.getItems();
        obstacles = creator.getObstacles();
        enemies = creator.getEnemies();
        monsters = creator.getMonsters();
        // Player
        player = creator.getPlayer();
        // Background
        switch (stage) {
            case 1: case 2:
                theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
                background = theme12.findRegion("bg" + String.valueOf(stage));
                break;
            case 3: case 4:
                theme34 = Asset.manager.get(Config.THEME34, TextureAtlas.class);
                background = theme34.findRegion("bg" + String.valueOf(stage));
                break;
            case 5: case 6:
                theme56 = Asset.manager.get(Config.THEME56, TextureAtlas.class);
                background = theme56.findRegion("bg" + String.valueOf(stage));
                break;
        }
        // HUD Rendering
        ui = Asset.manager.get(Config.UI, TextureAtlas.class);
        lblife = ui.findRegion("lblife");
        lbscore = ui.findRegion("lbscore");
        lbclock = ui.findRegion("clock");
        // btlife draws the life label and is also the tap target that opens the purchase overlay.
        btlife = new Button(20.0f, 1150.0f, 220.0f, 130.0f, lblife, lblife);
        btpause = new Button(620.0f, 1180.0f, 85.0f, 85.0f, ui.findRegion("btpause"), ui.findRegion("btpause"));
        start = new Start(true);
        pause = new Pause();
        purchase = new Purchase(game.connector, this);
        font = Asset.manager.get(Config.FONT, BitmapFont.class);
        // AssetManager returns the loaded instance, so this colour is set on the font shared
        // through Asset.manager.
        font.setColor(Color.valueOf(Config.TEXT));
        // Default values
            // Player
        player.setVelocity(new Vector2(2.0f, 0));
            // Platform
        for (Platform platform : platforms) {
            if (platform.getValue() == 0) platform.setVelocity(new Vector2(2.0f, 0));
            else if (platform.getValue() == 2) 
                platform.setVelocity(new Vector2(1.0f, 0));
        }
            // Monster
        for (Monster monster : monsters) {
            monster.setVelocity(new Vector2(0.75f, 0));
        }
        timer = Config.TIME1;
        score = player.getScore();
        life = player.getLife();
        purchased = false;
        completed = false;
        paused = false;
        started = false;
        // The 1.85 offset matches the one in update, so the first frame does not jump.
        camera.position.y = player.getBody().getPosition().y + 1.85f;
        deadPoint = new Vector2(3.6f, 1.8f);        
        if (game.connector != null && !Stored.hasNoADs()) game.connector.hideBannerAds();
    }
    
    @Override
    public void show() {
    }
    
    /**
     * Back or Escape during play first closes the pause overlay, then the purchase overlay, or
     * else opens pause. Before start or after completion it leaves for the Levels screen.
     */
    public void handler() {
        // Pause with Back Button
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {            
            if (started && !completed) {
                if (paused) paused = false;
                else if (purchased) purchased = false;
                else paused = true;
            } 
            else {
                game.setScreen(new Levels(game, stage, hero));
                dispose();
            }
        }
        
        if (Gdx.input.justTouched()) {            
            // Take Position
            float x = (Gdx.input.getX() - viewport.getLeftGutterWidth()) *                     
                    (hudcamera.viewportWidth / (Gdx.graphics.getWidth() - viewport.getLeftGutterWidth() * 2));
            float y = (Gdx.graphics.getHeight() - Gdx.input.getY() - viewport.getBottomGutterHeight()) *
                        (hudcamera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));            
            // if not start:
            if (!started) started = (start.handler(x, y));
                // During gameplay:                
            else if (paused) {
                // 0 resumes, 1 restarts the same level as a new screen and 2 goes to the menu. Any
                // other result leaves the pause overlay open.
                switch (pause.handler(x, y)) {
                    case 0:
                        // Resume
                        paused = false;
                        break;
                    case 1:
                        // Restart
                        game.setScreen(new JumpUp(game, stage, hero, level));
                        dispose();
                        break;
                    case 2:
                        // Main Menu
                        game.setScreen(new Menu(game));
                        dispose();
                        break;
                }
            }
            else if (purchased) {
                // Results 0 and 1 both close the overlay. Lives are added only when
                // OnIabPurchaseFinished is called.
                switch (purchase.handler(x, y)) {
                    case 0:
                    case 1:
                        purchased = false;
                        break;
                }
            }
                // Complete screen
            else if (completed) {
                // 0 goes to level select, 1 retries, 2 goes to the next level and 3 goes to the
                // menu. After level 9 the next level is level 10 in JumpDown with stage 2 and hero
                // 2. Each branch disposes this screen after switching.
                switch (complete.handler(x, y)) {
                    case 0: 
                        game.setScreen(new Levels(game, stage, hero));
                        dispose();
                        break;
                    case 1: 
                        game.setScreen(new JumpUp(game, stage, hero, level));
                        dispose();
                        break;
                    case 2: 
                        if (level == 9) {
                            game.setScreen(new JumpDown(game, 2, 2, level + 1));
                            dispose();
                        }
                        else {
                            game.setScreen(new JumpUp(game, stage, hero, level + 1));
                            dispose();
                        }
                        break;
                    case 3: 
                        game.setScreen(new Menu(game));
                        dispose();
                        break;
                }
            }
                // Main Gameplay Control
                // Button
            else if (btlife.contain(x, y)) purchased = true;
            else if (btpause.contain(x, y)) paused = true;
                // Move Up
            else
                player.jumpUp();
        }
    }
    
    /**
     * Advances play only while the level is running; every overlay freezes physics, timers and the
     * camera.
     */
    public void update(float dt) {
        
        // Player-Start
        if (started && !paused && !purchased && !completed) {
            // The step uses the fixed Config.STEP rather than dt, with 6 velocity and 2 position
            // iterations.
            world.step(Config.STEP, 6, 2);
        
            // Platforms update
            for (Platform platform: platforms) {
                // Only a selected platform that is still alive counts. Value 1 is the goal and
                // wins the level; any other value clears its row and raises deadPoint.
                if (platform.isSelect() && platform.getB2state() == Platform.B2STATE.ALIVE) {
                    if (platform.getValue() == 1) {
                        // Complete
                        unlockLevel();
                        complete = new Complete(true, score, game);
                        completed = true;
                    }
                    else {                        
                        // Platforms count as the same row only when their y is exactly equal as a
                        // float. Monsters strictly between the platform's y and 0.9 above it are
                        // killed.
                        for (Platform plat: platforms) {
                            // Kill all Platforms with same y
                            if (plat != platform && plat.getB2state() == Platform.B2STATE.ALIVE &&  
                                    plat.getBody().getPosition().y == platform.getBody().getPosition().y)
                                plat.setB2state(Platform.B2STATE.KILLING);
                        }
                        for (Monster monster: monsters) {
                            // Kill Monster TOP OF THE KILLED PLATFORM
                            if (monster.getB2state() == Monster.B2STATE.ALIVE &&
                                    monster.getBody().getPosition().y > platform.getBody().getPosition().y && 
                                    monster.getBody().getPosition().y < platform.getBody().getPosition().y + 0.9f) 
                                monster.setB2state(Monster.B2STATE.KILLING);
                        }
                        // Update Newest DeadPoint
                        if (platform.getBody().getPosition().y > deadPoint.y)
                            deadPoint.y = platform.getBody().getPosition().y;
                    }
                }
                // Handle Update
                if (platform.getB2state() == Platform.B2STATE.ALIVE &&
                                platform.getBody().getPosition().y <= player.getPosition().y + 8.25f) {
                                    platform.getBody().setActive(true);    
                }                
                platform.update(dt);
            }
            // Items update
            for (Item item: items) {
                if (item.getB2state() == Item.B2STATE.ALIVE &&
                                item.getBody().getPosition().y <= player.getPosition().y + 8.25f) {
                                    item.getBody().setActive(true);    
                }
                item.update(dt);
            }
            // Obstacles update
            for (Obstacle obstacle: obstacles) {
                if (obstacle.getB2state() == Obstacle.B2STATE.ALIVE &&
                                obstacle.getBody().getPosition().y <= player.getPosition().y + 8.25f) {
                                    obstacle.getBody().setActive(true);    
                }
                obstacle.update(dt);
            }
            // Enemies update
            for (Enemy enemy: enemies) {
                if (enemy.getB2state() == Enemy.B2STATE.ALIVE &&
                                enemy.getBody().getPosition().y <= player.getPosition().y + 8.25f) {
                                    enemy.getBody().setActive(true);    
                }
                enemy.update(dt);
            }
            // Monsters update
            for (Monster monster: monsters) {
                if (monster.getB2state() == Monster.B2STATE.ALIVE &&
                                monster.getBody().getPosition().y <= player.getPosition().y + 8.25f) {
                                    monster.getBody().setActive(true);    
                }
                monster.update(dt);
            }
            // Player update
            if (player.getB2state() == Player.B2STATE.ALIVE) {
                if (player.getBody().getPosition().y <= deadPoint.y) 
                        player.setB2state(Player.B2STATE.KILLING);
            }
            else if (player.getB2state() == Player.B2STATE.DEAD) {
                if (player.getLife() > 0) {
                    // Respawn on a new platform at the DeadPoint
                    Platform platform = creator.createPlatform(deadPoint, 
                            new Vector2(0.9f, 0.45f));
                    platforms.add(platform);
                    // The player is placed 0.675 above deadPoint. The player and the new platform
                    // both get speed 2.0, so they start moving together.
                    player.respawn(new Vector2(deadPoint.x, deadPoint.y + 0.675f));
                    player.setB2state(Player.B2STATE.ALIVE);
                    player.setVelocity(new Vector2(2.0f, 0));
                    platform.setVelocity(new Vector2(2.0f, 0));
                }
                else {
                    // Fail Complete
                    complete = new Complete(false, score, game);
                    completed = true;
                }
            }
            player.update(dt);              
            // Once completed, score keeps the bonus added by unlockLevel and is not reset to the
            // player's score.
            if (!completed) score = player.getScore();
            life = player.getLife();
            
            // Camera Move           
            camera.position.y = player.getPosition().y + 1.85f; 
            camera.update();
            renderer.setView(camera);
            
            // The check comes before the decrement. For example, with the timer at 0.01 and dt
            // 0.016 it drops to -0.006, and the next running frame fails the level.
            if (timer <= 0) {
                // Time ran out - FAIL
                complete = new Complete(false, score, game);
                completed = true;
            }
            else timer -= dt;            
        }
    }

    /**
     * Each frame runs input, then simulation, then three draw passes: background, world objects
     * and HUD.
     */
    @Override
    public void render(float delta) {
        
        handler();
        // A handler that moved on to another screen has disposed this one, which draws no more.
        if (game.getScreen() != this) return;
        update(delta);
        
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); 
        
        renderer.render();
        
        game.batch.setProjectionMatrix(hudcamera.combined);
        game.batch.begin();
        // Whenever an overlay is shown, the background is drawn at 0.8 alpha over the black clear.
        if (!started || paused || purchased || completed)
            game.batch.setColor(1, 1, 1, 0.8f);
        game.batch.draw(background, 0, 0, Config.WIDTH, Config.HEIGHT);
        game.batch.end();
        
        // The world objects use the scrolling camera, and the player is drawn last so it is on
        // top.
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();
        for (Platform platform: platforms) platform.render(game.batch);
        for (Item item: items) item.render(game.batch);
        for (Obstacle obstacle: obstacles) obstacle.render(game.batch);
        for (Enemy enemy: enemies) enemy.render(game.batch);
        for (Monster monster: monsters) monster.render(game.batch);
        player.render(game.batch);
        game.batch.end();
        
        game.batch.setProjectionMatrix(hudcamera.combined);
        game.batch.begin();
        btlife.render(game.batch);
        btpause.render(game.batch);
        game.batch.draw(lbscore, 330.0f, 1175.0f, 280.0f, 95.0f);
        font.getData().setScale(1.3f);
        font.draw(game.batch, String.valueOf(life), 150.0f, 1238.0f);
        font.getData().setScale(1.4f);
        font.draw(game.batch, String.valueOf(score), 450.0f, 1238.0f);
        game.batch.draw(lbclock, 270.0f, 30.0f, 80.0f, 80.0f);
        font.getData().setScale(1.2f);
        // Shown as whole minutes and seconds without zero padding: 125.7 seconds reads "2:5".
        font.draw(game.batch, String.valueOf((int) (timer / 60.0f)) + ":" + String.valueOf((int)(timer % 60.0f)), 
                      360.0f, 75.0f);
        // Only one overlay is drawn, chosen in the same priority as handler.
        if (!started) start.render(game.batch);
        else if (paused) pause.render(game.batch);
        else if (purchased) purchase.render(game.batch);
        else if (completed) complete.render(game.batch);
        game.batch.end();
    }
    
    /**
     * Called only on the goal-platform win, before completed is set.
     */
    private void unlockLevel() {
        int total = 0;
        // Nine levels form one group, so group is the zero-based group index. For example, levels 10
        // to 18 give 1.
        int group = (level - 1) / 9;
        // Calculate score
        score += (int) (timer / 3.0f) + life * 5;
        // Finishing level 9 writes 0 into the stage and hero slots numbered 2.
        if (level == 9) {
            Stored.setStage(2, 0);
            Stored.setHero(2, 0);
        }
        // Save stars, then unlock NEXT level
        if (player.getLife() > Stored.getLevel(level)) {
            if (player.getLife() >= 3) Stored.setLevel(level, 3);
            else Stored.setLevel(level, player.getLife());
        }
        // The next level is only unlocked when its stored value is below 0. This happens below
        // level 36 always, for 36 to 44 only when stage slot 5 is 0, and for 45 to 53 only when
        // stage slot 6 is 0.
        if ((level < 36 || (level < 45 && level >= 36 && Stored.getStage(5) == 0) ||
                (level < 54 && level >= 45 && Stored.getStage(6) == 0)) && Stored.getLevel(level + 1) < 0)
            Stored.setLevel(level + 1, 0);
        // Update Score
        if (score > Stored.getScore(level)) {
            Stored.setScore(level, score);
            // Summary Score
            for (int i = group * 9 + 1; i <= (group + 1) * 9; i++)
                total += Stored.getScore(i);
            // Submit Score
            if (game.connector != null) game.connector.submitScore(total, group + 1);
        }
        // Unlock Achievement        
        if (level % 9 == 0 && game.connector != null) game.connector.unlockAchievement(group + 1);     
    }
    
    @Override
    public void resize(int width, int height) {
        // The gutters this produces are also used by handler to map touches.
        viewport.update(width, height);
    }

    @Override
    public void pause() {
        // Losing focus only pauses a running level, so the start, purchase and result overlays
        // stay as they are.
        if (started && !purchased && !completed) paused = true;
        // Stop play music
        if (Stored.hasMusic()) Audio.playMusic(false, 0.0f);
    }

    @Override
    public void resume() {
        // Play music
        if (Stored.hasMusic()) Audio.playMusic(true, 0.5f);
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        // Frees the map, renderer, Box2D world, debug renderer and creator. handler calls this
        // right after each screen switch. The atlases and font came from Asset.manager and are not
        // disposed here.
        map.dispose();
        renderer.dispose();
        world.dispose();
        b2dr.dispose();
        creator.dispose();
    }

    @Override
    public void OnIabPurchaseFinished(int val) {
        if (val > 0) {
            Stored.setExtraLife(true);
            player.setLife(player.getLife() + 2);
            purchase.turnOff();
        }
    }
}
