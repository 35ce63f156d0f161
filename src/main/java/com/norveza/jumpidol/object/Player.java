/*
 * Player ties a Box2D body to a jumping character, loads its sprite regions by hero number and
 * counts score and lives. The body passed to the constructor must have at least two fixtures, and
 * respawn builds a new body in that same layout. update is called each frame and does several
 * jobs: it bounces the body off side walls, classifies vertical motion into STANDING, JUMPING or
 * FALLING, times the respawn effect, and checks whether the player is stuck. A player set to
 * KILLING has its body destroyed on the next update and becomes DEAD. The jump methods and render
 * both read the state that update has just set.
 */
package com.norveza.jumpidol.object;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.model.Audio;
import com.norveza.jumpidol.model.Stored;

public class Player {

	public enum STATE { STANDING, JUMPING, FALLING }
	/**
	 * The body lifecycle is ALIVE, then KILLING, then DEAD. KILLING lasts only until the next
	 * update call, which destroys the body.
	 */
	public enum B2STATE { ALIVE, KILLING, DEAD }
	
	private Body body;
	private World world;
	private int hero;
	private Vector2 size;
	private Config.GAMEPLAY gameplay;
	private B2STATE b2state;
	private STATE state;
	/**
	 * velocity is the intended horizontal speed, kept apart from the body's own velocity. position
	 * is the last sampled body position and is still used after death. previous is the baseline
	 * that stuck detection compares against.
	 */
	private Vector2 velocity, position, previous;
	/**
	 * True when velocity.x was >= 0 at the last stuck check that saw movement.
	 */
	private boolean direction;
	private TextureAtlas characters, theme12, theme34, theme56;
	private TextureRegion stand, jump, dead;
	private Array<TextureRegion> frames;
	private Animation<TextureRegion> animation;
	private int score;
	/**
	 * timer counts the seconds of the respawn effect and picks its animation frame. detect counts
	 * the seconds since the last stuck check.
	 */
	private float timer, detect;
	private boolean respawn;
	private int life;
	
	public Player(World world, Body body, Vector2 size, int hero, Config.GAMEPLAY gameplay) {
		this.gameplay = gameplay;
		this.world = world;
		this.body = body;
		this.hero = hero;
		this.size = size;
		b2state = B2STATE.ALIVE;
		state = STATE.STANDING;
		velocity = new Vector2(0, 0);
		// Fixtures 0 and 1 both carry this Player, so anything that reads a fixture's user data
		// reaches this object.
		body.getFixtureList().get(0).setUserData(this);
		body.getFixtureList().get(1).setUserData(this);
		position = new Vector2(body.getPosition().x, body.getPosition().y);
		previous = new Vector2(body.getPosition().x, body.getPosition().y);
		direction = true;
		characters = Asset.manager.get(Config.CHARACTERS, TextureAtlas.class);
		theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
		theme34 = Asset.manager.get(Config.THEME34, TextureAtlas.class);
		theme56 = Asset.manager.get(Config.THEME56, TextureAtlas.class);
		// Heroes 1 to 6 pick an atlas and regions named jumper, then the hero number, then 1, 2 or
		// 3. For example, hero 3 uses "jumper31" from theme34 for standing. Any other hero number
		// leaves stand, jump and dead null.
		switch(hero) {
		case 1: case 2:
			stand = theme12.findRegion("jumper" + String.valueOf(hero) + "1");
			jump = theme12.findRegion("jumper" + String.valueOf(hero) + "2");
			dead = theme12.findRegion("jumper" + String.valueOf(hero) + "3");
			break;
		case 3: case 4:
			stand = theme34.findRegion("jumper" + String.valueOf(hero) + "1");
			jump = theme34.findRegion("jumper" + String.valueOf(hero) + "2");
			dead = theme34.findRegion("jumper" + String.valueOf(hero) + "3");
			break;
		case 5: case 6:
			stand = theme56.findRegion("jumper" + String.valueOf(hero) + "1");
			jump = theme56.findRegion("jumper" + String.valueOf(hero) + "2");
			dead = theme56.findRegion("jumper" + String.valueOf(hero) + "3");
			break;
		default: break;
		}
		frames = new Array<TextureRegion>();
		frames.add(characters.findRegion("respawn1"));
		frames.add(characters.findRegion("respawn2"));
		animation = new Animation<TextureRegion>(Config.ANIMATION, frames);
		score = 0;
		timer = 0;
		detect = 0;
		respawn = false;
		// Starts with 5 lives when the extra-life flag is stored, otherwise 3. addLife uses the
		// same cap.
		life = Stored.hasExtraLife() ? 5 : 3;
	}
	
