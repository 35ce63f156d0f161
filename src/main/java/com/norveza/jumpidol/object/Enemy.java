/*
 * Wraps a Box2D body as an animated enemy: the constructor tags the body's first fixture with this
 * object and builds a looping animation from atlas regions picked by type. Each frame, update
 * advances the animation clock, or, once setB2state has moved the state to KILLING, turns the
 * fixture into a sensor and destroys the body when it reaches y <= 0. render draws the current key
 * frame around the body's position until the state is DEAD. The characters atlas must already be
 * loaded in the shared AssetManager before construction.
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

public class Enemy {

    private World world;
    private Body body;
    private Config.GAMEPLAY gameplay;
    private Vector2 velocity;
    private Vector2 size;
    /**
     * Lifecycle goes ALIVE, KILLING, DEAD; only update moves KILLING to DEAD.
     */
    private B2STATE b2state;
    private TYPE type;
    private int stage;
    private Array<TextureRegion> frames;
    private Animation<TextureRegion> animation;
    private TextureAtlas characters;
    /**
     * Seconds fed to the animation; resets to 0 once it passes 200, which keeps the float small.
     */
    private float timer;

    public Enemy(World world, Body body, Vector2 size, TYPE type, int stage, Config.GAMEPLAY gameplay) {

        this.world = world;
        this.body = body;
        this.type = type;
        this.size = size;
        this.stage = stage;
        this.gameplay = gameplay;
        b2state = B2STATE.ALIVE;
        velocity = new Vector2(0, 0);

        // Tags the first fixture with this Enemy so code holding the fixture can get back to it; a
        // body with no fixtures fails here.
        body.getFixtureList().get(0).setUserData(this);

        /** Render Monsters Objects **/

        // Create Array of Frames
        frames = new Array<TextureRegion>();

        // Atlas Monsters Extract
        characters = Asset.manager.get(Config.CHARACTERS, TextureAtlas.class);

        // Each of the six types adds its own regions; a region name missing from the atlas would
        // add null.
        if(type == TYPE.BEE) {

            frames.add(characters.findRegion("bee1"));
            frames.add(characters.findRegion("bee2"));

        } else if(type == TYPE.CRAB) {

            frames.add(characters.findRegion("crab1"));
            frames.add(characters.findRegion("crab2"));

        } else if(type == TYPE.SPIDER) {

            // A single frame, so the spider's looping animation never changes image.
            frames.add(characters.findRegion("spider1"));

        } else if(type == TYPE.SNAIL) {

            frames.add(characters.findRegion("snail1"));
            frames.add(characters.findRegion("snail2"));

        } else if(type == TYPE.PENGUIN) {

            frames.add(characters.findRegion("penguin1"));
            frames.add(characters.findRegion("penguin2"));
            frames.add(characters.findRegion("penguin3"));

        } else if(type == TYPE.OCTOPUS) {

            frames.add(characters.findRegion("octopus1"));
            frames.add(characters.findRegion("octopus2"));
            frames.add(characters.findRegion("octopus3"));
            frames.add(characters.findRegion("octopus4"));
        }

        // Create a Animation found in Array
        animation = new Animation<TextureRegion>(Config.ANIMATION, frames);

        // Init Frame Timer
        timer = 0f;
    }

    public enum TYPE {

        CRAB, // 0
        BEE, // 1
        SNAIL, // 2
        SPIDER, // 3
        PENGUIN, // 4
        OCTOPUS // 5

    }

    public enum B2STATE {

        ALIVE,
        KILLING,
        DEAD

    }

    public void update (float dt) {

        if (b2state == B2STATE.ALIVE) {

            if (timer < 200f) {
                // Timer for Animated Sprites
                timer = timer + dt;
            }else {
                timer = 0;
            }

        } else if (b2state == B2STATE.KILLING) {

            // A sensor still reports contacts but no longer pushes other bodies, so a dying enemy
            // stops blocking anything.
            if (!body.getFixtureList().get(0).isSensor()) {
                body.getFixtureList().get(0).setSensor(true);
            }

            // This branch sets no velocity, so the body reaches y <= 0 only if something else
            // moves it; once DEAD, neither branch touches the destroyed body again.
            if (body.getPosition().y <= 0f) {
                b2state = B2STATE.DEAD;
                world.destroyBody(body);
            }
        }
    }

    public void render(SpriteBatch sb) {

        if (b2state != B2STATE.DEAD) {

            if(type == TYPE.SNAIL) {
                // The sprite is centered on the body's x and drawn at twice the body height; for
                // example, a body at (3, 2) with size (0.5, 0.25) draws at (2.8, 1.835), 0.4 wide
                // and 0.4 high.
                sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2 + 0.05f, body.getPosition().y - size.y / 2 - 0.04f, size.x - 0.1f, (size.y * 2) - 0.1f);

            } else if(type == TYPE.PENGUIN) {
                sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2 + 0.05f, body.getPosition().y - size.y / 2 - 0.02f, size.x - 0.1f, (size.y * 2) - 0.1f);

            } else if(type == TYPE.OCTOPUS) {
                sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2 + 0.05f, body.getPosition().y - size.y / 2 - 0.04f, size.x - 0.1f, (size.y * 2) - 0.1f);

            } else if(type == TYPE.CRAB) {
                sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2 - 0.04f, size.x, size.y * 2);

            } else if(type == TYPE.SPIDER) {
                sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2 - 0.02f, size.x, size.y * 2);

            } else {
                // Only BEE reaches this branch, drawn with no inset and no offset.
                sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2, size.x, size.y * 2);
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

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

}
