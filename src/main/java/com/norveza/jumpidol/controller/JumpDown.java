/*
 * Runs one level of the jump-down mode as a libGDX screen. The constructor loads the level's tile
 * map, has B2DWorld build the Box2D bodies, takes its object lists and player, and sets the
 * starting speeds, timer and the height at which the player dies. Each frame, render calls handler
 * for input, stops if that call switched screens, then calls update for physics and rules, and
 * draws the background, the world objects, the HUD and one overlay. The flags started, paused,
 * purchased and completed choose the overlay and are tested in that order by both input and
 * drawing. Level results are written to Stored through unlockLevel, and a finished in-app purchase
 * comes back through OnIabPurchaseFinished.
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
 * Acts as the purchase listener too, so Purchase can report back through OnIabPurchaseFinished.
 */
public class JumpDown implements Screen, IABListener {
    /**
     * Created only when the level ends by winning, losing every life or running out of time, and
     * read only while completed is true.
     */
    private Complete complete;

    private JumpIdol game;

    /**
     * stage picks the background atlas, level picks the tmx file, and all three are passed on to
     * the screens this one opens.
     */
    private int hero, stage, level;
    // Camera and Viewport
    private OrthographicCamera camera, hudcamera;
    /**
     * The viewport works in world units (screen size times Config.RATIO), while hudcamera keeps
     * the unscaled Config.WIDTH by Config.HEIGHT pixel space that buttons and touch coordinates
     * use.
     */
    private Viewport viewport;
    // Renderer
    private TmxMapLoader loader;
    private TiledMap map;
    private OrthogonalTiledMapRenderer renderer;
    // Box2D
    private World world;
    private Box2DDebugRenderer b2dr;
    private B2DWorld creator;
    private ArrayList<Platform> platforms;
    private ArrayList<Item> items;
    private ArrayList<Obstacle> obstacles;
    private ArrayList<Enemy> enemies;
    private ArrayList<Monster> monsters;
    // Screen entity
    private Player player;
    private TextureAtlas ui;
    private TextureRegion lblife, lbscore, lbclock;
    private Button btlife, btpause;
    private Start start;
    private Pause pause;
    private Purchase purchase;
    private BitmapFont font;
    /**
     * The player dies on falling to this height; x stays 3.6 and y sits 1.8 below the platform
     * last chosen, which also fixes the respawn point.
     */
    private Vector2 deadPoint;
    // Background
    private TextureAtlas theme12, theme34, theme56;
    private TextureRegion background;
    // Variables
    private float timer;
    private int score, life;
    private boolean purchased, completed, paused, started;

