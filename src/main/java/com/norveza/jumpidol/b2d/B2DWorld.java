/*
 * Builds the Box2D bodies for one level from a Tiled map and wraps each in a game object.
 * Rectangles on layer 0 become kinematic platforms, and rectangles on layer 1 become monsters or
 * randomly chosen items, obstacles and enemies. Ellipses on layer 2 become the player. The
 * constructor runs these three steps in order, and they share one BodyDef, FixtureDef and
 * PolygonShape, so settings left by one step carry into the next unless it sets them again. The
 * circle shape is released once the player exists, while the polygon stays for createPlatform.
 */
package com.norveza.jumpidol.b2d;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.object.Enemy;
import com.norveza.jumpidol.object.Item;
import com.norveza.jumpidol.object.Monster;
import com.norveza.jumpidol.object.Obstacle;
import com.norveza.jumpidol.object.Platform;
import com.norveza.jumpidol.object.Player;

import java.util.ArrayList;
import java.util.Random;

// map units are scaled to meters by 0.01f
public class B2DWorld {

	/**
	 * These lists are filled by the constructor; the getters hand out these same lists, so changes
	 * made by callers are seen here.
	 */
	private ArrayList<Platform> platforms = new ArrayList<Platform>();
	private ArrayList<Item> items = new ArrayList<Item>();
	private ArrayList<Obstacle> obstacles = new ArrayList<Obstacle>();
	private ArrayList<Enemy> enemies = new ArrayList<Enemy>();
	private ArrayList<Monster> monsters = new ArrayList<Monster>();
	private Player player;
	/**
	 * One generator drives every random choice of object kind and subtype in this world.
	 */
	private Random random = new Random();
	private Config.GAMEPLAY gameplay;
	
	private int stage;
	private int hero;
	private World world;
	private TiledMap map;
	
	/**
	 * Scratch objects reused for every body; Box2D copies definitions when creating bodies and
	 * fixtures, so they can be changed for the next one.
	 */
	private Body body;
	private BodyDef bdef;
	private FixtureDef fdef;
	private PolygonShape shape;
	private CircleShape cshape;
	
	public B2DWorld(World world, TiledMap map, int stage, int hero, Config.GAMEPLAY gameplay){
		this.gameplay = gameplay;
		this.stage = stage;
		this.hero = hero;
		this.world = world;
		this.map = map;
		
		bdef = new BodyDef();
		fdef = new FixtureDef();
		shape = new PolygonShape();
		cshape = new CircleShape();
		
		// Order matters: genPlayer sets the sensor flag and player filters last, and cshape is
		// only needed there, so it is disposed right after.
		genPlatforms();
		genObjects();
		genPlayer();
		cshape.dispose();
	}
	
	private void genPlatforms(){
		
		for(MapObject object : map.getLayers().get(0).getObjects().getByType(RectangleMapObject.class)){
			Rectangle rect = ((RectangleMapObject)object).getRectangle();
			
			bdef.type = BodyDef.BodyType.KinematicBody;
			// Tiled rectangles are placed by their lower-left corner while Box2D bodies are placed
			// by their center. With RATIO 0.01, a rectangle at x 100 with width 200 gets center x
			// (100 + 100) * 0.01 = 2.0 m.
			bdef.position.set((rect.getX()+rect.getWidth()/2) * Config.RATIO, (rect.getY()+rect.getHeight()/2) * Config.RATIO);
			
			body = world.createBody(bdef);
			
			// setAsBox takes half extents, so a width of 200 becomes 1.0 m on each side of the
			// center.
			shape.setAsBox((rect.getWidth()/2) * Config.RATIO, (rect.getHeight()/2) * Config.RATIO);
			fdef.shape = shape;
			fdef.filter.categoryBits = Config.PLATFORM; //platform
			body.createFixture(fdef);
			
			// The map's type property picks platform style 0, 1 or 2, and a platform without it
			// gets style 3. Any other value leaves the body in the world with no Platform wrapping
			// it.
			if(object.getProperties().get("type") != null){
				if(object.getProperties().get("type").equals("0")){
					platforms.add(new Platform(world, body, new Vector2(rect.getWidth()*Config.RATIO, rect.getHeight()*Config.RATIO), stage, 0, gameplay));
				} else if(object.getProperties().get("type").equals("1")){
					platforms.add(new Platform(world, body, new Vector2(rect.getWidth()*Config.RATIO, rect.getHeight()*Config.RATIO), stage, 1, gameplay));
				} else if(object.getProperties().get("type").equals("2")){
					platforms.add(new Platform(world, body, new Vector2(rect.getWidth()*Config.RATIO, rect.getHeight()*Config.RATIO), stage, 2, gameplay));
				}
			} else {
				platforms.add(new Platform(world, body, new Vector2(rect.getWidth()*Config.RATIO, rect.getHeight()*Config.RATIO), stage, 3, gameplay));
			}
		}
	}
	
