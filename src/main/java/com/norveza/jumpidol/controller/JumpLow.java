/*
 * Runs one level of a libGDX jumping game: it loads a Tiled map, gets its Box2D bodies and game
 * objects from B2DWorld, and on each frame render calls handler for input, update for physics and
 * rules, and then draws the background, the world and the HUD. Four flags (started, paused,
 * purchased, completed) decide whether the simulation advances, which overlay view receives
 * touches and which one is drawn. Touching a platform moves the kill line (deadPoint) upward;
 * falling below it costs a life and respawns the player on a new platform. Every screen change is
 * followed by dispose, and render stops as soon as the screen has been replaced.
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

/**
 * Also acts as the in-app purchase listener: the Purchase view is given this screen, and
 * OnIabPurchaseFinished adds lives.
 */
public class JumpLow implements Screen, IABListener {
	
	private JumpIdol game;
	/**
	 * Passed unchanged to each replacement screen: retry, next level, and the level list.
	 */
	private int hero, stage, level;
	
	private OrthographicCamera camera;					// Gameplay camera
	private OrthographicCamera hudcamera;				// Heads up display camera
	private Viewport viewport;							// Viewport system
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
	private Button btlife, btpause;
	
	private Start start;
	private Pause pause;
	private Complete complete;
	private Purchase purchase;
	private BitmapFont font;
	
	private Vector2 deadPoint;
	
	private TextureAtlas theme12;
	private TextureAtlas theme34;
	private TextureAtlas theme56;
	private TextureRegion background;
	
	private float timer;
	private int score, life;
	private boolean purchased, completed, paused, started;
	
	public JumpLow(JumpIdol game, int stage, int hero, int level) {
		this.game = game;
		this.hero = hero;
		this.stage = stage;
		this.level = level;
		
		// Create and setup camera, viewport
		camera = new OrthographicCamera();
		hudcamera = new OrthographicCamera();
		hudcamera.setToOrtho(false, Config.WIDTH, Config.HEIGHT);
		// The viewport and the map renderer share Config.RATIO, so map pixels scale into the same
		// world units that the gameplay camera shows.
		viewport = new FitViewport(Config.WIDTH * Config.RATIO, Config.HEIGHT * Config.RATIO, camera);
		
		// Load tilemap
		loader = new TmxMapLoader();
		// A map is loaded only when level lies in 1..Config.LEVEL, and the level number picks the
		// tmx file name.
		if (level > 0 && level <= Config.LEVEL) map = loader.load("tmx/level" + String.valueOf(level) + ".tmx");
		renderer = new OrthogonalTiledMapRenderer(map, Config.RATIO);
		camera.position.set(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, 0);
		
		// Create b2d world
		world = new World(new Vector2(0, Config.GRAVITY), true);
		b2dr = new Box2DDebugRenderer();
		creator = new B2DWorld(world, map, stage, hero, Config.GAMEPLAY.JUMPLOW);
		world.setContactListener(new B2DListener());
		
		// Get objects from b2d world
		platforms = new ArrayList<Platform>();
		items = new ArrayList<Item>();
		obstacles = new ArrayList<Obstacle>();
		enemies = new ArrayList<Enemy>();
		monsters = new ArrayList<Monster>();
		// These getters replace the empty lists created just above; the respawn logic later adds
		// new platforms to the platforms list.
		platforms = creator.getPlatforms();
		items = creator.getItems();
		obstacles = creator.getObstacles();
		enemies = creator.getEnemies();
		monsters = creator.getMonsters();
		player = creator.getPlayer();
		
		// Load background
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
		
		// Create user interface
		ui = Asset.manager.get(Config.UI, TextureAtlas.class);
		lblife = ui.findRegion("lblife");
		lbscore = ui.findRegion("lbscore");
		lbclock = ui.findRegion("clock");
		// Button rectangles are given in HUD units, the same space that the touch mapping in
		// handler produces; the life label serves as both button images.
		btlife = new Button(20, 1150, 220, 130, lblife, lblife);
		btpause = new Button(620, 1180, 85, 85, ui.findRegion("btpause"), ui.findRegion("btpause"));

		// Create views
		start = new Start(false);
		pause = new Pause();
		purchase = new Purchase(game.connector, this);
		font = Asset.manager.get(Config.FONT, BitmapFont.class);
		font.setColor(Color.valueOf(Config.TEXT));
		
		// Initiate objects
		player.setVelocity(new Vector2(2, .1f));
		for (Platform platform: platforms) {
			if (platform.getValue() == 0) {
				platform.setVelocity(new Vector2(2, .1f));
				deadPoint = new Vector2(3.6f, platform.getPosition().y - 1.8f);
			} else if (platform.getValue() == 2) {
				platform.setVelocity(new Vector2(1, 0));
			}
		}
		for (Monster monster: monsters) {
			monster.setVelocity(new Vector2(0.75f, 0));
		}
		
		// Initiate variables
		timer = Config.TIME4;
		score = player.getScore();
		life = player.getLife();
		purchased = false;
		completed = false;
		paused = false;
		started = false;
		// The camera trails 2.85 units below the player; update uses the same offset on every
		// frame.
		camera.position.y = player.getBody().getPosition().y - 2.85f; // Move camera to beginning capture
		
		if (game.connector != null && !Stored.hasNoADs()) game.connector.hideBannerAds();
	}
	