	public void update(float dt) {
		// Update based on b2state.
		if(b2state == B2STATE.ALIVE) {
			// Reverse velocity if wall collision.
			if((body.getPosition().x + size.x / 2) >= 7.2f) {
				velocity = new Vector2(-Math.abs(velocity.x), velocity.y);
				body.setLinearVelocity(velocity.x, body.getLinearVelocity().y);
			}
			else if((body.getPosition().x - size.x / 2) <= 0) {
				velocity = new Vector2(Math.abs(velocity.x), velocity.y);
				body.setLinearVelocity(velocity.x, body.getLinearVelocity().y);
			}
			// Check whether to be STANDING, JUMPING or FALLING.
			if(gameplay == Config.GAMEPLAY.JUMPUP || gameplay == Config.GAMEPLAY.JUMPDOWN) {
				if(body.getLinearVelocity().y >= -0.1f && body.getLinearVelocity().y <= 0.1f)
					state = STATE.STANDING;
				else if(body.getLinearVelocity().y > 0.1f)
					state = STATE.JUMPING;
				else
					state = STATE.FALLING;
			}
			else if(gameplay == Config.GAMEPLAY.JUMPHIGH || gameplay == Config.GAMEPLAY.JUMPLOW) {
				if(body.getLinearVelocity().y >= -0.2f && body.getLinearVelocity().y <= 0.2f)
					state = STATE.STANDING;
				else if(body.getLinearVelocity().y > 0.2f)
					state = STATE.JUMPING;
				else
					state = STATE.FALLING;
			}
			else {
				if(body.getLinearVelocity().y >= -0.3f && body.getLinearVelocity().y <= 0.3f)
					state = STATE.STANDING;
				else if(body.getLinearVelocity().y > 0.3f)
					state = STATE.JUMPING;
				else
					state = STATE.FALLING;
			}
			// Update object position.
			position = new Vector2(body.getPosition().x, body.getPosition().y);
			// Run the respawn effect for 3 seconds.
			if(respawn) {
				timer += dt;
				if(timer >= Config.RESPAWN) {
					respawn = false;
					timer = 0;
				}
			}
			// Detect if player stuck for 2 seconds.
			if(detect >= Config.STUCK) {
				if(previous.x < (body.getPosition().x + 0.2f) && previous.x > (body.getPosition().x - 0.2f) &&
						previous.y < (body.getPosition().y + 0.2f) && previous.y > (body.getPosition().y - 0.2f)) {
					if((direction && velocity.x >= 0) || (!direction && velocity.x < 0))
						b2state = B2STATE.KILLING;
				}
				else {
					previous = new Vector2(body.getPosition().x, body.getPosition().y);
					// Update direction.
					if(velocity.x >= 0)
						direction = true;
					else
						direction = false;
				}
				// detect is reset on both branches, so the next check comes Config.STUCK seconds
				// later.
				detect = 0;
			}
			detect += dt;
		}
		else if(b2state == B2STATE.KILLING) {
			// previous is zeroed, so the first stuck check after a respawn compares against the
			// origin.
			b2state = B2STATE.DEAD;
			world.destroyBody(body);
			previous = new Vector2(0, 0);
			detect = 0;
		}
	}
	
	public void render(SpriteBatch sb) {
		// KILLING and DEAD both draw the dead sprite at the stored position, not at the body.
		if(b2state != B2STATE.DEAD && b2state != B2STATE.KILLING) {
			if(state == STATE.STANDING)
				sb.draw(stand, body.getPosition().x - (size.x / 2), body.getPosition().y - (size.y / 2), size.x, size.y);
			else
				sb.draw(jump, body.getPosition().x - (size.x / 2), body.getPosition().y - (size.y / 2), size.x, size.y);
			// The respawn overlay reaches 0.3 past the sprite on every side and loops on timer.
			if(respawn)
				sb.draw(animation.getKeyFrame(timer, true), (body.getPosition().x - (size.x / 2)) - 0.3f, 
						(body.getPosition().y - (size.y / 2)) - 0.3f, size.x + 0.6f, size.y + 0.6f);
		}
		else
			sb.draw(dead, position.x - (size.x / 2), position.y - (size.y / 2), size.x, size.y);
	}
	
	public void jumpUp() {
		if(b2state == B2STATE.ALIVE && state == STATE.STANDING) {
			// Each jump is guarded the same way, so calls made in the air are ignored. The x
			// impulse is a fraction of the current horizontal speed and y is fixed. For example,
			// jumpUp at vx 2 applies (0.5, 6.25).
			body.applyLinearImpulse(new Vector2(body.getLinearVelocity().x / 4, 6.25f), body.getWorldCenter(), true);
			Audio.playSound(Config.JUMP, 0.5f);
		}
	}
	
	public void jumpDown() {
		if(b2state == B2STATE.ALIVE && state == STATE.STANDING) {
			// The small vertical impulse of 1 gives a hop rather than a full jump. The divisor
			// sets how much horizontal speed is added.
			body.applyLinearImpulse(new Vector2(body.getLinearVelocity().x / 3, 1f), body.getWorldCenter(), true);
			Audio.playSound(Config.JUMP, 0.5f);
		}
	}
	
	public void jumpHigh() {
		if(b2state == B2STATE.ALIVE && state == STATE.STANDING) {
			body.applyLinearImpulse(new Vector2(body.getLinearVelocity().x / 6, 6f), body.getWorldCenter(), true);
			Audio.playSound(Config.JUMP, 0.5f);
		}
	}
	
