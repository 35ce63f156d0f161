/*
 * Wraps a Box2D platform body that, while ALIVE, bounces between x = 0 and x = 7.2. In some
 * gameplay modes it also bobs around the height it was created at. The constructor takes its
 * sprite and end-marker regions from one of three theme atlases by stage. When set to KILLING, it
 * turns into a sensor and is driven down or up depending on the gameplay mode, then destroyed past
 * y ≤ 0 or y ≥ 72. The velocity field and the body's velocity are kept in step through setVelocity
 * and update.
 */
package com.norveza.jumpidol.object;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.Config.GAMEPLAY;
import com.norveza.jumpidol.model.Asset;

public class Platform {

	private World world;
	private Body body;
	private Vector2 velocity, size, position;
	private B2STATE b2state;
	/**
	 * When value is 1, render also draws the end marker.
	 */
	private int value, stage;
	private GAMEPLAY gameplay;
	/**
	 * Only stored and returned through its accessors here.
	 */
	private boolean select;

	private TextureAtlas theme12, theme34, theme56;
	private TextureRegion platform, end;

	public Platform(World world, Body body, Vector2 size, int stage, int value, GAMEPLAY gameplay) {

		this.world = world;
		this.body = body;
		this.size = size;
		this.value = value;
		this.stage = stage;
		this.gameplay = gameplay;

		select = false;
		b2state = B2STATE.ALIVE;
		velocity = new Vector2(0, 0);
		// A copy of the starting position, used as the centre line for the vertical bobbing in
		// update.
		position = new Vector2(body.getPosition().x, body.getPosition().y);

		this.body.getFixtureList().get(0).setUserData(this);
		
		theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
		theme34 = Asset.manager.get(Config.THEME34, TextureAtlas.class);
		theme56 = Asset.manager.get(Config.THEME56, TextureAtlas.class);
		
		// Stages are paired per atlas, and the stage number is part of the region name. Any stage
		// outside 1–6 leaves platform and end unset.
		switch (stage) {
			case 1:
			case 2:
				platform = theme12.findRegion("platform"+String.valueOf(stage));
				end = theme12.findRegion("end"+String.valueOf(stage));
			break;
			case 3:
			case 4:
				platform = theme34.findRegion("platform"+String.valueOf(stage));
				end = theme34.findRegion("end"+String.valueOf(stage));
			break;
			case 5:
			case 6:
				platform = theme56.findRegion("platform"+String.valueOf(stage));
				end = theme56.findRegion("end"+String.valueOf(stage));
			break;
		}
		
	}

	public void update(float dt) {

		if (b2state == B2STATE.ALIVE) {

			// The checks use the body's edges, not its centre. A platform 2 wide turns left once
			// its centre reaches 6.2. Math.abs makes repeated frames past a bound keep the same
			// direction instead of flipping back and forth.
			if (body.getPosition().x + size.x / 2 >= 7.2f) {
				velocity = new Vector2(-Math.abs(velocity.x), velocity.y);
				body.setLinearVelocity(velocity);
			} else if (body.getPosition().x - size.x / 2 <= 0) {
				velocity = new Vector2(Math.abs(velocity.x), velocity.y);
				body.setLinearVelocity(velocity);
			}

			// With position.y = 5, these modes reverse between 4.55 and 5.45. The two modes below
			// use ±0.4. Other modes get no vertical reversal.
			if ((gameplay == GAMEPLAY.JUMPHIGH) || (gameplay == GAMEPLAY.JUMPLOW)) {
				if (body.getPosition().y - 0.45f >= position.y) {
					velocity = new Vector2(velocity.x, -Math.abs(velocity.y));
					body.setLinearVelocity(velocity);
				} else if (body.getPosition().y + 0.45f <= position.y) {
					velocity = new Vector2(velocity.x, Math.abs(velocity.y));
					body.setLinearVelocity(velocity);
				}
			} else if ((gameplay == GAMEPLAY.JUMPUPHIGH) || (gameplay == GAMEPLAY.JUMPDOWNLOW)) {
				if (body.getPosition().y - 0.4f >= position.y) {
					velocity = new Vector2(velocity.x, -Math.abs(velocity.y));
					body.setLinearVelocity(velocity);
				} else if (body.getPosition().y + 0.4f <= position.y) {
					velocity = new Vector2(velocity.x, Math.abs(velocity.y));
					body.setLinearVelocity(velocity);
				}
			}

		} else if (b2state == B2STATE.KILLING) {

			if (!body.getFixtureList().get(0).isSensor())
				body.getFixtureList().get(0).setSensor(true);

			if ((gameplay == GAMEPLAY.JUMPUP) || (gameplay == GAMEPLAY.JUMPHIGH) || (gameplay == GAMEPLAY.JUMPUPHIGH)) {
				// Replaces the whole velocity every frame, dropping any sideways motion, so the
				// platform moves straight off the screen.
				body.setLinearVelocity(new Vector2(0, -9.8f));
				if (body.getPosition().y <= 0) {
					// DEAD is set before destroyBody so the body is not touched again.
					b2state = B2STATE.DEAD;
					world.destroyBody(body);
				}
			} else if ((gameplay == GAMEPLAY.JUMPDOWN) || (gameplay == GAMEPLAY.JUMPLOW) || (gameplay == GAMEPLAY.JUMPDOWNLOW)) {
				// The opposite direction from the branch above, with removal at y ≥ 72.
				body.setLinearVelocity(new Vector2(0, 9.8f));
				if (body.getPosition().y >= 72) {
					b2state = B2STATE.DEAD;
					world.destroyBody(body);
				}
			}

		}

	}

	public void render(SpriteBatch sb) {

		if (b2state != B2STATE.DEAD) {
			// Drawn centred on the body at exactly its physics size.
			sb.draw(platform, 
					body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2, 
					size.x, size.y);
			
			if (value == 1) {
				// Drawn on the platform's top edge, twice the platform's height.
				sb.draw(end, 
						body.getPosition().x - size.x / 2, body.getPosition().y + size.y / 2, 
						size.x, size.y * 2);	
			}
		}

	}

	public B2STATE getB2state() {
		return b2state;
	}

	public void setB2state(B2STATE b2state) {
		this.b2state = b2state;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public Vector2 getVelocity() {
		return velocity;
	}

	/**
	 * Pushes the value straight to the body as well. The initial zero velocity leaves the platform
	 * still until this is called.
	 */
	public void setVelocity(Vector2 velocity) {
		this.velocity = velocity;
		this.body.setLinearVelocity(velocity);
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public Vector2 getSize() {
		return size;
	}

	public void setSize(Vector2 size) {
		this.size = size;
	}

	public Vector2 getPosition() {
		return position;
	}

	public void setPosition(Vector2 position) {
		this.position = position;
	}

	public enum B2STATE {
		ALIVE, KILLING, DEAD
	}

}
