/*
 * Wraps a Box2D body as a stage obstacle that animates while alive and, once put into KILLING,
 * stops colliding and is destroyed after it reaches y ≤ 0. The constructor picks atlas frames by
 * stage and TYPE and builds a looping animation from them. Each frame, update advances the
 * animation timer or handles the removal step, then render draws the current key frame over the
 * body. Once the state is DEAD, both update and render do nothing, so the destroyed body is never
 * read again.
 */
package com.norveza.jumpidol.object;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.Config.GAMEPLAY;
import com.norveza.jumpidol.model.Asset;

public class Obstacle{

	/**
	 * Kept so update can destroy the body on its own when the obstacle dies.
	 */
	private World world;
	private Body body;
	private Vector2 velocity, size;
	private B2STATE b2state;
	private TYPE type;
	private int stage;
	private GAMEPLAY gameplay;
	
	private Array<TextureRegion> frames;
	private TextureAtlas characters;
	private Animation<TextureRegion> animation;
	private float timer;

	public Obstacle(World world, Body body, Vector2 size, TYPE type, int stage, GAMEPLAY gameplay) {

		this.world = world;
		this.body = body;
		this.type = type;
		this.size = size;
		this.stage = stage;
		this.gameplay = gameplay;

		b2state = B2STATE.ALIVE;
		velocity = new Vector2(0, 0);

		// Fixture 0's user data points back to this object, so code holding only the fixture can
		// reach the obstacle.
		this.body.getFixtureList().get(0).setUserData(this);
		
		frames = new Array<TextureRegion>();

		characters = Asset.manager.get(Config.CHARACTERS, TextureAtlas.class);
		
		// In stages 1, 2, 3 and 6, PLANT gets four frames and the others one. Stage 4 uses pike2
		// for any non-MINE type, PLANT included. Stage 5 uses the plant11–14 frames for PIKE as
		// well. Any stage outside 1–6 adds no frames.
		switch (stage) {
			case 1:
				if (type == TYPE.MINE) {
					frames.add(((AtlasRegion) characters.findRegion("mine2")));
				} else if (type == TYPE.PIKE) {
					frames.add(((AtlasRegion) characters.findRegion("pike1")));
				} else {
					frames.add(((AtlasRegion) characters.findRegion("plant21")));
					frames.add(((AtlasRegion) characters.findRegion("plant22")));
					frames.add(((AtlasRegion) characters.findRegion("plant23")));
					frames.add(((AtlasRegion) characters.findRegion("plant24")));
				}
				break;
			case 2:
				if (type == TYPE.MINE) {
					frames.add(((AtlasRegion) characters.findRegion("mine2")));
				} else if (type == TYPE.PIKE) {
					frames.add(((AtlasRegion) characters.findRegion("pike3")));
				} else {
					frames.add(((AtlasRegion) characters.findRegion("plant21")));
					frames.add(((AtlasRegion) characters.findRegion("plant22")));
					frames.add(((AtlasRegion) characters.findRegion("plant23")));
					frames.add(((AtlasRegion) characters.findRegion("plant24")));
				}
				break;
			case 3:
				if (type == TYPE.MINE) {
					frames.add(((AtlasRegion) characters.findRegion("mine2")));
				} else if (type == TYPE.PIKE) {
					frames.add(((AtlasRegion) characters.findRegion("pike1")));
				} else {
					frames.add(((AtlasRegion) characters.findRegion("plant21")));
					frames.add(((AtlasRegion) characters.findRegion("plant22")));
					frames.add(((AtlasRegion) characters.findRegion("plant23")));
					frames.add(((AtlasRegion) characters.findRegion("plant24")));
				}
				break;
			case 4:
				if (type == TYPE.MINE) {
					frames.add(((AtlasRegion) characters.findRegion("mine1")));
				} else {
					frames.add(((AtlasRegion) characters.findRegion("pike2")));
				}
				break;
			case 5:
				if (type == TYPE.MINE) {
					frames.add(((AtlasRegion) characters.findRegion("mine3")));
				} else {
					frames.add(((AtlasRegion) characters.findRegion("plant11")));
					frames.add(((AtlasRegion) characters.findRegion("plant12")));
					frames.add(((AtlasRegion) characters.findRegion("plant13")));
					frames.add(((AtlasRegion) characters.findRegion("plant14")));
				}
				break;
			case 6:
				if (type == TYPE.MINE) {
					frames.add(((AtlasRegion) characters.findRegion("mine2")));
				} else if (type == TYPE.PIKE) {
					frames.add(((AtlasRegion) characters.findRegion("pike1")));
				} else {
					frames.add(((AtlasRegion) characters.findRegion("plant21")));
					frames.add(((AtlasRegion) characters.findRegion("plant22")));
					frames.add(((AtlasRegion) characters.findRegion("plant23")));
					frames.add(((AtlasRegion) characters.findRegion("plant24")));
				}
				break;
			default:
				break;
		}

		// Config.ANIMATION is the time each frame is shown, so the four-frame plant cycles while
		// the single-frame types stay still.
		animation = new Animation<TextureRegion>(Config.ANIMATION, frames);
		timer = 0;
	}