	public void jumpLow() {
		if(b2state == B2STATE.ALIVE && state == STATE.STANDING) {
			body.applyLinearImpulse(new Vector2(body.getLinearVelocity().x / 4, 1f), body.getWorldCenter(), true);
			Audio.playSound(Config.JUMP, 0.5f);
		}
	}
	
	public void jumpUpHigh() {
		if(b2state == B2STATE.ALIVE && state == STATE.STANDING) {
			body.applyLinearImpulse(new Vector2(body.getLinearVelocity().x / 12, 6f), body.getWorldCenter(), true);
			Audio.playSound(Config.JUMP, 0.5f);
		}
	}
	
	public void jumpDownLow() {
		if(b2state == B2STATE.ALIVE && state == STATE.STANDING) {
			body.applyLinearImpulse(new Vector2(body.getLinearVelocity().x / 6, 1f), body.getWorldCenter(), true);
			Audio.playSound(Config.JUMP, 0.5f);
		}
	}
	
	public int getScore() {
		return score;
	}
	
	public void addScore(int point) {
		// Only points from 1 to 10 are added; any other value is silently dropped.
		if(point > 0 && point <= 10)
			score += point;
	}
	
	public int getLife() {
		return life;
	}
	
	public void addLife(int extra) {
		// Only +1 is accepted, and only below the cap. For example, with a cap of 3 and life at 3
		// the call does nothing.
		if(extra == 1 && (extra + life) <= (Stored.hasExtraLife() ? 5 : 3))
			life += extra;
	}
	
	public void respawn(Vector2 position) {
		// The fixtures are created foot first and circle second, matching the index 0 and 1
		// tagging below.
		BodyDef bdef = new BodyDef();
		FixtureDef fdef = new FixtureDef();
		CircleShape cshape = new CircleShape();
		bdef.type = BodyDef.BodyType.DynamicBody;
		bdef.position.set(position.x, position.y);
		body = world.createBody(bdef);
		EdgeShape foot = new EdgeShape();
		// The foot is an edge 0.24 wide at y -0.45 under the centre. As a sensor it reports
		// contacts without pushing anything.
		foot.set(new Vector2(-0.12f, -0.45f), new Vector2(0.12f, -0.45f));
		fdef.shape = foot;
		fdef.isSensor = true;
		fdef.filter.categoryBits = Config.FOOT;
		fdef.filter.maskBits = Config.PLATFORM | Config.ITEM | Config.OBSTACLE | Config.ENEMY | Config.MONSTER;
		body.createFixture(fdef);
		cshape.setRadius(size.x / 2);
		// The same FixtureDef is reused: isSensor is cleared, but maskBits keeps the foot's mask.
		fdef.isSensor = false;
		fdef.shape = cshape;
		fdef.filter.categoryBits = Config.PLAYER;
		fdef.friction = 0.5f;
		// The down and low modes lower friction to 0.1 and set restitution to 0.
		if(gameplay == Config.GAMEPLAY.JUMPDOWN || gameplay == Config.GAMEPLAY.JUMPLOW || gameplay == Config.GAMEPLAY.JUMPDOWNLOW) {
			fdef.friction = 0.1f;
			fdef.restitution = 0;
		}
		body.createFixture(fdef);
		// Fixtures keep their own copy of the shape data, so the shapes can be freed here.
		foot.dispose();
		cshape.dispose();
		body.getFixtureList().get(0).setUserData(this);
		body.getFixtureList().get(1).setUserData(this);
		// Lives never go below 0. b2state is not changed here, so update runs its alive logic only
		// once the state is ALIVE.
		velocity = new Vector2(0, 0);
		if(life > 0)
			life -= 1;
		respawn = true;
		Audio.playSound(Config.REVIVE, 1f);
	}
	
	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}
	
	public Vector2 getVelocity() {
		return velocity;
	}
	
	public void setVelocity(Vector2 velocity) {
		this.velocity = velocity;
		// Sets the stored value and the body velocity together. update reads the stored value for
		// wall bounces and stuck detection.
		body.setLinearVelocity(velocity);
	}

	public B2STATE getB2state() {
		return b2state;
	}

	public void setB2state(B2STATE b2state) {
		this.b2state = b2state;
	}

	public STATE getState() {
		return state;
	}

	public void setState(STATE state) {
		this.state = state;
	}
	
	public int getHero() {
		return hero;
	}
	
	public void setHero(int hero) {
		this.hero = hero;
	}

	public Vector2 getSize() {
		return size;
	}

	public void setSize(Vector2 size) {
		// The new size changes the wall bounds and the drawn size, but not the radius of an
		// existing circle fixture.
		this.size = size;
	}
	
	public void setLife(int life) {
		this.life = life;
	}
	
	public void setScore(int score) {
		this.score = score;
	}
	
	public Vector2 getPosition() {
		return position;
	}
	
	public void setPosition(Vector2 position) {
		// Only the stored position changes. The next alive update overwrites it from the body.
		this.position = position;
	}
	
}
