/*
 * Wraps a Box2D body as an animated pickup, either a heart or a coin: the constructor tags the
 * body's first fixture with this object and builds a looping animation from atlas frames. While
 * ALIVE, update advances the animation clock; in KILLING, it makes the fixture a sensor and
 * destroys the body once it is at y <= 0. render draws the current frame only while the state is
 * not DEAD and the visible flag is set, so hiding an item leaves its body in the world.
 */
package com.norveza.jumpidol.object;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.model.Asset;

public class Item {

    private World world;
    private Body body;
    private Config.GAMEPLAY gameplay;
    private B2STATE b2state;
    private Vector2 velocity;
    private Vector2 size;
    private TYPE type;
    private Array<TextureRegion> frames;
    private Animation<TextureRegion> animation;
    private TextureAtlas characters;
    private float timer;
    /**
     * Drawing switch kept apart from the physics state; setVisible(false) stops drawing but leaves
     * the body and its collisions in place.
     */
    private boolean visible;

    public Item(World world, Body body, TYPE type, Vector2 size, Config.GAMEPLAY gameplay) {

        this.world = world;
        this.body = body;
        this.gameplay = gameplay;
        this.type = type;
        this.size = size;
        b2state = B2STATE.ALIVE;
        velocity = new Vector2(0, 0);

        // Lets code holding the fixture reach this Item; a body with no fixtures fails here.
        body.getFixtureList().get(0).setUserData(this);

        frames = new Array<TextureRegion>();

        // Atlas Items Extract
        characters = Asset.manager.get(Config.CHARACTERS, TextureAtlas.class);

        // Any type other than HEART gets the six coin frames.
        if(type == TYPE.HEART) {

            frames.add(characters.findRegion("heart1"));
            frames.add(characters.findRegion("heart2"));
            frames.add(characters.findRegion("heart3"));
            frames.add(characters.findRegion("heart4"));
            frames.add(characters.findRegion("heart5"));

        } else {

            frames.add(characters.findRegion("coin1"));
            frames.add(characters.findRegion("coin2"));
            frames.add(characters.findRegion("coin3"));
            frames.add(characters.findRegion("coin4"));
            frames.add(characters.findRegion("coin5"));
            frames.add(characters.findRegion("coin6"));
        }

        animation = new Animation<TextureRegion>(Config.ANIMATION, frames);

        timer = 0f;

        visible = true;
    }

    public enum B2STATE {

        ALIVE,
        KILLING,
        DEAD

    }

    public enum TYPE {

        COIN, // 0
        HEART, // 1

    }

    public void update (float dt) {

        if (b2state == B2STATE.ALIVE) {

            if (timer < 200f) {
                // Timer for Animated Sprites
                timer = timer + dt;
            }else {
                // Resets the clock after 200 seconds, restarting the loop from the first frame.
                timer = 0;
            }

        } else if (b2state == B2STATE.KILLING) {

            if (!body.getFixtureList().get(0).isSensor()) {
                body.getFixtureList().get(0).setSensor(true);
            }

            // Position is only checked here, never changed, so the item is destroyed only after
            // something else brings it down to y <= 0.
            if (body.getPosition().y <= 0f) {
                b2state = B2STATE.DEAD;
                world.destroyBody(body);
            }
        }
    }

    public void render(SpriteBatch sb) {

        if (b2state != B2STATE.DEAD && visible) {

            if(type == TYPE.HEART) {
                // Hearts span the body width and twice its height, lowered by 0.1.
                sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2 - 0.1f, size.x, size.y * 2);
            } else {
                // Coins are drawn 0.3 smaller and shifted inward; for example, a body at (1, 1)
                // with size (0.6, 0.3) draws at x = 1 - 0.3 + 0.15 = 0.85 and y = 1 - 0.15 + 0.1 =
                // 0.95, at 0.3 by 0.3.
                sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2 + 0.15f, body.getPosition().y - size.y / 2 + 0.1f, size.x - 0.3f, (size.y * 2) - 0.3f);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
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

}