    public JumpDown(JumpIdol igame, int istage, int ihero, int ilevel) {
        game = igame;

        hero = ihero;
        stage = istage;
        level = ilevel;

        camera = new OrthographicCamera();
        hudcamera = new OrthographicCamera();
        hudcamera.setToOrtho(false, Config.WIDTH, Config.HEIGHT);
        viewport = new FitViewport(Config.WIDTH * Config.RATIO, Config.HEIGHT * Config.RATIO, camera);

        loader = new TmxMapLoader();
        // The file name comes from the level number, so level 7 loads tmx/level7.tmx.
        if(level>0 && level<=Config.LEVEL)    map = loader.load("tmx/level"+String.valueOf(level)+".tmx");

        // Tiles are scaled by Config.RATIO so the map lines up with the world units of the
        // viewport.
        renderer = new OrthogonalTiledMapRenderer(map, Config.RATIO);

        camera.position.set(viewport.getWorldWidth()/2, viewport.getWorldHeight()/2, 0);

        // Bodies may sleep, and contacts are handled by B2DListener.
        world = new World(new Vector2(0, Config.GRAVITY), true);
        b2dr = new Box2DDebugRenderer();
        creator = new B2DWorld(world, map, stage, hero, Config.GAMEPLAY.JUMPDOWN);
        world.setContactListener(new B2DListener());

        platforms = new ArrayList<>();
        items = new ArrayList<>();
        obstacles = new ArrayList<>();
        enemies = new ArrayList<>();
        monsters = new ArrayList<>();

        platforms = creator.getPlatforms();
        items = creator.getItems();
        obstacles = creator.getObstacles();
        enemies = creator.getEnemies();
        monsters = creator.getMonsters();
        player = creator.getPlayer();

        // Two stages share one atlas, and the region name takes the stage number, so stage 4 uses
        // the bg4 region of the third and fourth stage atlas.
        switch(stage){
            case 1: case 2:
                theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
                background = theme12.findRegion("bg"+String.valueOf(stage));
                break;
            case 3: case 4:
                theme34 = Asset.manager.get(Config.THEME34, TextureAtlas.class);
                background = theme34.findRegion("bg"+String.valueOf(stage));
                break;
            case 5: case 6:
                theme56 = Asset.manager.get(Config.THEME56, TextureAtlas.class);
                background = theme56.findRegion("bg"+String.valueOf(stage));
                break;
        }

        ui = Asset.manager.get(Config.UI, TextureAtlas.class);
        lblife = ui.findRegion("lblife");
        lbscore = ui.findRegion("lbscore");
        lbclock = ui.findRegion("clock");
        // Positions and sizes are in HUD pixels; the life button opens the purchase overlay.
        btlife = new Button(20,1150,220,130,lblife,lblife);
        btpause = new Button(620,1180,85,85,ui.findRegion("btpause"), ui.findRegion("btpause"));
        start = new Start(false);
        pause = new Pause();
        // Passing this screen lets the purchase result reach OnIabPurchaseFinished.
        purchase = new Purchase(game.connector,this);
        font = Asset.manager.get(Config.FONT, BitmapFont.class);
        // The font comes from the shared asset manager, so this colour and the scales set in
        // render change it for every user.
        font.setColor(Color.valueOf(Config.TEXT));

        // The player and the start platform (value 0) move right at 2, value 2 platforms at 1, and
        // monsters at 0.75; the first death height is 1.8 below the start platform.
        player.setVelocity(new Vector2(2f, 0f));
        for (Platform platform : platforms) {
            if (platform.getValue() == 0) {
                platform.setVelocity(new Vector2(2f, 0f));
                deadPoint = new Vector2(3.6f, platform.getPosition().y - 1.8f);
            } else if (platform.getValue() == 2)    platform.setVelocity(new Vector2(1f, 0f));
        }
        for (Monster monster : monsters)    monster.setVelocity(new Vector2(0.75f, 0f));

        timer = Config.TIME2;
        score = player.getScore();
        life = player.getLife();

        purchased = false;
        completed = false;
        paused = false;
        started = false;
        // Keeps the camera 2.85 units below the player, so the player shows above the centre of
        // the screen.
        camera.position.y = player.getBody().getPosition().y - 2.85f;
        // Banner ads are hidden during play unless the no-ads option is stored.
        if (game.connector!=null && !Stored.hasNoADs())     game.connector.hideBannerAds();
    }

