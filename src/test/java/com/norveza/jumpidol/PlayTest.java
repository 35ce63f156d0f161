/*
 * Plays whole levels through GameDriver by tapping world points of the 720 x 1280 layout, then
 * checks what the screens and Stored hold. winFirstLevel opens the first level of a stage, lets
 * playToEnd jump until the result panel shows, and checks for a win, a timer that counted down,
 * and the stored stars, score and next-level unlock. The other tests reach the result, pause and
 * extra-life panels at fixed tap points and follow where each button leads. RecordingConnector is
 * passed where a test needs to see which connector calls were made.
 */
package com.norveza.jumpidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Mesh;
import com.norveza.jumpidol.controller.JumpDown;
import com.norveza.jumpidol.controller.JumpDownLow;
import com.norveza.jumpidol.controller.JumpHigh;
import com.norveza.jumpidol.controller.JumpLow;
import com.norveza.jumpidol.controller.JumpUp;
import com.norveza.jumpidol.controller.JumpUpHigh;
import com.norveza.jumpidol.model.Stored;
import com.norveza.jumpidol.object.Player;
import com.norveza.jumpidol.screen.Levels;
import com.norveza.jumpidol.screen.Menu;
import com.norveza.jumpidol.view.Complete;

import org.junit.Test;

/** Jobs 7-16: each play mode from its level tile to the result, and the panels over play. */
public class PlayTest {
    /**
     * Set anew by each test, since each one starts its own game.
     */
    private GameDriver driver;

    /** Opens the first level of a stage from its grid and plays it to the result panel. */
    private void winFirstLevel(int stage, Class<? extends Screen> mode) {
        driver = GameDriver.start(null);
        // The first level of a stage, so stage 3 gives 19. Writing 0 opens it with no stars; the
        // tests read -1 as a locked level.
        int level = (stage - 1) * 9 + 1;
        Stored.setLevel(level, 0);
        Stored.setStage(stage, 0);
        driver.openLevels(stage, 1);
        driver.tapTile(1);
        assertSame(mode, driver.screen().getClass());
        // Read before play, so the later check proves the timer counts down.
        float timer = driver.field("timer");
        // 4000 frames is about 67 s at 1/60 s a frame.
        assertTrue(driver.playToEnd(4000));
        assertTrue(GameDriver.<Boolean>fieldOf(driver.field("complete"), "win"));
        assertTrue(driver.<Float>field("timer") < timer);
        assertTrue(Stored.getLevel(level) > 0);
        assertEquals(0, Stored.getLevel(level + 1));
        assertTrue(Stored.getScore(level) > 0);
    }

    @Test
    public void jumpUpIsWonOnItsFinishingPlatform() {
        winFirstLevel(1, JumpUp.class);
    }

    @Test
    public void jumpDownIsWonOnItsFinishingPlatform() {
        winFirstLevel(2, JumpDown.class);
    }

    @Test
    public void jumpHighIsWonOnItsFinishingPlatform() {
        winFirstLevel(3, JumpHigh.class);
    }

    @Test
    public void jumpLowIsWonOnItsFinishingPlatform() {
        winFirstLevel(4, JumpLow.class);
    }

    @Test
    public void jumpUpHighIsWonOnItsFinishingPlatform() {
        winFirstLevel(5, JumpUpHigh.class);
    }

    @Test
    public void jumpDownLowIsWonOnItsFinishingPlatform() {
        winFirstLevel(6, JumpDownLow.class);
    }

    /**
     * Level 9 is the last of stage 1. Level 1 holds 50, so the submitted total is 50 plus the
     * score just won, followed by 1. The win opens stage 2, hero 2 and level 10 with 0, and Next
     * leads to JumpDown at level 10 of stage 2.
     */
    @Test
    public void winningTheNinthLevelStoresItsUnlocksAndNextGoesToTheNextMode() {
        RecordingConnector connector = new RecordingConnector();
        driver = GameDriver.start(connector);
        Stored.setLevel(9, 0);
        Stored.setScore(1, 50);
        driver.openLevels(1, 1);
        driver.tapTile(9);
        assertTrue(driver.playToEnd(4000));
        int score = Stored.getScore(9);
        assertTrue(connector.calls.contains("submitScore " + (50 + score) + " 1"));
        assertTrue(connector.calls.contains("unlockAchievement 1"));
        assertTrue(connector.calls.contains("showOrLoadInterstitialAds"));
        assertEquals(0, Stored.getStage(2));
        assertEquals(0, Stored.getHero(2));
        assertEquals(0, Stored.getLevel(10));

        driver.tap(368, 438); // next
        assertSame(JumpDown.class, driver.screen().getClass());
        assertEquals(10, (int) driver.field("level"));
        assertEquals(2, (int) driver.field("stage"));
    }

    /**
     * Replay builds a new screen of the same class, Close returns to the level grid, and Menu goes
     * to the menu; each route starts from a fresh win.
     */
    @Test
    public void resultPanelClosesReplaysAndGoesToTheMenu() {
        driver = GameDriver.start(null);
        driver.openLevels(1, 1);
        driver.tapTile(1);
        assertTrue(driver.playToEnd(4000));
        Screen played = driver.screen();
        driver.tap(238, 448); // replay
        assertSame(JumpUp.class, driver.screen().getClass());
        assertNotSame(played, driver.screen());
        assertTrue(driver.playToEnd(4000));
        driver.tap(573, 788); // close
        assertTrue(driver.screen() instanceof Levels);
        driver.tapTile(1);
        assertTrue(driver.playToEnd(4000));
        driver.tap(498, 448); // menu
        assertTrue(driver.screen() instanceof Menu);
    }

