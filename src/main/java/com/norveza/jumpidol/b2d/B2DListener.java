/*
 * Reacts to Box2D contact start and end events between the player's foot sensor and level objects,
 * and between platforms and the objects resting on them. Each handler ORs the two fixtures'
 * category bits into one key and picks the case for that pair. It then uses categoryBits to tell
 * which fixture plays which role, and casts each fixture's user data to the matching game object.
 * Objects are not destroyed here; the handlers only change their state, selection, visibility,
 * score or lives.
 */
package com.norveza.jumpidol.b2d;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.model.Audio;
import com.norveza.jumpidol.object.Enemy;
import com.norveza.jumpidol.object.Item;
import com.norveza.jumpidol.object.Monster;
import com.norveza.jumpidol.object.Obstacle;
import com.norveza.jumpidol.object.Platform;
import com.norveza.jumpidol.object.Player;

import java.util.Random;

/*
	category bits: platform 2, item 4, obstacle 8, enemy 16, monster 32, player foot sensor 64
*/
	
public class B2DListener implements ContactListener {
	
	/**
	 * The fields below hold the objects from the last handled contact and are overwritten by every
	 * matching case; no handler reads a value left by an earlier contact.
	 */
	private Player player;
	private Platform platform;
	private Item item;
	private Obstacle obstacle;
	private Enemy enemy;
	private Monster monster;
	private Random random;
	