	private void genObjects(){
		
		for(MapObject object : map.getLayers().get(1).getObjects().getByType(RectangleMapObject.class)){
			
			// A roll is drawn for every object, though only untyped objects use it. A roll of 0
			// gives a heart, 1-2 a coin, 3-5 an obstacle and 6-9 an enemy, so hearts, coins,
			// obstacles and enemies make up 10%, 20%, 30% and 40% of random spawns.
			final int roll = random.nextInt(10);
			
			Rectangle rect = ((RectangleMapObject)object).getRectangle();
			bdef.position.set((rect.getX()+rect.getWidth()/2) * Config.RATIO, (rect.getY()+rect.getHeight()/2) * Config.RATIO);
			shape.setAsBox((rect.getWidth()/2) * Config.RATIO, (rect.getHeight()/2) * Config.RATIO);
			fdef.shape = shape;
			// These objects collide only with the foot sensor and platforms, which are the pairs
			// the listener handles.
			fdef.filter.maskBits = Config.FOOT | Config.PLATFORM; //player foot sensor | platform
			
			if(object.getProperties().get("type") != null){
				// Only type 1 is handled; an object with any other type creates no body.
				if(object.getProperties().get("type").equals("1")){	//monster
					bdef.type = BodyDef.BodyType.KinematicBody;
					
					body = world.createBody(bdef);
					fdef.filter.categoryBits = Config.MONSTER;
					body.createFixture(fdef);
					monsters.add(new Monster(world, body, new Vector2(rect.getWidth()*Config.RATIO, rect.getHeight()*Config.RATIO), genMonster(stage), stage, gameplay));
				}
			} else { //generating random
				// Random spawns are dynamic bodies, unlike the kinematic monsters and platforms,
				// so the solver moves them.
				bdef.type = BodyDef.BodyType.DynamicBody;
				
				body = world.createBody(bdef);
				if(roll >=0 && roll < 3){ //item
					fdef.filter.categoryBits = Config.ITEM;
					body.createFixture(fdef);
					items.add(new Item(world, body, roll == 0 ? Item.TYPE.HEART : Item.TYPE.COIN, new Vector2(rect.getWidth()*Config.RATIO, rect.getHeight()*Config.RATIO), gameplay));
				} else if(roll >=3 && roll < 6){ //obstacle
					fdef.filter.categoryBits = Config.OBSTACLE;
					body.createFixture(fdef);
					obstacles.add(new Obstacle(world, body, new Vector2(rect.getWidth()*Config.RATIO, rect.getHeight()*Config.RATIO), genObstacle(stage), stage, gameplay));
				} else { //enemy
					fdef.filter.categoryBits = Config.ENEMY;
					body.createFixture(fdef);
					enemies.add(new Enemy(world, body, new Vector2(rect.getWidth()*Config.RATIO, rect.getHeight()*Config.RATIO), genEnemy(stage), stage, gameplay));
				}
			}
			
		}
		
	}
	