    /**
     * Back or Escape during play closes the pause overlay or purchase overlay, or else opens
     * pause; before the start or after the end it returns to the level list.
     */
    public void handler() {
        // Check android back key
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            if (started && !completed) {
                if (paused) paused = false;
                else if (purchased)     purchased = false;
                else paused = true;
            } else {
                game.setScreen(new Levels(game, stage, hero));
                dispose();
            }
        }
        // Check touched event
        if(Gdx.input.justTouched()) {
            // Takes off the letterbox gutter and scales to HUD size; with a 60 px left gutter on a
            // 1200 px screen, a touch at 60 maps to 0 and one at 1140 to hudcamera.viewportWidth.
            float x = (Gdx.input.getX()-viewport.getLeftGutterWidth())*(hudcamera.viewportWidth/
                    (Gdx.graphics.getWidth()-viewport.getLeftGutterWidth()*2));
            // Input y grows downward, so it is flipped against the screen height before the bottom
            // gutter is taken off.
            float y = (Gdx.graphics.getHeight()-Gdx.input.getY()-viewport.getBottomGutterHeight())*(hudcamera.viewportHeight/
                    (Gdx.graphics.getHeight()-viewport.getBottomGutterHeight()*2));

            if (!started)   started = start.handler(x,y);
            else if (paused) {
                // Pause codes are 0 to resume, 1 to restart this level and 2 to go to the menu;
                // any other value leaves the overlay open.
                switch (pause.handler(x,y)) {
                    case 0: paused = false;
                        break;
                    case 1: game.setScreen(new JumpDown(game, stage, hero, level));
                        dispose();
                        break;
                    case 2: game.setScreen(new Menu(game));
                        dispose();
                        break;
                }
            }else if (purchased) {
                switch (purchase.handler(x,y)) {
                    // Both purchase codes 0 and 1 close the overlay and return to play.
                    case 0: case 1: purchased = false;
                        break;
                }
            } else if (completed) {
                switch(complete.handler(x,y)) {
                    case 0: game.setScreen(new Levels(game, stage, hero));
                        dispose();
                        break;
                    case 1: game.setScreen(new JumpDown(game, stage, hero, level));
                        dispose();
                        break;
                    // Next level; after level 18 play moves to the jump-high mode with stage 3,
                    // hero 3 and level 19.
                    case 2:
                        if (level == 18) {
                            game.setScreen(new JumpHigh(game, 3, 3, level+1));
                            dispose();
                        } else {
                            game.setScreen(new JumpDown(game, stage, hero, level + 1));
                            dispose();
                        }
                        break;
                    case 3: game.setScreen(new Menu(game));
                        dispose();
                        break;
                }
            }else if (btlife.contain(x, y))      purchased = true;
            else if (btpause.contain(x, y))     paused = true;
            else player.jumpDown();
        }
    }

    /**
     * Nothing moves before the start or while any overlay is open, and the timer does not run then
     * either.
     */
    public void update(float dt) {
        if (started&&!paused&&!purchased&&!completed) {
            // Update Box2D world
            world.step(Config.STEP, 6, 2);

            for(Platform platform : platforms) {
                // Check platform select
                if (platform.isSelect() && platform.getB2state()== Platform.B2STATE.ALIVE) {
                    if (platform.getValue() == 1) {
                        unlockLevel();
                        complete = new Complete(true, score, game);
                        completed = true;
                    } else {
                        for (Platform plat : platforms) {
                            if (plat != platform && plat.getB2state()== Platform.B2STATE.ALIVE &&
                                    plat.getBody().getPosition().y == platform.getBody().getPosition().y)
                                plat.setB2state(Platform.B2STATE.KILLING);
                        }
                        for (Monster monster : monsters) {
                            if (monster.getB2state()== Monster.B2STATE.ALIVE && monster.getBody().getPosition().y > platform.getBody().getPosition().y &&
                                    monster.getBody().getPosition().y < platform.getBody().getPosition().y+0.9f)
                                monster.setB2state(Monster.B2STATE.KILLING);
                        }
                        deadPoint = new Vector2(3.6f, platform.getBody().getPosition().y - 1.8f);
                    }
                }
                // Reactivate collision near the player
                if (platform.getB2state()== Platform.B2STATE.ALIVE && platform.getBody().getPosition().y >= player.getPosition().y-9.25f) platform.getBody().setActive(true);
                // Update platform
                platform.update(dt);
            }
            for (Item item : items) {
                if (item.getB2state()== Item.B2STATE.ALIVE && item.getBody().getPosition().y >= player.getPosition().y-9.25f) item.getBody().setActive(true);
                item.update(dt);
            }
            for (Obstacle obstacle : obstacles) {
                if (obstacle.getB2state()== Obstacle.B2STATE.ALIVE && obstacle.getBody().getPosition().y >= player.getPosition().y-9.25f) obstacle.getBody().setActive(true);
                obstacle.update(dt);
            }
            for (Enemy enemy : enemies) {
                if (enemy.getB2state()== Enemy.B2STATE.ALIVE && enemy.getBody().getPosition().y >= player.getPosition().y-9.25f) enemy.getBody().setActive(true);
                enemy.update(dt);
            }
            for (Monster monster : monsters) {
                if (monster.getB2state()== Monster.B2STATE.ALIVE && monster.getBody().getPosition().y >= player.getPosition().y-9.25f) monster.getBody().setActive(true);
                monster.update(dt);
            }
            // Check player status
            if (player.getB2state()== Player.B2STATE.ALIVE) {
                // The death height is checked only while the player is alive, so the killing and
                // dead states run through player.update.
                if (player.getBody().getPosition().y<=deadPoint.y)  player.setB2state(Player.B2STATE.KILLING);
            } else if(player.getB2state()== Player.B2STATE.DEAD) {
                // Check player life for continuous
                if (player.getLife()>0) {
                    // With lives left, a 0.9 by 0.45 platform is built 1.8 above the death height,
                    // the level of the chosen platform, and the player reappears 2.475 above it,
                    // which is 0.675 above that platform.
                    Platform platform = creator.createPlatform(new Vector2(deadPoint.x, deadPoint.y+1.8f), new Vector2(0.9f,0.45f));
                    platforms.add(platform);
                    player.respawn(new Vector2(deadPoint.x, deadPoint.y+2.475f));
                    player.setB2state(Player.B2STATE.ALIVE);
                    player.setVelocity(new Vector2(2f, 0f));
                    platform.setVelocity(new Vector2(2f, 0f));
                } else {
                    // With no lives left the level ends as a loss.
                    complete = new Complete(false, score, game);
                    completed = true;
                }
            }
            player.update(dt);
            // Update n check game information
            if (!completed) score = player.getScore();
            life = player.getLife();
            camera.position.y = player.getPosition().y-2.85f;
            camera.update();
            renderer.setView(camera);
            // Check time out
            if (timer <= 0) {
                complete = new Complete(false, score, game);
                completed = true;
            } else timer-=dt;
        }
    }

    @Override
    public void render(float delta) {
        // Input runs first, so a screen change made by handler can be caught before this screen
        // draws anything.
        handler();
        // A handler that moved on to another screen has disposed this one, which draws no more.
        if (game.getScreen() != this) return;
        update(delta);
        // Clear screen
        Gdx.gl.glClearColor(0,0,0,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Render tile map
        renderer.render();

        game.batch.setProjectionMatrix(hudcamera.combined);
        game.batch.begin();
        // The background is dimmed to 0.8 alpha while any overlay shows.
        if(!started||paused || purchased||completed)    game.batch.setColor(1f,1f,1f,0.8f);
        else    game.batch.setColor(1f,1f,1f,1f);
        game.batch.draw(background, 0, 0, Config.WIDTH, Config.HEIGHT);
        game.batch.end();
        // Render player n Box2D world
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();
        for (Platform platform : platforms) platform.render(game.batch);
        for (Item item : items) item.render(game.batch);
        for (Obstacle obstacle : obstacles) obstacle.render(game.batch);
        for (Enemy enemy : enemies) enemy.render(game.batch);
        for (Monster monster : monsters) monster.render(game.batch);
        player.render(game.batch);
        game.batch.end();
        // Render UI
        game.batch.setProjectionMatrix(hudcamera.combined);
        game.batch.begin();
        btlife.render(game.batch);
        btpause.render(game.batch);
        game.batch.draw(lbscore, 330,1175, 280,95);
        font.getData().setScale(1.3f);
        font.draw(game.batch, String.valueOf(life), 150,1238);
        font.getData().setScale(1.4f);
        font.draw(game.batch, String.valueOf(score), 450,1238);
        game.batch.draw(lbclock, 270,30, 80,80);
        font.getData().setScale(1.2f);
        // The seconds are not padded, so 125.7 seconds shows as 2:5.
        font.draw(game.batch, String.valueOf((int)(timer/60))+":"+String.valueOf((int)(timer%60)), 360, 75);
        // Only one overlay is drawn, in the same order of priority that handler uses for touches.
        if(!started)    start.render(game.batch);
        else if(paused) pause.render(game.batch);
        else if(purchased)    purchase.render(game.batch);
        else if (completed) complete.render(game.batch);
        game.batch.end();
    }

    /**
     * Called once, on reaching a value 1 platform, before complete is built, so the Complete
     * screen receives the score with the bonus.
     */
    private void unlockLevel() {
        int total = 0;
        // group is the zero-based group of nine levels. For example, level 10 gives group 1, which
        // covers levels 10 to 18 and uses board 2.
        int group = (level-1)/9;

        // The bonus is a third of the seconds left plus 5 per life; 90 seconds and 2 lives add 30
        // + 10 = 40.
        score += (int)(timer/3) + life*5;
        // Finishing level 18 stores 0 for stage 3 and hero 3.
        if (level==18) {
            Stored.setStage(3, 0);
            Stored.setHero(3, 0);
        }
        // The stored level rating is lives left capped at 3, and it is only ever raised.
        if (player.getLife() > Stored.getLevel(level)) {
            if (player.getLife() >= 3)    Stored.setLevel(level, 3);
            else    Stored.setLevel(level, player.getLife());
        }
        // The next level is opened below 36, from 36 to 44 while stage 5 reads 0, and from 45 to
        // 53 while stage 6 reads 0; only a negative value is raised to 0.
        if ((level<36) ||(level<45&&level>=36&&Stored.getStage(5)==0)||(level<54&&level>=45&&Stored.getStage(6)==0)) {
            if (Stored.getLevel(level+1) < 0)   Stored.setLevel(level + 1, 0);
        }
        if (score>Stored.getScore(level)) {
            Stored.setScore(level, score);
            // A new best score sends the sum of the nine best scores in the group to board
            // group+1, so level 14 sums levels 10 to 18 for board 2.
            for (int i=group*9+1; i<=(group+1)*9; i++)  total += Stored.getScore(i);
            if(game.connector!=null)    game.connector.submitScore(total, group+1);
        }
        // The last level of each group of nine unlocks achievement group+1, so level 27 unlocks 3.
        if (level%9==0 && game.connector!=null) game.connector.unlockAchievement(group + 1);
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    @Override
    public void pause() {
        // The game pauses itself only during active play with no purchase overlay or result shown,
        // and music stops when it is enabled.
        if (started&&!purchased&&!completed) paused = true;
        if (Stored.hasMusic()) Audio.playMusic(false,0f);
    }

    @Override
    public void resume() {
        // Music restarts at half volume when it is enabled.
        if (Stored.hasMusic()) Audio.playMusic(true,0.5f);
    }

    @Override
    public void show() {}

    @Override
    public void hide() {}

    @Override
    public void dispose() {
        // Frees only what this screen created; atlases and the font belong to Asset.manager and
        // stay loaded.
        map.dispose();
        renderer.dispose();
        world.dispose();
        b2dr.dispose();
        creator.dispose();
    }

    @Override
    public void OnIabPurchaseFinished(int val) {
        // A positive value means success: the extra life flag is stored, the player gains 2 lives
        // and the purchase view is turned off.
        if (val>0) {
            Stored.setExtraLife(true);
            player.setLife(player.getLife() + 2);
            purchase.turnOff();
        }
    }
}