    @Test
    public void losingEveryLifeShowsFailureWhereNextDoesNothing() {
        driver = GameDriver.start(null);
        driver.openLevels(1, 1);
        driver.tapTile(1);
        driver.tap(360, 640);
        // one jump from the start platform, and from each respawn platform, reaches no step
        boolean jumped = false;
        for (int i = 0; i < 3000 && !driver.<Boolean>field("completed"); i++) {
            Player player = driver.field("player");
            if (!jumped && player.getB2state() == Player.B2STATE.ALIVE && player.getState() == Player.STATE.STANDING) {
                driver.tap(360, 640);
                jumped = true;
            } else {
                // A life that ends clears jumped, so each respawn gets its one jump; while the
                // player stays alive, no second tap is made.
                jumped &= player.getB2state() == Player.B2STATE.ALIVE;
                driver.frame();
            }
        }
        // A lost level keeps level 1 at 0 stars and level 2 at -1, and some sound has played at
        // volume 1.0.
        Complete complete = driver.field("complete");
        assertFalse(GameDriver.<Boolean>fieldOf(complete, "win"));
        assertEquals(0, (int) driver.field("life"));
        assertEquals(0, Stored.getLevel(1));
        assertEquals(-1, Stored.getLevel(2));
        verify(driver.sound, atLeastOnce()).play(1.0f);

        // On a failure the Next point changes nothing, while Replay still builds a fresh JumpUp.
        Screen played = driver.screen();
        driver.tap(368, 438); // next
        assertSame(played, driver.screen());
        driver.tap(238, 448); // replay
        assertNotSame(played, driver.screen());
        assertSame(JumpUp.class, driver.screen().getClass());
    }

    /**
     * The managed-mesh status is taken before the level opens; getting the same text back after
     * Back shows that the play screen released its meshes, for all six modes.
     */
    @Test
    public void leavingAPlayScreenReleasesItsRenderers() {
        driver = GameDriver.start(null);
        for (int stage = 1; stage <= 6; stage++) {
            Stored.setLevel((stage - 1) * 9 + 1, 0);
            driver.openLevels(stage, 1);
            String meshes = Mesh.getManagedStatus();
            driver.tapTile(1);
            driver.press(Input.Keys.BACK);
            assertTrue(driver.screen() instanceof Levels);
            assertEquals(meshes, Mesh.getManagedStatus());
        }
    }

    @Test
    public void timeRunningOutFails() {
        driver = GameDriver.start(null);
        Stored.setLevel(10, 0);
        driver.openLevels(2, 1);
        driver.tapTile(1);
        driver.tap(360, 640);
        // 160 * 60 + 2 frames is 160 s of 1/60 s frames plus 2 more.
        driver.frames(160 * 60 + 2);
        assertTrue(driver.<Boolean>field("completed"));
        assertFalse(GameDriver.<Boolean>fieldOf(driver.field("complete"), "win"));
    }

    /**
     * While paused, 30 frames leave the player's x exactly where it was; after Resume, 5 frames
     * move it. Back also pauses, Restart builds a new JumpUp, and game.pause pauses play and stops
     * the music.
     */
    @Test
    public void pauseStopsPlayAndResumesRestartsOrLeaves() {
        driver = GameDriver.start(null);
        driver.openLevels(1, 1);
        driver.tapTile(1);
        driver.tap(360, 640);
        driver.frames(10);
        driver.tap(662, 1222); // pause button
        assertTrue(driver.<Boolean>field("paused"));
        Player player = driver.field("player");
        float x = player.getBody().getPosition().x;
        driver.frames(30);
        assertEquals(x, player.getBody().getPosition().x, 0f);
        driver.tap(533, 763); // resume
        driver.frames(5);
        assertFalse(driver.<Boolean>field("paused"));
        assertTrue(player.getBody().getPosition().x != x);

        driver.press(Input.Keys.BACK);
        assertTrue(driver.<Boolean>field("paused"));
        Screen played = driver.screen();
        driver.tap(273, 488); // restart
        assertNotSame(played, driver.screen());
        assertSame(JumpUp.class, driver.screen().getClass());

        driver.tap(360, 640);
        driver.game.pause(); // focus lost
        assertTrue(driver.<Boolean>field("paused"));
        verify(driver.music, atLeastOnce()).stop();
        driver.tap(463, 488); // menu
        assertTrue(driver.screen() instanceof Menu);
    }

    /**
     * The life button opens the offer and Back closes it. Buy sends buyExtraLife with the screen
     * as the listener; reporting a finished purchase with 1 and running one frame gives 5 lives
     * and stores the extra life.
     */
    @Test
    public void extraLifeOfferBuysTwoLivesThroughTheConnector() {
        RecordingConnector connector = new RecordingConnector();
        driver = GameDriver.start(connector);
        driver.openLevels(1, 1);
        driver.tapTile(1);
        driver.tap(360, 640);
        driver.tap(130, 1215); // life button
        assertTrue(driver.<Boolean>field("purchased"));
        driver.press(Input.Keys.BACK);
        assertFalse(driver.<Boolean>field("purchased"));

        driver.tap(130, 1215);
        driver.tap(360, 528); // buy
        assertTrue(connector.calls.contains("buyExtraLife"));
        assertSame(driver.screen(), connector.listener);
        connector.listener.OnIabPurchaseFinished(1);
        driver.frame();
        assertEquals(5, (int) driver.field("life"));
        assertTrue(Stored.hasExtraLife());

        driver.tap(130, 1215);
        // Close shares its tap point with Resume on the pause panel.
        driver.tap(533, 763); // close
        assertFalse(driver.<Boolean>field("purchased"));
    }
}