	private void genPlayer(){
		
		for(MapObject object : map.getLayers().get(2).getObjects().getByType(EllipseMapObject.class)){
			// The ellipse becomes a circle whose radius is half its height, so any difference in
			// width is dropped.
			CircleMapObject obj = new CircleMapObject(((EllipseMapObject)object).getEllipse().x, ((EllipseMapObject)object).getEllipse().y, ((EllipseMapObject)object).getEllipse().height/2);
			Circle cir = obj.getCircle();
			
			bdef.type = BodyDef.BodyType.DynamicBody;
			// The center is the ellipse's lower-left corner plus the radius on both axes, then
			// scaled to meters.
			bdef.position.set((cir.x + cir.radius) * Config.RATIO, (cir.y + cir.radius) * Config.RATIO);
			
			// Each ellipse on layer 2 makes a body, and player is reassigned on every pass, so
			// with several ellipses the last one becomes the Player.
			body = world.createBody(bdef);
			
			//foot sensor below the body
			EdgeShape foot = new EdgeShape();
			// A 0.24 m wide edge 0.45 m below the center; as a sensor it reports contacts to the
			// listener without pushing anything.
			foot.set(new Vector2(-0.12f, -0.45f), new Vector2(0.12f, -0.45f));
			fdef.shape = foot;
			fdef.isSensor = true;
			fdef.filter.categoryBits = Config.FOOT;
			// The foot sees every object category, which is what gives the listener its FOOT pair
			// cases.
			fdef.filter.maskBits = Config.PLATFORM | Config.ITEM | Config.OBSTACLE | Config.ENEMY | Config.MONSTER;
			body.createFixture(fdef);
			foot.dispose();
			
			cshape.setRadius(cir.radius * Config.RATIO);
			// isSensor must be reset because fdef is shared; otherwise the body circle would pass
			// through platforms too.
			fdef.isSensor = false;
			fdef.shape = cshape;
			fdef.filter.categoryBits = Config.PLAYER;
			// The solid circle collides only with platforms, so items and hazards reach the player
			// only through the foot sensor.
			fdef.filter.maskBits = Config.PLATFORM;
			
			//special case physics
			fdef.friction = 0.5f;
			// In the three jump-down modes, friction drops from 0.5 to 0.1 and restitution is
			// zero, so the player slides more and does not bounce.
			if(gameplay == Config.GAMEPLAY.JUMPDOWN || gameplay == Config.GAMEPLAY.JUMPLOW || gameplay == Config.GAMEPLAY.JUMPDOWNLOW){
				fdef.friction = 0.1f;
				fdef.restitution = 0;
			}
			
			body.createFixture(fdef);
			
			player = new Player(world, body, new Vector2(cir.radius*2*Config.RATIO, cir.radius*2*Config.RATIO), hero, gameplay);
			
		}
	}
	
	/**
	 * Stage 4 picks mine or pike and stage 5 picks mine or plant by coin toss; any other stage
	 * picks among all three with equal chance.
	 */
	private Obstacle.TYPE genObstacle(int stage){
		
		final int roll = random.nextInt(3);
		final int toss = random.nextInt(2);
		Obstacle.TYPE type;
		
		switch(stage){
		case 4: type = (toss == 0 ? Obstacle.TYPE.MINE : Obstacle.TYPE.PIKE); break;
		case 5: type = (toss == 0 ? Obstacle.TYPE.MINE : Obstacle.TYPE.PLANT); break;
		default: type = (roll == 0 ? Obstacle.TYPE.MINE : (roll == 1 ? Obstacle.TYPE.PIKE : Obstacle.TYPE.PLANT)); break;
		}
		
		return type;
	}
	
	private Enemy.TYPE genEnemy(int stage){
		
		// Each stage has three enemy kinds at one third each; stages 1 and 3 share a set, and
		// stage 2 matches the default.
		final int roll = random.nextInt(3);
		
		Enemy.TYPE type;
		
		switch(stage){
		case 1: type = (roll == 0 ? Enemy.TYPE.CRAB : (roll == 1 ? Enemy.TYPE.SNAIL : Enemy.TYPE.SPIDER)); break;
		case 2: type = (roll == 0 ? Enemy.TYPE.BEE : (roll == 1 ? Enemy.TYPE.SNAIL : Enemy.TYPE.SPIDER)); break;
		case 3: type = (roll == 0 ? Enemy.TYPE.CRAB : (roll == 1 ? Enemy.TYPE.SNAIL : Enemy.TYPE.SPIDER)); break;
		case 4: type = (roll == 0 ? Enemy.TYPE.BEE : (roll == 1 ? Enemy.TYPE.SNAIL : Enemy.TYPE.PENGUIN)); break;
		case 5: type = (roll == 0 ? Enemy.TYPE.PENGUIN : (roll == 1 ? Enemy.TYPE.SNAIL : Enemy.TYPE.OCTOPUS)); break;
		default: type = (roll == 0 ? Enemy.TYPE.BEE : (roll == 1 ? Enemy.TYPE.SNAIL : Enemy.TYPE.SPIDER)); break;
		}
		
		return type;
	}
	
