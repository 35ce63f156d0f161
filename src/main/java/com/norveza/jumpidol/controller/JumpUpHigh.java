/*
 * Runs one vertical-jump level as a libGDX screen. It loads the level's Tiled map, builds Box2D
 * bodies through B2DWorld, and each frame calls handler for input, then update for physics and
 * game rules, then draws. The flags started, paused, purchased and completed decide whether
 * physics steps, and which overlay takes touches and is drawn. Selecting a platform raises
 * deadPoint, which is both the kill line and the respawn spot. Reaching a value-1 platform saves
 * progress and submits scores. A purchase result arrives through OnIabPurchaseFinished.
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

public class JumpUpHigh implements Screen, IABListener {
	private JumpIdol game;
	private int hero;
	/**
	 * stage picks the theme atlas and background; level picks the tmx file and the Stored slot
	 * that progress is saved to.
	 */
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
	private Purchase purchase;
	private Complete complete;
	private BitmapFont font;
	private TextureAtlas theme12;
	private TextureAtlas theme34;
	private TextureAtlas theme56;
	private TextureRegion background;
	/**
	 * Counts down in seconds from Config.TIME5; reaching zero ends the level as a loss.
	 */
	private float timer;
	private int score;
	private int life;
	/**
	 * When flags overlap, handler checks started, then paused, then purchased, then completed, and
	 * that order decides which overlay gets the touch.
	 */
	private boolean purchased;
	private boolean completed;
	private boolean paused;
	private boolean started;
	/**
	 * The x gives the respawn column; y only ever rises, to the highest selected platform's y.
	 */
	private Vector2 deadPoint;

	public JumpUpHigh(JumpIdol game, int stage, int hero, int level) {
		this.game = game;
		this.hero = hero;
		this.stage = stage;
		this.level = level;
		// ----- setting camera viewport -----
		camera = new OrthographicCamera();
		hudcamera = new OrthographicCamera();
		hudcamera.setToOrtho(false, Config.WIDTH, Config.HEIGHT);
		// The world viewport is the HUD size scaled by Config.RATIO, the same unit scale the map
		// renderer uses, so map tiles and bodies line up.
		viewport = new FitViewport(Config.WIDTH * Config.RATIO, Config.HEIGHT * Config.RATIO, camera);
		// ----- setting map -----
		loader = new TmxMapLoader();
		// A level outside 1..Config.LEVEL leaves map null, and the renderer and B2DWorld then
		// receive null.
		if (level > 0 && level <= Config.LEVEL)
			map = loader.load("tmx/level" + String.valueOf(level) + ".tmx");
		renderer = new OrthogonalTiledMapRenderer(map, Config.RATIO);
		camera.position.set(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, 0);
		// ----- setting Box2D -----
		world = new World(new Vector2(0, Config.GRAVITY), true);
		b2dr = new Box2DDebugRenderer();
		creator = new B2DWorld(world, map, stage, hero, Config.GAMEPLAY.JUMPUPHIGH);
		world.setContactListener(new B2DListener());
		// ----- setting object -----
		platforms = new ArrayList<Platform>();
		items = new ArrayList<Item>();
		obstacles = new ArrayList<Obstacle>();
		enemies = new ArrayList<Enemy>();
		monsters = new ArrayList<Monster>();
		// The empty lists made above are replaced by the lists B2DWorld returns, so later
		// additions such as respawn platforms go into these.
		platforms = creator.getPlatforms();
		items = creator.getItems();
		obstacles = creator.getObstacles();
		enemies = creator.getEnemies();
		monsters = creator.getMonsters();
		player = creator.getPlayer();
		// ----- setting ui -----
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
		default:
			break;
		}
		ui = Asset.manager.get(Config.UI, TextureAtlas.class);
		lblife = ui.findRegion("lblife");
		lbscore = ui.findRegion("lbscore");
		lbclock = ui.findRegion("clock");
		btlife = new Button(20, 1150, 220, 130, lblife, lblife);
		btpause = new Button(620, 1180, 85, 85, ui.findRegion("btpause"), ui.findRegion("btpause"));
		start = new Start(true);
		pause = new Pause();
		purchase = new Purchase(game.connector, this);
		font = Asset.manager.get(Config.FONT, BitmapFont.class);
		font.setColor(Color.valueOf(Config.TEXT));
		// ----- setting initial value -----
		player.setVelocity(new Vector2(2.2f, 0.15f));
		for (Platform platform : platforms) {
			if (platform.getValue() == 0)
				platform.setVelocity(new Vector2(2.2f, 0.15f));
			else if (platform.getValue() == 2)
				platform.setVelocity(new Vector2(1, 0));
		}
		for (Monster monster : monsters)
			monster.setVelocity(new Vector2(0.75f, 0));
		timer = Config.TIME5;
		score = player.getScore();
		life = player.getLife();
		purchased = false;
		completed = false;
		paused = false;
		started = false;
		// The camera stays 1.85 units above the player; the same offset is applied every update.
		camera.position.y = player.getBody().getPosition().y + 1.85f;
		deadPoint = new Vector2(3.6f, 1.8f);
		// ----- ADs -----
		if (game.connector != null && !Stored.hasNoADs())
			game.connector.hideBannerAds();
	}

	public void handler() {
		// ----- back button listener -----
		if (Gdx.input.isKeyJustPressed(Keys.BACK) || Gdx.input.isKeyJustPressed(Keys.ESCAPE)) {
			// During play, back closes the pause overlay first, then the purchase overlay, and
			// otherwise pauses; before start or after completion it returns to the level list.
			if (started && !completed) {
				if (paused)
					paused = false;
				else if (purchased)
					purchased = false;
				else
					paused = true;
			} else {
				game.setScreen(new Levels(game, stage, hero));
				dispose();
			}
		}
		// ----- screen listener -----
		if (Gdx.input.justTouched()) {
			// Converts a touch into HUD coordinates: remove the gutter, then scale by HUD size
			// over drawn size, e.g. a 1080-wide screen with no gutters and a 720-wide HUD maps x
			// 540 to 360; y is flipped because input counts from the top.
			float x = (Gdx.input.getX() - viewport.getLeftGutterWidth()) * (hudcamera.viewportWidth
					/ (Gdx.graphics.getWidth() - viewport.getLeftGutterWidth() * 2));
			float y = (Gdx.graphics.getHeight() - Gdx.input.getY() - viewport.getBottomGutterHeight())
					* (hudcamera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));
			if (!started)
				started = start.handler(x, y);
			else if (paused) {
				// Pause codes: 0 resumes, 1 restarts this level, 2 goes to the menu.
				switch (pause.handler(x, y)) {
				case 0:
					paused = false;
					break;
				case 1:
					game.setScreen(new JumpUpHigh(game, stage, hero, level));
					dispose();
					break;
				case 2:
					game.setScreen(new Menu(game));
					dispose();
					break;
				default:
					break;
				}
			} else if (purchased) {
				switch (purchase.handler(x, y)) {
				case 0:
				case 1:
					purchased = false;
					break;
				default:
					break;
				}
			} else if (completed) {
				// Complete codes: 0 level list, 1 retry, 2 next level, 3 menu.
				switch (complete.handler(x, y)) {
				case 0:
					game.setScreen(new Levels(game, stage, hero));
					dispose();
					break;
				case 1:
					game.setScreen(new JumpUpHigh(game, stage, hero, level));
					dispose();
					break;
				case 2:
					// After level 45 the next level runs in JumpDownLow on stage 6, using hero 6
					// when Stored.getHero(6) is 0; if Stored.getStage(6) is not 0 the touch does
					// nothing.
					if (level == 45) {
						if (Stored.getStage(6) == 0) {
							game.setScreen(
									new JumpDownLow(game, 6, Stored.getHero(6) == 0 ? 6 : hero, level + 1));
							dispose();
						}
					} else {
						game.setScreen(new JumpUpHigh(game, stage, hero, level + 1));
						dispose();
					}
					break;
				case 3:
					game.setScreen(new Menu(game));
					dispose();
					break;
				default:
					break;
				}
			} else {
				// In active play, the life button opens the purchase overlay, the pause button
				// pauses, and a touch anywhere else jumps.
				if (btlife.contain(x, y))
					purchased = true;
				else if (btpause.contain(x, y))
					paused = true;
				else
					player.jumpUpHigh();
			}
		}
	}

	public void update(float dt) {
		// Outside active play the early return skips every update below, so the clock and the
		// camera freeze too.
		if (started && !paused && !purchased && !completed)
			world.step(Config.STEP, 6, 2);
		else
			return;
		for (Platform platform : platforms) {
			if (platform.isSelect() && platform.getB2state() == Platform.B2STATE.ALIVE) {
				// A value-1 platform wins the level; any other selected platform removes the other
				// live platforms at exactly the same y, and live monsters less than 0.9 units
				// above it.
				if (platform.getValue() == 1) {
					unlockLevel();
					complete = new Complete(true, score, game);
					completed = true;
				} else {
					for (Platform plat : platforms) {
						if (plat != platform && plat.getB2state() == Platform.B2STATE.ALIVE)
							if (plat.getPosition().y == platform.getPosition().y)
								plat.setB2state(Platform.B2STATE.KILLING);
					}
					for (Monster monster : monsters) {
						if (monster.getB2state() == Monster.B2STATE.ALIVE && monster.getBody().getPosition().y > platform.getBody().getPosition().y
								&& monster.getBody().getPosition().y < platform.getBody().getPosition().y +0.9f)
							monster.setB2state(Monster.B2STATE.KILLING);
					}
				}
				if (platform.getPosition().y > deadPoint.y)
					deadPoint.y = platform.getPosition().y;
			}
			// Bodies switch on once their y is no more than 8.25 units above the player, so
			// objects higher up stay inactive until the player climbs near them.
			if (platform.getB2state() == Platform.B2STATE.ALIVE && platform.getBody().getPosition().y <= player.getPosition().y + 8.25f)
				platform.getBody().setActive(true);
			platform.update(dt);
		}
		for (Item item : items) {
			if (item.getB2state() == Item.B2STATE.ALIVE && item.getBody().getPosition().y <= player.getPosition().y + 8.25f)
				item.getBody().setActive(true);
			item.update(dt);
		}
		for (Obstacle obstacle : obstacles) {
			if (obstacle.getB2state() == Obstacle.B2STATE.ALIVE
					&& obstacle.getBody().getPosition().y <= player.getPosition().y + 8.25f)
				obstacle.getBody().setActive(true);
			obstacle.update(dt);
		}
		for (Enemy enemy : enemies) {
			if (enemy.getB2state() == Enemy.B2STATE.ALIVE && enemy.getBody().getPosition().y <= player.getPosition().y + 8.25f)
				enemy.getBody().setActive(true);
			enemy.update(dt);
		}
		for (Monster monster : monsters) {
			if (monster.getB2state() == Monster.B2STATE.ALIVE
					&& monster.getBody().getPosition().y <= player.getPosition().y + 8.25f)
				monster.getBody().setActive(true);
			monster.update(dt);
		}
		// The player dies on reaching deadPoint.y or below; a DEAD player with lives left gets a
		// new 0.9 by 0.45 platform at deadPoint and respawns 0.675 above it, both moving at the
		// starting velocity.
		if (player.getB2state() == Player.B2STATE.ALIVE) {
			if (player.getBody().getPosition().y <= deadPoint.y)
				player.setB2state(Player.B2STATE.KILLING);
		} else if (player.getB2state() == Player.B2STATE.DEAD) {
			if (player.getLife() > 0) {
				Platform platform = creator.createPlatform(deadPoint, new Vector2(0.9f, 0.45f));
				platforms.add(platform);
				player.respawn(new Vector2(deadPoint.x, deadPoint.y + .675f));
				player.setB2state(Player.B2STATE.ALIVE);
				player.setVelocity(new Vector2(2.2f, 0.15f));
				platform.setVelocity(new Vector2(2.2f, 0.15f));
			} else {
				// With no lives left the level ends as a loss.
				complete = new Complete(false, score, game);
				completed = true;
			}
		}
		player.update(dt);
		// Once completed, score stops following the player, so the bonus unlockLevel added is kept
		// and shown.
		if (!completed) score = player.getScore();
		life = player.getLife();
		camera.position.y = player.getPosition().y + 1.85f;
		camera.update();
		renderer.setView(camera);
		// The timer is checked before it is decremented, so a level that just completed can still
		// be marked a loss on the same frame.
		if (timer <= 0) {
			complete = new Complete(false, score, game);
			completed = true;
		} else
			timer -= dt;
	}

	@Override
	public void render(float delta) {
		handler();
		// A handler that moved on to another screen has disposed this one, which draws no more.
		if (game.getScreen() != this) return;
		update(delta);
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		renderer.render();
		game.batch.setProjectionMatrix(hudcamera.combined);
		game.batch.begin();
		// Any overlay dims the background to 0.8 alpha; the frame draws the background in HUD
		// space, then the objects with the world camera, then the HUD.
		if (!started || paused || purchased || completed)
			game.batch.setColor(1f, 1f, 1f, 0.8f);
		game.batch.draw(background, 0, 0, Config.WIDTH, Config.HEIGHT);
		game.batch.end();
		game.batch.setProjectionMatrix(camera.combined);
		game.batch.begin();
		for (Platform platform : platforms)
			platform.render(game.batch);
		for (Item item : items)
			item.render(game.batch);
		for (Obstacle obstacle : obstacles)
			obstacle.render(game.batch);
		for (Enemy enemy : enemies)
			enemy.render(game.batch);
		for (Monster monster : monsters)
			monster.render(game.batch);
		player.render(game.batch);
		game.batch.end();
		game.batch.setProjectionMatrix(hudcamera.combined);
		game.batch.begin();
		btlife.render(game.batch);
		btpause.render(game.batch);
		game.batch.draw(lbscore, 330, 1175, 280, 95);
		font.getData().setScale(1.3f);
		font.draw(game.batch, String.valueOf(life), 150, 1238);
		font.getData().setScale(1.4f);
		font.draw(game.batch, String.valueOf(score), 450, 1238);
		game.batch.draw(lbclock, 270, 30, 80, 80);
		font.getData().setScale(1.2f);
		// Shows whole minutes and seconds without padding, e.g. 125.7 gives 2:5.
		font.draw(game.batch, String.valueOf((int) (timer / 60)) + ":" + String.valueOf((int) (timer % 60)), 360, 75);
		if (!started)
			start.render(game.batch);
		else if (paused)
			pause.render(game.batch);
		else if (purchased)
			purchase.render(game.batch);
		else if (completed)
			complete.render(game.batch);
		game.batch.end();
	}

	/**
	 * Adds a bonus of timer / 3 plus life * 5, e.g. timer 90 and life 2 give 30 + 10 = 40. It
	 * saves the life count capped at 3 only when it beats the stored value, and unlocks the next
	 * level if it is still negative. For levels 36 to 44 and 45 to 53 that also needs
	 * Stored.getStage(5) or Stored.getStage(6) to be 0. Levels are grouped by nine: level 10 is
	 * group 1, board 2.
	 */
	private void unlockLevel() {
		int total = 0;
		int group = (level - 1) / 9;
		score += (int) (timer / 3) + life * 5;
		if (player.getLife() > Stored.getLevel(level)) {
			if (player.getLife() >= 3)
				Stored.setLevel(level, 3);
			else
				Stored.setLevel(level, player.getLife());
		}
		if (level < 36 || (level < 45 && level >= 36 && Stored.getStage(5) == 0) || (level < 54 && level >= 45 && Stored.getStage(6) == 0))
			if (Stored.getLevel(level + 1) < 0)
				Stored.setLevel(level + 1, 0);
		if (score > Stored.getScore(level)) {
			Stored.setScore(level, score);
			// The score submitted is the sum of the stored scores for all nine levels in this
			// group, sent to board group + 1.
			for (int i = group * 9 + 1; i <= (group + 1) * 9; i++)
				total += Stored.getScore(i);
			if (game.connector != null)
				game.connector.submitScore(total, group + 1);
		}
		// Finishing the last level of a group of nine, such as 9, 18 or 27, unlocks achievement
		// group + 1.
		if (level % 9 == 0 && game.connector != null)
			game.connector.unlockAchievement(group + 1);
	}

	@Override
	public void resize(int width, int height) {
		viewport.update(width, height);
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		// The system pause only sets the pause overlay during active play; otherwise the current
		// overlay stays.
		if (started && !purchased && !completed)
			paused = true;
		if (Stored.hasMusic())
			Audio.playMusic(false, 0f);
	}

	@Override
	public void resume() {
		if (Stored.hasMusic())
			Audio.playMusic(true, 0.5f);
	}

	@Override
	public void dispose() {
		// Releases only what this screen created; atlases and the font come from Asset.manager and
		// are left to it.
		map.dispose();
		renderer.dispose();
		world.dispose();
		b2dr.dispose();
		creator.dispose();
	}

	@Override
	public void OnIabPurchaseFinished(int val) {
		// A positive result records the extra-life flag, adds two lives and closes the purchase
		// overlay; zero or negative changes nothing.
		if (val > 0) {
			Stored.setExtraLife(true);
			player.setLife(player.getLife() + 2);
			purchase.turnOff();
		}
	}

}