	public void handler() {
		// Check for input	
		if (Gdx.input.isKeyJustPressed(Keys.BACK) || Gdx.input.isKeyJustPressed(Keys.ESCAPE)) {
			if (started && !completed) {
				if (paused) paused = false;
				else if (purchased) purchased = false;
				else paused = true;
			} else {
				game.setScreen(new Levels(game, stage, hero));
				dispose();
			}
		}
		if (Gdx.input.justTouched()) {
			// Converts the touch to HUD coordinates: it subtracts the gutter, scales by HUD size
			// over the content size (the screen minus both gutters), and flips y because input has
			// its origin at the top. For example, a 60-pixel gutter on an 840-pixel-wide screen
			// leaves 720 pixels, so touches at x=60 and x=780 map to the two HUD edges.
			float x = (Gdx.input.getX() - viewport.getLeftGutterWidth()) * (hudcamera.viewportWidth / (Gdx.graphics.getWidth() - viewport.getLeftGutterWidth() * 2));
			float y = (Gdx.graphics.getHeight() - Gdx.input.getY() - viewport.getBottomGutterHeight()) * (hudcamera.viewportHeight / (Gdx.graphics.getHeight() - viewport.getBottomGutterHeight() * 2));
			// Overlays are checked in priority order, so each touch goes to exactly one of them,
			// or to gameplay when none is shown.
			if (!started) {
				started = start.handler(x, y);
			} else if (paused) {
				// Pause codes: 0 resumes, 1 restarts this level as a fresh screen, 2 goes to the
				// menu.
				switch (pause.handler(x, y)) {
				case 0:
					paused = false;
					break;
				case 1:
					game.setScreen(new JumpLow(game, stage, hero, level));
					dispose();
					break;
				case 2:
					game.setScreen(new Menu(game));
					dispose();
					break;
				}
			} else if (purchased) {
				// Both codes close the overlay; the purchase result itself arrives later through
				// OnIabPurchaseFinished.
				switch (purchase.handler(x, y)) {
				case 0:
				case 1:
					purchased = false;
					break;
				}
			} else if (completed) {
				switch (complete.handler(x, y)) {
				case 0:
					game.setScreen(new Levels(game, stage, hero));
					dispose();
					break;
				case 1:
					game.setScreen(new JumpLow(game, stage, hero, level));
					dispose();
					break;
				case 2:
					// The move happens only when Stored.getStage(5) is 0, and the hero becomes 5
					// when Stored.getHero(5) is 0. Otherwise the tap does nothing and the complete
					// view stays on screen.
					if (level == 36) { // Last level of this stage leads to stage 5
						if (Stored.getStage(5) == 0) {
							game.setScreen(new JumpUpHigh(game, 5, Stored.getHero(5) == 0 ? 5 : hero, level + 1));
							dispose();
						}
					} else {
						game.setScreen(new JumpLow(game, stage, hero, level + 1));
						dispose();
					}
					break;
				case 3:
					game.setScreen(new Menu(game));
					dispose();
					break;
				}
			} else {
				if (btlife.contain(x, y)) {
					purchased = true;
				} else if (btpause.contain(x, y)) {
					paused = true;
				} else {
					// Any tap that misses both HUD buttons during play is a jump.
					player.jumpLow();
				}
			}	
		}
	}
	
