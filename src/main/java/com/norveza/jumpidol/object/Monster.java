/*
 * Wraps a Box2D body as a patrolling monster that faces the way it moves. The constructor tags the
 * first fixture with this object and builds two looping animations from the same atlas regions,
 * one horizontally mirrored. While ALIVE, update bounces the body between x = 2.7 and x = 4.5,
 * sets the facing flag from the body's real velocity and advances the clock; render picks an
 * animation from that flag. After setB2state(KILLING), update forces a straight fall and destroys
 * the body at y <= 0. The characters atlas must be loaded in the shared AssetManager first.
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

public class Monster {

    private World world;
    private Body body;
    private Config.GAMEPLAY gameplay;
    private Vector2 velocity;
    private Vector2 size;
    private B2STATE b2state;
    private TYPE type;
    private int stage;
    private Array<TextureRegion> frames;
    private Array<TextureRegion> frames2;
    private Animation<TextureRegion> animation;
    private Animation<TextureRegion> animation2;
    private TextureAtlas characters;
    private float timer;
    /**
     * True while the body moves left; it is read from the body's actual velocity rather than the
     * stored one, and zero x velocity keeps the last facing.
     */
    private boolean flipped;

    public Monster(World world, Body body, Vector2 size, TYPE type, int stage, Config.GAMEPLAY gameplay) {
        this.world = world;
        this.body = body;
        this.type = type;
        this.size = size;
        this.stage = stage;
        this.gameplay = gameplay;
        b2state = B2STATE.ALIVE;
        velocity = new Vector2(0, 0);

        // Points the fixture back here so code holding it can reach this Monster; a body with no
        // fixtures fails here.
        body.getFixtureList().get(0).setUserData(this);

        /** Render Monsters Objects **/

        // Create Array of Frames
        frames = new Array<TextureRegion>();
        frames2 = new Array<TextureRegion>();

        // Atlas Monsters Extract
        characters = Asset.manager.get(Config.CHARACTERS, TextureAtlas.class);

        // All seven types add frames here; a region name missing from the atlas would add null.
        if(type == TYPE.BAT) {

            frames.add(characters.findRegion("bat1"));
            // frames2 gets a new TextureRegion per region because flip changes the region itself;
            // flipping the atlas region directly would also mirror frames and every other user of
            // that region.
            frames2.add(new TextureRegion(characters.findRegion("bat1")));
            frames.add(characters.findRegion("bat2"));
            frames2.add(new TextureRegion(characters.findRegion("bat2")));
            frames.add(characters.findRegion("bat3"));
            frames2.add(new TextureRegion(characters.findRegion("bat3")));
            frames.add(characters.findRegion("bat4"));
            frames2.add(new TextureRegion(characters.findRegion("bat4")));

        } else if(type == TYPE.BEE) {

            frames.add(characters.findRegion("bee1"));
            frames2.add(new TextureRegion(characters.findRegion("bee1")));
            frames.add(characters.findRegion("bee2"));
            frames2.add(new TextureRegion(characters.findRegion("bee2")));

        } else if(type == TYPE.BIRD) {

            frames.add(characters.findRegion("bird1"));
            frames2.add(new TextureRegion(characters.findRegion("bird1")));
            frames.add(characters.findRegion("bird2"));
            frames2.add(new TextureRegion(characters.findRegion("bird2")));
            frames.add(characters.findRegion("bird3"));
            frames2.add(new TextureRegion(characters.findRegion("bird3")));
            frames.add(characters.findRegion("bird4"));
            frames2.add(new TextureRegion(characters.findRegion("bird4")));

        } else if(type == TYPE.APE) {

            frames.add(characters.findRegion("ape1"));
            frames2.add(new TextureRegion(characters.findRegion("ape1")));
            frames.add(characters.findRegion("ape2"));
            frames2.add(new TextureRegion(characters.findRegion("ape2")));
            frames.add(characters.findRegion("ape3"));
            frames2.add(new TextureRegion(characters.findRegion("ape3")));
            frames.add(characters.findRegion("ape4"));
            frames2.add(new TextureRegion(characters.findRegion("ape4")));

        } else if(type == TYPE.SNAIL) {

            frames.add(characters.findRegion("snail1"));
            frames2.add(new TextureRegion(characters.findRegion("snail1")));
            frames.add(characters.findRegion("snail2"));
            frames2.add(new TextureRegion(characters.findRegion("snail2")));

        } else if (type == TYPE.OCTOPUS) {

            frames.add(characters.findRegion("octopus1"));
            frames2.add(new TextureRegion(characters.findRegion("octopus1")));
            frames.add(characters.findRegion("octopus2"));
            frames2.add(new TextureRegion(characters.findRegion("octopus2")));
            frames.add(characters.findRegion("octopus3"));
            frames2.add(new TextureRegion(characters.findRegion("octopus3")));
            frames.add(characters.findRegion("octopus4"));
            frames2.add(new TextureRegion(characters.findRegion("octopus4")));

        } else if (type == TYPE.YETI) {

            frames.add(characters.findRegion("yeti1"));
            frames2.add(new TextureRegion(characters.findRegion("yeti1")));
            frames.add(characters.findRegion("yeti2"));
            frames2.add(new TextureRegion(characters.findRegion("yeti2")));
            frames.add(characters.findRegion("yeti3"));
            frames2.add(new TextureRegion(characters.findRegion("yeti3")));
            frames.add(characters.findRegion("yeti4"));
            frames2.add(new TextureRegion(characters.findRegion("yeti4")));
            frames.add(characters.findRegion("yeti5"));
            frames2.add(new TextureRegion(characters.findRegion("yeti5")));

        }

        // Flip Right Animation
        for (TextureRegion textureRegion : frames2) {
            // Mirrors horizontally only, once per copy, so the mirrored set is always flipped
            // exactly once.
            textureRegion.flip(true, false);
        }

        // Create a Animation found in Array
        animation = new Animation<TextureRegion>(Config.ANIMATION, frames);
        // Both animations share the frame time and the timer, so switching direction keeps the
        // same frame index.
        animation2 = new Animation<TextureRegion>(Config.ANIMATION, frames2);

        // Animation direction
        flipped = false;

        // Init Frame Timer
        timer = 0f;
    }

    public enum TYPE {

        APE, //0
        BAT, //1
        BEE, //2
        SNAIL, //3
        BIRD, //4
        YETI, // 5
        OCTOPUS //6

    }

    public enum B2STATE {

        ALIVE,
        KILLING,
        DEAD

    }

    public void update (float dt) {

        if (b2state == B2STATE.ALIVE) {

            // Patrol bounds: past x = 4.5 the x velocity is forced negative, and below x = 2.7
            // positive; using abs instead of negation keeps the direction steady while the body
            // stays beyond a bound for several frames. For example, velocity.x = 1.2 at x = 4.6
            // becomes -1.2 and stays -1.2 at x = 4.55.
            if (body.getPosition().x >= 4.5f) {
                // Change Velocity X
                velocity = new Vector2(-Math.abs(velocity.x), velocity.y);
                body.setLinearVelocity(velocity);

            } else if (body.getPosition().x <= 2.7f) {
                // Change Velocity X
                velocity = new Vector2(Math.abs(velocity.x), velocity.y);
                body.setLinearVelocity(velocity);
            }

            // Change Direction Enemy
            if (body.getLinearVelocity().x > 0 && flipped)
                flipped = false;
            else if (body.getLinearVelocity().x < 0 && !flipped)
                flipped = true;

            // Resets the animation clock to 0 after 200 seconds.
            if (timer < 200f) {
                // Timer for Animated Sprites
                timer = timer + dt;
            }else {
                timer = 0;
            }

        } else if (b2state == B2STATE.KILLING) {

            if (!body.getFixtureList().get(0).isSensor()) {
                // As a sensor the body stops colliding, so it can fall past other bodies while
                // dying.
                body.getFixtureList().get(0).setSensor(true);
            }

            // Reapplied every frame, so the dying monster drops straight down at a constant 9.8
            // per second, dropping any patrol motion.
            body.setLinearVelocity(new Vector2(0, -9.8f));

            // Once at or below y = 0 the body is destroyed and the state becomes DEAD, after which
            // update and render ignore it.
            if (body.getPosition().y <= 0f) {
                b2state = B2STATE.DEAD;
                world.destroyBody(body);
            }
        }
    }

    public void render(SpriteBatch sb) {

        if (b2state != B2STATE.DEAD) {

            // Not flipped means not moving left; the regular frames are used here except for YETI,
            // which takes the mirrored set, and the choice is reversed when flipped.
            if (!flipped) {

                if(type == TYPE.YETI) {
                    // Example: a body at (3, 2) with size (0.6, 0.3) draws at (2.7, 1.83), 0.6
                    // wide and 0.6 high.
                    sb.draw(animation2.getKeyFrame(timer, true), body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2 - 0.02f, size.x, size.y * 2);
                } else if(type == TYPE.BEE) {
                    // BEE is drawn without the downward offset.
                    sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2, size.x, size.y * 2);

                } else {
                    // Every other type sits 0.05 below the body's bottom edge.
                    sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2 - 0.05f, size.x, size.y * 2);

                }

            } else {

                if(type == TYPE.YETI) {
                    // Moving left, YETI uses the unmirrored frames.
                    sb.draw(animation.getKeyFrame(timer, true), body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2 - 0.02f, size.x, size.y * 2);
                } else if(type == TYPE.BEE) {
                    sb.draw(animation2.getKeyFrame(timer, true), body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2, size.x, size.y * 2);

                } else {
                    sb.draw(animation2.getKeyFrame(timer, true), body.getPosition().x - size.x / 2, body.getPosition().y - size.y / 2 - 0.05f, size.x, size.y * 2);

                }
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
        // Also pushes the value to the body at once, so the bounce logic in update starts from
        // this velocity.
        this.body.setLinearVelocity(velocity);
    }

    /**
     * Returns the stored vector itself, so a caller that changes it also changes the drawn size.
     */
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

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

}