	private Monster.TYPE genMonster(int stage){
		
		// roll is 0..4. For stages 1-3 and the default, 0 gives SNAIL (1 in 5), 1-2 give APE (2 in
		// 5) and 3-4 give BAT (2 in 5). Stages 4 and 5 give SNAIL at 1 in 5, then BEE or OCTOPUS
		// at 1 in 5, and YETI or BIRD at 3 in 5.
		final int roll = random.nextInt(5);
		
		Monster.TYPE type;
		
		switch(stage){
		case 1: type = (roll == 0 ? Monster.TYPE.SNAIL : (roll == 1 || roll == 2 ? Monster.TYPE.APE : Monster.TYPE.BAT)); break;
		case 2: type = (roll == 0 ? Monster.TYPE.SNAIL : (roll == 1 || roll == 2 ? Monster.TYPE.APE : Monster.TYPE.BAT)); break;
		case 3: type = (roll == 0 ? Monster.TYPE.SNAIL : (roll == 1 || roll == 2 ? Monster.TYPE.APE : Monster.TYPE.BAT)); break;
		case 4: type = (roll == 0 ? Monster.TYPE.SNAIL : (roll == 1 ? Monster.TYPE.BEE : Monster.TYPE.YETI)); break;
		case 5: type = (roll == 0 ? Monster.TYPE.SNAIL : (roll == 1 ? Monster.TYPE.OCTOPUS : Monster.TYPE.BIRD)); break;
		default: type = (roll == 0 ? Monster.TYPE.SNAIL : (roll == 1 || roll == 2 ? Monster.TYPE.APE : Monster.TYPE.BAT)); break;
		}
		
		return type;
	}
	
	/**
	 * Adds a plain style-0 kinematic platform at runtime. position is the center in meters and
	 * size is the full width and height, halved for setAsBox.
	 */
	public Platform createPlatform(Vector2 position, Vector2 size){
		
		// Fresh definitions keep this platform from inheriting settings left by genPlayer in the
		// shared ones, such as its friction and its platform-only mask.
		bdef = new BodyDef();
		bdef.type = BodyDef.BodyType.KinematicBody;
		bdef.position.set(position);
		body = world.createBody(bdef);
		
		shape.setAsBox(size.x/2, size.y/2);
		fdef = new FixtureDef();
		fdef.shape = shape;
		fdef.filter.categoryBits = Config.PLATFORM;
		body.createFixture(fdef);
		
		return new Platform(world, body, size, stage, 0, gameplay);
	}
	
	// The polygon is kept for createPlatform until the screen that made this world is disposed.
	public void dispose() {
		shape.dispose();
	}
	
	public ArrayList<Platform> getPlatforms() {
		return platforms;
	}

	/**
	 * The setters replace the list itself; createPlatform returns its platform without adding it
	 * to any list.
	 */
	public void setPlatforms(ArrayList<Platform> platforms) {
		this.platforms = platforms;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	public ArrayList<Obstacle> getObstacles() {
		return obstacles;
	}

	public void setObstacles(ArrayList<Obstacle> obstacles) {
		this.obstacles = obstacles;
	}

	public ArrayList<Enemy> getEnemies() {
		return enemies;
	}

	public void setEnemies(ArrayList<Enemy> enemies) {
		this.enemies = enemies;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public ArrayList<Monster> getMonsters() {
		return monsters;
	}

	public void setMonsters(ArrayList<Monster> monsters) {
		this.monsters = monsters;
	}
	
}
