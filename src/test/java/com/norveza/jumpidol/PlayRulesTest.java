/*
 * Checks the play rules of the first JumpUp level by reaching into a live play screen through
 * GameDriver. Each test starts a fresh game, opens stage 1 for hero 1, taps tile 1 and takes the
 * screen's Box2D world. Contact rules are exercised by calling a B2DListener of its own directly,
 * with mocked contacts whose fixtures answer only a filter category and an owner, so no physics
 * step is needed to raise them. Other tests call Player and Platform update by hand, or run whole
 * frames to see the screen react. The last test calls the screen's private unlockLevel through
 * reflection and reads what Stored keeps.
 */
package com.norveza.jumpidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.norveza.jumpidol.b2d.B2DListener;
import com.norveza.jumpidol.controller.JumpDown;
import com.norveza.jumpidol.model.Stored;
import com.norveza.jumpidol.object.Enemy;
import com.norveza.jumpidol.object.Item;
import com.norveza.jumpidol.object.Monster;
import com.norveza.jumpidol.object.Obstacle;
import com.norveza.jumpidol.object.Platform;
import com.norveza.jumpidol.object.Player;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

/** The rules play rests on: contacts, the player's death, stuck check and respawn, rows and dead line, unlocks. */
public class PlayRulesTest {
    /**
     * Rebuilt before every test; GameDriver.start clears the stored preferences, so each test
     * begins from emptied Stored values.
     */
    private GameDriver driver;
    /**
     * Never handed to the world here, so a contact reaches it only when a test reports one by
     * hand.
     */
    private final B2DListener listener = new B2DListener();
    /**
     * The play screen's own world, so bodies made by box live beside the level's bodies.
     */
    private World world;

    @Before
    public void startLevelOne() {
        driver = GameDriver.start(null);
        driver.openLevels(1, 1);
        driver.tapTile(1);
        world = driver.field("world");
    }