	public void update(float dt) {
		// Physics, the timer and all objects freeze before the start and while any overlay is
		// shown.
		if (started && !paused && !purchased && !completed) {
			// Update box2d
			world.step(Config.STEP, 6, 2);
			
			// Update items
			// Activate objects which come near the screen in box2d
			for (Platform platform: platforms) {
				// A selected, live platform is the one being stood on. Value 1 is the goal:
				// unlockLevel runs before Complete is built, so the view receives the bonus score.
				// Any other platform clears the live platforms at exactly the same y and the live
				// monsters whose body y lies between the platform's y and 0.9 above it.
				if (platform.isSelect() && platform.getB2state() == Platform.B2STATE.ALIVE) {
					if (platform.getValue() == 1) {
						unlockLevel();
						complete = new Complete(true, score, game);
						completed = true; // Game is completed
					} else {
						for (Platform plat: platforms) {
							if (plat != platform && plat.getB2state() == Platform.B2STATE.ALIVE && plat.getPosition().y == platform.getPosition().y) plat.setB2state(Platform.B2STATE.KILLING); // Find other platforms in the line
						}
						for (Monster monster: monsters) {
							if (monster.getB2state() == Monster.B2STATE.ALIVE && monster.getBody().getPosition().y > platform.getBody().getPosition().y && monster.getBody().getPosition().y < platform.getBody().getPosition().y + .9f) monster.setB2state(Monster.B2STATE.KILLING); // Find other monsters in the line
						}
					}
					// For example, landing on a platform at y=20 puts the kill line at 18.2.
					deadPoint = new Vector2(3.6f, platform.getPosition().y - 1.8f); // Set new dead point
				}
				// Bodies are activated once they are above the player or less than 9.25 units
				// below; this loop never deactivates them.
				if (platform.getB2state() == Platform.B2STATE.ALIVE && platform.getBody().getPosition().y >= player.getPosition().y - 9.25f) platform.getBody().setActive(true);
				platform.update(dt);
			}
			for (Item item: items) {
				if (item.getB2state() == Item.B2STATE.ALIVE && item.getBody().getPosition().y >= player.getPosition().y - 9.25f) item.getBody().setActive(true);
				item.update(dt);
			}
			for (Obstacle obstacle: obstacles) {
				if (obstacle.getB2state() == Obstacle.B2STATE.ALIVE && obstacle.getBody().getPosition().y >= player.getPosition().y - 9.25f) obstacle.getBody().setActive(true);
				obstacle.update(dt);
			}
			for (Enemy enemy: enemies) {
				if (enemy.getB2state() == Enemy.B2STATE.ALIVE && enemy.getBody().getPosition().y >= player.getPosition().y - 9.25f) enemy.getBody().setActive(true);
				enemy.update(dt);
			}
			for (Monster monster: monsters) {
				if (monster.getB2state() == Monster.B2STATE.ALIVE && monster.getBody().getPosition().y >= player.getPosition().y - 9.25f) monster.getBody().setActive(true);
				monster.update(dt);
			}
			
			// Update player
			if (player.getB2state() == Player.B2STATE.ALIVE) {
				// A KILLING player is moved on to DEAD outside this screen; the DEAD branch below
				// then either respawns or ends the game.
				if (player.getBody().getPosition().y <= deadPoint.y) player.setB2state(Player.B2STATE.KILLING);
			} else if (player.getB2state() == Player.B2STATE.DEAD) {
				if (player.getLife() > 0) {
					// The new platform sits at deadPoint.y + 1.8, which is the y of the last
					// landed platform. The player is placed 2.475 above the kill line, 0.675 above
					// the platform, and both get the starting velocity (2, .1).
					Platform platform = creator.createPlatform(new Vector2(deadPoint.x, deadPoint.y + 1.8f), new Vector2(0.9f, .45f));
					platforms.add(platform);
					player.respawn(new Vector2(deadPoint.x, deadPoint.y + 2.475f)); // The players will fall on center of the platform
					player.setB2state(Player.B2STATE.ALIVE);
					player.setVelocity(new Vector2(2, .1f));
					platform.setVelocity(new Vector2(2, .1f));
				} else {
					complete = new Complete(false, score, game);
					completed = true; // Game Over
				}
			}
			player.update(dt);
			// Once the level is complete, the player's score no longer overwrites the bonus that
			// unlockLevel added in this same frame.
			if (!completed) score = player.getScore();
			life = player.getLife();
			
			// Update camera
			camera.position.y = player.getPosition().y - 2.85f;
			camera.update();
			renderer.setView(camera);
			
			// Running out of time produces the same lost Complete view as running out of lives.
			if (timer <= 0) {
				complete = new Complete(false, score, game);
				completed = true; // Game Over
			} else {
				timer -= dt;
			}
		}
	}