	public void update(float dt) {

		if (b2state == B2STATE.ALIVE) {
			
			// Reset at 200 to keep the timer bounded. The loop is already handled by getKeyFrame's
			// looping flag, so the reset only changes which frame shows at that instant.
			if (timer < 200) {
				timer += dt;
			} else {
				timer = 0;
			}
			
		} else if (b2state == B2STATE.KILLING) {

			// Turning the fixture into a sensor stops physical collisions while it is still being
			// removed. The isSensor check avoids setting it again every frame.
			if (!body.getFixtureList().get(0).isSensor())
				body.getFixtureList().get(0).setSensor(true);
			
			// No velocity is set here, so the body must reach y ≤ 0 by other forces. Setting DEAD
			// first makes later update and render calls skip the destroyed body.
			if (body.getPosition().y <= 0) {
				b2state = B2STATE.DEAD;
				world.destroyBody(body);
			}
				
		}
	}

	public void render(SpriteBatch sb) {
		
		if (b2state != B2STATE.DEAD) {
			if (type == TYPE.MINE) {
				// The draw is anchored at the body's lower-left corner, 0.03 lower, with height
				// about twice size.y. For example, with size (1, 0.5) at body (3, 2), MINE draws
				// at x 2.6, y 1.72, at 0.8 × 0.8.
				sb.draw(animation.getKeyFrame(timer, true), 
						body.getPosition().x - size.x / 2 + 0.1f, body.getPosition().y - size.y / 2 - 0.03f,
						size.x - 0.2f, size.y * 2 - 0.2f);
			} else if (type == TYPE.PLANT) {
				sb.draw(animation.getKeyFrame(timer, true), 
						body.getPosition().x - size.x / 2 + 0.1f, body.getPosition().y - size.y / 2 - 0.03f,
						size.x - 0.2f, size.y * 2 - 0.2f);
			} else {
				// PIKE uses half the inset of the other types. With the same example it draws at x
				// 2.55, at 0.9 × 0.9.
				sb.draw(animation.getKeyFrame(timer, true), 
						body.getPosition().x - size.x / 2 + 0.05f, body.getPosition().y - size.y / 2 - 0.03f,
						size.x - 0.1f, size.y * 2 - 0.1f);
			}
		}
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
	}

	public Vector2 getSize() {
		return size;
	}

	public void setSize(Vector2 size) {
		this.size = size;
	}

	public B2STATE getB2state() {
		return b2state;
	}

	public void setB2state(B2STATE b2state) {
		this.b2state = b2state;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public enum TYPE {
		PIKE, MINE, PLANT
	} 

	public enum B2STATE {
		ALIVE, KILLING, DEAD
	}
}