    /**
     * A 0.4 x 0.4 m square, since setAsBox takes half extents, with density 1; kinematic, so
     * gravity does not move it while frames run.
     */
    private Body box(float x, float y) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.KinematicBody;
        def.position.set(x, y);
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.2f, 0.2f);
        body.createFixture(shape, 1);
        return body;
    }

    /**
     * Only filter data and user data are stubbed, so the listener can learn what touched only from
     * categoryBits and from the owner object.
     */
    private static Fixture fixture(int category, Object owner) {
        Fixture f = mock(Fixture.class);
        Filter filter = new Filter();
        filter.categoryBits = (short) category;
        when(f.getFilterData()).thenReturn(filter);
        when(f.getUserData()).thenReturn(owner);
        return f;
    }

    /** A contact between the player's foot sensor and another fixture, reported either way round. */
    private static Contact contact(Player player, int category, Object other, boolean footFirst) {
        Contact c = mock(Contact.class);
        Fixture foot = fixture(Config.FOOT, player);
        Fixture o = fixture(category, other);
        when(c.getFixtureA()).thenReturn(footFirst ? foot : o);
        when(c.getFixtureB()).thenReturn(footFirst ? o : foot);
        return c;
    }

    /**
     * Landing selects the platform, hands it the player's very velocity object rather than a copy,
     * and scores 1. Leaving deselects it and marks it KILLING, and a later landing on the dying
     * platform neither selects it again nor scores.
     */
    @Test
    public void landingOnALivePlatformSelectsItScoresOnceAndLeavingItKillsIt() {
        Player player = driver.field("player");
        Platform platform = new Platform(world, box(1, 1), new Vector2(0.4f, 0.4f), 1, 3, Config.GAMEPLAY.JUMPUP);
        Vector2 velocity = new Vector2(2, 0);
        player.setVelocity(velocity);

        listener.beginContact(contact(player, Config.PLATFORM, platform, false));
        assertTrue(platform.isSelect());
        assertSame(velocity, platform.getVelocity());
        assertEquals(1, player.getScore());

        listener.endContact(contact(player, Config.PLATFORM, platform, true));
        assertFalse(platform.isSelect());
        assertEquals(Platform.B2STATE.KILLING, platform.getB2state());
        listener.beginContact(contact(player, Config.PLATFORM, platform, true));
        assertFalse(platform.isSelect());
        assertEquals(1, player.getScore());
    }

    @Test
    public void coinsScoreOnceAndHeartsAddALifeUpToTheCap() {
        Player player = driver.field("player");
        Item coin = new Item(world, box(1, 1), Item.TYPE.COIN, new Vector2(0.4f, 0.4f), Config.GAMEPLAY.JUMPUP);
        listener.beginContact(contact(player, Config.ITEM, coin, true));
        int score = player.getScore();
        // The coin's score is not fixed, so only the range 4 to 9 is checked; a second contact
        // with the same, now dying, coin adds nothing.
        assertTrue(score >= 4 && score <= 9);
        assertFalse(coin.isVisible());
        assertEquals(Item.B2STATE.KILLING, coin.getB2state());
        listener.beginContact(contact(player, Config.ITEM, coin, false));
        assertEquals(score, player.getScore());

        Item heart = new Item(world, box(2, 1), Item.TYPE.HEART, new Vector2(0.4f, 0.4f), Config.GAMEPLAY.JUMPUP);
        listener.beginContact(contact(player, Config.ITEM, heart, false));
        // Life reads 3 after the first heart, and from 2 a second heart also ends on 3.
        assertEquals(3, player.getLife());
        player.setLife(2);
        Item second = new Item(world, box(3, 1), Item.TYPE.HEART, new Vector2(0.4f, 0.4f), Config.GAMEPLAY.JUMPUP);
        listener.beginContact(contact(player, Config.ITEM, second, true));
        assertEquals(3, player.getLife());
    }

    /**
     * Each hazard kind kills a living player and starts dying itself. After the player is revived,
     * a second touch on the already dying obstacle leaves the player alive.
     */
    @Test
    public void hazardsKillTheLivingPlayerAndDieThemselvesOnce() {
        Player player = driver.field("player");
        Obstacle obstacle = new Obstacle(world, box(1, 1), new Vector2(0.4f, 0.4f), Obstacle.TYPE.MINE, 1, Config.GAMEPLAY.JUMPUP);
        Enemy enemy = new Enemy(world, box(2, 1), new Vector2(0.4f, 0.4f), Enemy.TYPE.CRAB, 1, Config.GAMEPLAY.JUMPUP);
        Monster monster = new Monster(world, box(3, 1), new Vector2(0.4f, 0.4f), Monster.TYPE.APE, 1, Config.GAMEPLAY.JUMPUP);

        listener.beginContact(contact(player, Config.OBSTACLE, obstacle, false));
        assertEquals(Player.B2STATE.KILLING, player.getB2state());
        assertEquals(Obstacle.B2STATE.KILLING, obstacle.getB2state());

        player.setB2state(Player.B2STATE.ALIVE);
        listener.beginContact(contact(player, Config.OBSTACLE, obstacle, true));
        assertEquals(Player.B2STATE.ALIVE, player.getB2state());

        listener.beginContact(contact(player, Config.ENEMY, enemy, true));
        assertEquals(Player.B2STATE.KILLING, player.getB2state());
        assertEquals(Enemy.B2STATE.KILLING, enemy.getB2state());

        player.setB2state(Player.B2STATE.ALIVE);
        listener.beginContact(contact(player, Config.MONSTER, monster, false));
        assertEquals(Player.B2STATE.KILLING, player.getB2state());
        assertEquals(Monster.B2STATE.KILLING, monster.getB2state());
    }

    /**
     * Ending a contact between a platform and an object kills the object, whichever slot the
     * platform sits in, and leaves the platform alive.
     */
    @Test
    public void objectsFallingOffTheirPlatformAreRemoved() {
        Platform platform = new Platform(world, box(1, 1), new Vector2(0.4f, 0.4f), 1, 3, Config.GAMEPLAY.JUMPUP);
        Item item = new Item(world, box(2, 1), Item.TYPE.COIN, new Vector2(0.4f, 0.4f), Config.GAMEPLAY.JUMPUP);
        Enemy enemy = new Enemy(world, box(3, 1), new Vector2(0.4f, 0.4f), Enemy.TYPE.SNAIL, 1, Config.GAMEPLAY.JUMPUP);
        Contact c = mock(Contact.class);
        Fixture p = fixture(Config.PLATFORM, platform);
        Fixture i = fixture(Config.ITEM, item);
        when(c.getFixtureA()).thenReturn(p);
        when(c.getFixtureB()).thenReturn(i);
        listener.endContact(c);
        assertEquals(Item.B2STATE.KILLING, item.getB2state());
        Fixture e = fixture(Config.ENEMY, enemy);
        when(c.getFixtureA()).thenReturn(e);
        when(c.getFixtureB()).thenReturn(p);
        listener.endContact(c);
        assertEquals(Enemy.B2STATE.KILLING, enemy.getB2state());
        assertEquals(Platform.B2STATE.ALIVE, platform.getB2state());
    }

    /**
     * One update turns KILLING into DEAD. Respawn costs a life (2 left), moves the body to the
     * given x and leaves it with two fixtures; with 0 lives, respawn keeps life at 0.
     */
    @Test
    public void aKilledPlayerDiesThenRespawnsForALife() {
        Player player = driver.field("player");
        player.setB2state(Player.B2STATE.KILLING);
        player.update(1 / 60f);
        assertEquals(Player.B2STATE.DEAD, player.getB2state());
        player.respawn(new Vector2(3.6f, 3f));
        assertEquals(2, player.getLife());
        assertEquals(3.6f, player.getBody().getPosition().x, 0.001f);
        assertEquals(2, player.getBody().getFixtureList().size);
        player.setLife(0);
        player.respawn(new Vector2(3.6f, 3f));
        assertEquals(0, player.getLife());
    }

    /**
     * Put at x 7.1, moving right at 2 and rising at 5, the player bounces after one update: x
     * velocity becomes -2, y stays 5 and the state stays JUMPING.
     */
    @Test
    public void aWallTurnsThePlayerBackWithoutCuttingItsJump() {
        Player player = driver.field("player");
        player.getBody().setTransform(7.1f, player.getBody().getPosition().y, 0);
        player.getBody().setLinearVelocity(2, 5);
        player.update(1 / 60f);
        assertEquals(-2f, player.getBody().getLinearVelocity().x, 0.001f);
        assertEquals(5f, player.getBody().getLinearVelocity().y, 0.001f);
        assertEquals(Player.STATE.JUMPING, player.getState());
    }

    @Test
    public void aPlayerThatDoesNotMoveForTwoSecondsIsStuck() {
        Player player = driver.field("player");
        player.setVelocity(new Vector2(0, 0));
        player.getBody().setType(BodyDef.BodyType.StaticBody);
        int frames = 0;
        while (player.getB2state() == Player.B2STATE.ALIVE && frames < 600) {
            player.update(1 / 60f);
            frames++;
        }
        assertEquals(Player.B2STATE.KILLING, player.getB2state());
        assertEquals(2f, frames / 60f, 0.05f);
    }

    /**
     * The first tap leaves the start hint. A twin platform at x 6 shares the start row's y;
     * selecting the start platform and running one frame should kill the twin and bring the dead
     * line to that row's y within 0.05.
     */
    @Test
    public void landingClearsTheRowAndRaisesTheDeadLine() {
        driver.tap(360, 640);
        List<Platform> platforms = driver.field("platforms");
        Platform start = platforms.get(1);
        Platform twin = new Platform(world, box(6, start.getBody().getPosition().y), new Vector2(0.4f, 0.4f), 1, 3, Config.GAMEPLAY.JUMPUP);
        platforms.add(twin);
        start.setSelect(true);
        driver.frame();
        assertEquals(Platform.B2STATE.KILLING, twin.getB2state());
        assertEquals(start.getBody().getPosition().y, driver.<Vector2>field("deadPoint").y, 0.05f);
    }

    /**
     * Level 10, (2 - 1) * 9 + 1, is stage 2's first tile and is opened with 0. In JumpDown the
     * dead line sits 1.8 below the start platform, and a killed platform moves up at 9.8 after one
     * update.
     */
    @Test
    public void downModesSetTheDeadLineBelowTheLandedPlatformAndSendKilledPlatformsUp() {
        Stored.setLevel(10, 0);
        driver.openLevels(2, 1);
        driver.tapTile(1);
        assertSame(JumpDown.class, driver.screen().getClass());
        List<Platform> platforms = driver.field("platforms");
        Platform start = platforms.get(1);
        assertEquals(start.getPosition().y - 1.8f, driver.<Vector2>field("deadPoint").y, 0.001f);
        start.setB2state(Platform.B2STATE.KILLING);
        start.update(1 / 60f);
        assertEquals(9.8f, start.getBody().getLinearVelocity().y, 0.001f);
    }

    /**
     * Shorthand for driver.field, so a call can name the field's type, as in this.<Player>get.
     */
    private <T> T get(String name) {
        return driver.field(name);
    }

    /**
     * getDeclaredMethod finds unlockLevel only when the screen's own class declares it; the method
     * is private, so access is opened before invoking.
     */
    private void unlock(Object controller) throws Exception {
        Method m = controller.getClass().getDeclaredMethod("unlockLevel");
        m.setAccessible(true);
        m.invoke(controller);
    }

    /**
     * Level 36 is stage 4, tile 9: (4 - 1) * 9 + 9. The first win stores 3 stars and a score above
     * 0, but level 37 stays -1 while stage 5 is closed. After setStage(5, 0), a win with only 1
     * life left and a stored score 1000 higher keeps both the 3 stars and the higher score, and
     * opens level 37 with 0.
     */
    @Test
    public void winningStoresBestStarsAndScoreAndOpensBoughtStagesOnly() throws Exception {
        Stored.setLevel(36, 0);
        driver.openLevels(4, 4);
        driver.tapTile(9);
        unlock(driver.screen());
        assertEquals(3, Stored.getLevel(36));
        assertEquals(-1, Stored.getLevel(37));
        int best = Stored.getScore(36);
        assertTrue(best > 0);

        Stored.setStage(5, 0);
        driver.openLevels(4, 4);
        driver.tapTile(9);
        this.<Player>get("player").setLife(1);
        Stored.setScore(36, best + 1000);
        unlock(driver.screen());
        assertEquals(3, Stored.getLevel(36));
        assertEquals(best + 1000, Stored.getScore(36));
        assertEquals(0, Stored.getLevel(37));
    }
}