	@Override
	public void render(float delta) {
		// Update world entities
		handler();
		// A handler that moved on to another screen has disposed this one, which draws no more.
		if (game.getScreen() != this) return;
		update(delta);
			
		// Clear screen
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Draw stuff
		renderer.render();
		// The background is drawn with the fixed HUD camera so it does not scroll; world objects
		// use the gameplay camera, and then the HUD camera is restored for labels and overlays.
		game.batch.setProjectionMatrix(hudcamera.combined);
		game.batch.begin();
		// Any overlay dims the background to 80% alpha. This color is not reset here; it stays on
		// the batch until the overlay drawn last sets it back to opaque.
		if (!started || paused || purchased || completed) game.batch.setColor(1.0f, 1.0f, 1.0f, 0.8f);
		game.batch.draw(background, 0, 0, Config.WIDTH, Config.HEIGHT);
		game.batch.end();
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
		game.batch.draw(lbscore, 330, 1175, 280, 95);
		// The shared font's scale is changed for each label, and the last value, 1.2, stays set
		// after this frame.
		font.getData().setScale(1.3f);
		font.draw(game.batch, String.valueOf(life), 150, 1238);
		font.getData().setScale(1.4f);
		font.draw(game.batch, String.valueOf(score), 450, 1238);
		game.batch.draw(lbclock, 270, 30, 80, 80);
		font.getData().setScale(1.2f);
		// The timer shows as minutes:seconds without zero padding, so 65.7 seconds reads "1:5".
		font.draw(game.batch, String.valueOf((int) (timer / 60)) + ":" + String.valueOf((int) (timer % 60)), 360, 75);
		if (!started) start.render(game.batch);
		else if (paused) pause.render(game.batch);
		else if (purchased) purchase.render(game.batch);
		else if (completed) complete.render(game.batch);
		game.batch.end();
	}
	
	/**
	 * The bonus is timer/3 plus 5 per life: 90 seconds and 2 lives add 30 + 10 = 40. Stars are
	 * stored as the lives left, capped at 3, and only when they beat the stored value. Levels are
	 * grouped by nines: level 10 is group 1, so scores for levels 10–18 are summed and submitted
	 * to board 2. Finishing a multiple of 9 unlocks the achievement for its group.
	 */
	private void unlockLevel() {
		int total = 0;
		int group = (level - 1) / 9;
		score += (int) (timer / 3) + life * 5;
		if (player.getLife() > Stored.getLevel(level)) {
			if (player.getLife() >= 3) Stored.setLevel(level, 3);
			else Stored.setLevel(level, player.getLife());
		}
		if ((level < 36) 
				|| (level < 45 && level >= 36 && Stored.getStage(5) == 0) 
				|| (level < 54 && level >= 45 && Stored.getStage(6) == 0)) {
			// A negative stored value is raised to 0; other values for the next level are left as
			// they are.
			if (Stored.getLevel(level + 1) < 0) Stored.setLevel(level + 1, 0);
		}
		if (score > Stored.getScore(level)) {
			Stored.setScore(level, score);
			for (int i = group * 9 + 1; i <= (group + 1) * 9; i++) {
				total += Stored.getScore(i);
			}
			if (game.connector != null) game.connector.submitScore(total, group + 1);
		}
		if (level%9 == 0 && game.connector != null) game.connector.unlockAchievement(group + 1);
	}

	@Override
	public void resize(int width, int height) {
		// Only the viewport size changes here; the camera position stays under the control of
		// update.
		viewport.update(width, height);
	}

	@Override
	public void pause() {
		// A system pause opens the pause overlay only during active play; music is stopped only
		// when the music setting is on.
		if (started && !purchased && !completed) paused = true;
		if (Stored.hasMusic()) Audio.playMusic(false, 0);
	}

	@Override
	public void resume() {
		if (Stored.hasMusic()) Audio.playMusic(true, 0.5f);
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void dispose() {
		// Frees the map, renderer, physics world, debug renderer and creator. The atlases and font
		// come from Asset.manager and are not freed here.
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