	@Override
	public void beginContact(Contact contact) {
	
		final Fixture fa = contact.getFixtureA();
		final Fixture fb = contact.getFixtureB();
		
		// Supplies the coin case's random bonus; a new generator is made on every contact event.
		random = new Random();
		
		// OR of the two category bits gives one key per fixture pair whatever their order. With
		// the single-bit categories listed above, FOOT (64) | PLATFORM (2) = 66, which equals the
		// case constant FOOT + PLATFORM. Pairs not listed, such as platform with platform (2 | 2 =
		// 2), fall to default.
		final int categories = fa.getFilterData().categoryBits | fb.getFilterData().categoryBits;
		
		switch(categories){
			case Config.FOOT + Config.PLATFORM: //player -> platform
				// Box2D gives no order for fixtures A and B, so the foot's category decides which
				// user data is the Player; every case below does the same.
				if(fa.getFilterData().categoryBits == Config.FOOT){
					player = (Player)fa.getUserData();
					platform = (Platform)fb.getUserData();
				} else {
					player = (Player)fb.getUserData();
					platform = (Platform)fa.getUserData();
				}
				// Only a live platform counts: landing on it selects it, hands it the player's
				// velocity and adds one point.
				if(platform.getB2state() == Platform.B2STATE.ALIVE) {
					platform.setSelect(true);
					platform.setVelocity(player.getVelocity());
					player.addScore( 1 );
				}
				break;
			case Config.FOOT + Config.ITEM: //player -> item(coin/heart)
				if(fa.getFilterData().categoryBits == Config.FOOT){
					player = (Player)fa.getUserData();
					item = (Item)fb.getUserData();
				} else {
					player = (Player)fb.getUserData();
					item = (Item)fa.getUserData();
				}
				// Once an item is marked KILLING here, later contacts with the same item give
				// nothing.
				if(item.getB2state() == Item.B2STATE.ALIVE){
					if(item.getType() == Item.TYPE.COIN) {
						// nextInt(6) returns 0..5, so a coin adds 4 to 9 points.
						player.addScore( (random.nextInt(6)+4) );
						Audio.playSound(Config.COIN, 1f);
					} else {
						player.addLife( 1 );
						Audio.playSound(Config.HEART, 1f);
					}
					item.setVisible(false);
					item.setB2state(Item.B2STATE.KILLING);
				}
				break;
			case Config.FOOT + Config.OBSTACLE: //player -> obstacle (mine, pike, plant)
				if(fa.getFilterData().categoryBits == Config.FOOT){
					player = (Player)fa.getUserData();
					obstacle = (Obstacle)fb.getUserData();
				} else {
					player = (Player)fb.getUserData();
					obstacle = (Obstacle)fa.getUserData();
				}
				// A live obstacle kills the player only if the player is still ALIVE, and the
				// obstacle is used up either way; the enemy and monster cases below follow the
				// same rule.
				if(obstacle.getB2state() == Obstacle.B2STATE.ALIVE) {
					if(player.getB2state() == Player.B2STATE.ALIVE) {
						player.setB2state(Player.B2STATE.KILLING);
					}
					obstacle.setB2state(Obstacle.B2STATE.KILLING);
				}
				break;
			case Config.FOOT + Config.ENEMY: //player -> enemy
				if(fa.getFilterData().categoryBits == Config.FOOT){
					player = (Player)fa.getUserData();
					enemy = (Enemy)fb.getUserData();
				} else {
					player = (Player)fb.getUserData();
					enemy = (Enemy)fa.getUserData();
				}
				if(enemy.getB2state() == Enemy.B2STATE.ALIVE) {
					if(player.getB2state() == Player.B2STATE.ALIVE) {
						player.setB2state(Player.B2STATE.KILLING);
					}
					enemy.setB2state(Enemy.B2STATE.KILLING);
				}
				break;
			case Config.FOOT + Config.MONSTER: //player -> monster
				if(fa.getFilterData().categoryBits == Config.FOOT){
					player = (Player)fa.getUserData();
					monster = (Monster)fb.getUserData();
				} else {
					player = (Player)fb.getUserData();
					monster = (Monster)fa.getUserData();
				}
				if(monster.getB2state() == Monster.B2STATE.ALIVE) {
					if(player.getB2state() == Player.B2STATE.ALIVE) {
						player.setB2state(Player.B2STATE.KILLING);
					}
					monster.setB2state(Monster.B2STATE.KILLING);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void endContact(Contact contact) {
		
		final Fixture fa = contact.getFixtureA();
		final Fixture fb = contact.getFixtureB();
		// Uses the same pair key as beginContact, but this handler runs when two fixtures stop
		// touching.
		final int categories = fa.getFilterData().categoryBits | fb.getFilterData().categoryBits;
		
		switch(categories){
			case Config.PLATFORM + Config.ITEM: //platform -> item(coin/heart)
				if(fa.getFilterData().categoryBits == Config.ITEM){
					item = (Item)fa.getUserData();
					platform = (Platform)fb.getUserData();
				} else {
					item = (Item)fb.getUserData();
					platform = (Platform)fa.getUserData();
				}
				// A live item whose contact with a platform ends is marked KILLING; obstacles and
				// enemies below are handled the same way.
				if(item.getB2state() == Item.B2STATE.ALIVE)
					item.setB2state(Item.B2STATE.KILLING);
				break;
			case Config.PLATFORM + Config.OBSTACLE: //platform -> obstacle (mine, pike, plant)
				if(fa.getFilterData().categoryBits == Config.OBSTACLE){
					obstacle = (Obstacle)fa.getUserData();
					platform = (Platform)fb.getUserData();
				} else {
					obstacle = (Obstacle)fb.getUserData();
					platform = (Platform)fa.getUserData();
				}
				if(obstacle.getB2state() == Obstacle.B2STATE.ALIVE)
					obstacle.setB2state(Obstacle.B2STATE.KILLING);
				break;
			case Config.PLATFORM + Config.ENEMY: //platform -> enemy
				if(fa.getFilterData().categoryBits == Config.ENEMY){
					enemy = (Enemy)fa.getUserData();
					platform = (Platform)fb.getUserData();
				} else {
					enemy = (Enemy)fb.getUserData();
					platform = (Platform)fa.getUserData();
				}
				if(enemy.getB2state() == Enemy.B2STATE.ALIVE)
					enemy.setB2state(Enemy.B2STATE.KILLING);
				break;
			case Config.PLATFORM + Config.FOOT: //platform -> player
				if(fa.getFilterData().categoryBits == Config.FOOT){
					player = (Player)fa.getUserData();
					platform = (Platform)fb.getUserData();
				} else {
					player = (Player)fb.getUserData();
					platform = (Platform)fa.getUserData();
				}
				// When the foot leaves a platform, the platform is always deselected and, if still
				// alive, marked KILLING. As a result, a platform stood on once earns no point on a
				// later landing.
				platform.setSelect(false);
				if(platform.getB2state() == Platform.B2STATE.ALIVE) {
					platform.setB2state(Platform.B2STATE.KILLING);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Left empty: Box2D solves contacts with no changes before or after solving.
	 */
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}

}
