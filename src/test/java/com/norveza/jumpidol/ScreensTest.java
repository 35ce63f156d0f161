/*
 * Drives the screens with world-coordinate taps, drags and key presses, then checks the screen
 * that results, the values written to Stored, and the calls recorded on the connector. Each test
 * builds its own driver, and a purchase is completed by calling the listener that the connector
 * captured. The tests cover the menu settings dialog, the stage and hero pickers with their locked
 * and for-sale items, the level grid, and progress surviving a backend restart.
 */
package com.norveza.jumpidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.norveza.jumpidol.controller.JumpUp;
import com.norveza.jumpidol.model.Stored;
import com.norveza.jumpidol.screen.Heroes;
import com.norveza.jumpidol.screen.Levels;
import com.norveza.jumpidol.screen.Menu;
import com.norveza.jumpidol.screen.Stages;
import com.norveza.jumpidol.view.Button;
import com.norveza.jumpidol.view.Level;
import com.norveza.jumpidol.view.Setting;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Jobs 2-6 and 17: the menu and its settings, the stage, hero and level screens, saved progress. */
public class ScreensTest {
    private GameDriver driver;
    private final RecordingConnector connector = new RecordingConnector();

    /**
     * Reads the settings dialog through the driver by its field name, so a renamed field breaks
     * every check that uses this.
     */
    private Setting dialog() {
        return driver.field("dialog");
    }

    /**
     * A Button's flipped state is the shown sign that an item is owned; it changes only after the
     * purchase callback arrives.
     */
    private boolean flipped(Object owner, String button) {
        return GameDriver.<Button>fieldOf(owner, button).isFlipped();
    }

    @Test
    public void settingsToggleAndStoreSoundAndMusicBuyNoAdsAndClose() {
        driver = GameDriver.start(connector);
        driver.tap(528, 368); // settings
        assertTrue(dialog().isVisible());

        // Each sound tap flips the stored flag, so two taps bring it back to on.
        driver.tap(452, 731); // sound
        assertFalse(Stored.hasSound());
        driver.tap(452, 731);
        assertTrue(Stored.hasSound());

        driver.tap(452, 631); // music
        assertFalse(Stored.hasMusic());
        verify(driver.music).stop();
        driver.tap(452, 631);
        assertTrue(Stored.hasMusic());
        // The count is two because the music already played once at start, and this tap plays it a
        // second time.
        verify(driver.music, org.mockito.Mockito.times(2)).play();

        driver.tap(452, 531); // no ads
        // The call list is never cleared, so it holds every connector call made since start, and
        // the no-ads tap adds only buyNoAds at the end.
        assertEquals(Arrays.asList("hideBannerAds", "loadBannerAds", "buyNoAds"), connector.calls);
        assertSame(driver.screen(), connector.listener);
        assertFalse(flipped(dialog(), "btnoads"));
        // Purchase code 1 is the one this test uses to finish the no-ads purchase.
        connector.listener.OnIabPurchaseFinished(1);
        assertTrue(Stored.hasNoADs());
        assertTrue(flipped(dialog(), "btnoads"));
        driver.tap(452, 531);
        // Once no-ads is owned, another tap makes no new connector call.
        assertEquals(3, connector.calls.size());

        driver.tap(568, 813); // close
        assertFalse(dialog().isVisible());
        driver.tap(528, 368);
        // The first Back only closes the open dialog, and only a Back with no dialog open exits
        // the app.
        driver.press(Input.Keys.BACK);
        assertFalse(dialog().isVisible());
        verify(Gdx.app, never()).exit();
        driver.press(Input.Keys.BACK);
        verify(Gdx.app).exit();
    }

    @Test
    public void menuButtonsReachTheConnector() {
        driver = GameDriver.start(connector);
        connector.calls.clear();
        driver.tap(198, 368);
        driver.tap(308, 368);
        driver.tap(418, 368);
        assertEquals(Arrays.asList("showLeaderBoards", "showAchievements", "sharing Jump Idol"), connector.calls);
        assertTrue(driver.screen() instanceof Menu);

        // With no connector, the same three taps must do nothing and must not leave the menu.
        driver = GameDriver.start(null);
        driver.tap(198, 368);
        driver.tap(308, 368);
        driver.tap(418, 368);
        assertTrue(driver.screen() instanceof Menu);
    }

    @Test
    public void stagesScrollOpenBuyAndClose() {
        driver = GameDriver.start(connector);
        driver.tap(361, 546); // play
        assertTrue(driver.screen() instanceof Stages);
        driver.tap(496, 630); // stage 2, locked
        assertTrue(driver.screen() instanceof Stages);

        driver.drag(360, 1000, 700);
        // A drag from y 1000 to 700 scrolls the list by -300.
        assertEquals(-300f, driver.<Float>field("distance"), 0f);
        // This drag would reach -400, but the scroll is held at -300.
        driver.drag(360, 1000, 600);
        assertEquals(-300f, driver.<Float>field("distance"), 0f);
        driver.drag(360, 600, 1000);
        assertEquals(-300f, driver.<Float>field("distance"), 0f);
        driver.tap(496, 148); // stage 5, scrolled into view
        assertEquals("buyStage 5", connector.calls.get(connector.calls.size() - 1));
        Stages stages = (Stages) driver.screen();
        assertSame(stages, connector.listener);
        assertFalse(flipped(stages, "btstage5"));
        // Buying stage 5 also opens its first level, 37, which is (5 - 1) × 9 + 1 with nine levels
        // to a stage.
        stages.OnIabPurchaseFinished(5);
        assertEquals(0, Stored.getStage(5));
        assertEquals(0, Stored.getLevel(37));
        assertTrue(flipped(stages, "btstage5"));
        driver.tap(496, 148);
        assertTrue(driver.screen() instanceof Heroes);
        assertEquals(5, (int) driver.field("stage"));

        driver.press(Input.Keys.BACK);
        assertTrue(driver.screen() instanceof Stages);
        driver.tap(496, 888); // stage 1
        assertEquals(1, (int) driver.field("stage"));
        // The first close leaves the hero screen for Stages, and a second close goes back to the
        // menu.
        driver.tap(645, 1145); // close
        assertTrue(driver.screen() instanceof Stages);
        driver.tap(645, 1145); // close
        assertTrue(driver.screen() instanceof Menu);
    }

    @Test
    public void lockedAndForSaleStagesNeedStoredOpeningOrAConnector() {
        driver = GameDriver.start(null);
        driver.tap(361, 546);
        driver.drag(360, 1000, 700);
        // A for-sale stage with no connector cannot be bought, so the screen stays.
        driver.tap(496, 148); // stage 5 for sale, no connector
        assertTrue(driver.screen() instanceof Stages);

        Stored.setStage(2, 0);
        // The driver is built with new plus create instead of start so that connector.stage6 can
        // be set before the first tap.
        driver = new GameDriver(connector);
        driver.create();
        connector.stage6 = true;
        driver.tap(361, 546);
        driver.drag(360, 1000, 400);
        // The connector already reports stage 6 as owned, so the tap opens it and no buyStage call
        // is made.
        driver.tap(496, 148); // stage 6: the connector already reports it bought
        assertFalse(connector.calls.contains("buyStage 6"));
        driver.drag(360, 400, 1000);
        driver.tap(496, 628); // stage 2, stored open
        assertTrue(driver.screen() instanceof Heroes);
        assertEquals(2, (int) driver.field("stage"));
    }

    @Test
    public void heroesOpenLevelsForTheStageBuyHeroesAndGoBack() {
        driver = GameDriver.start(connector);
        Stored.setStage(3, 0);
        // The hero screen for stage 3 is set directly, and frame runs it once before any tap.
        driver.game.setScreen(new Heroes(driver.game, 3));
        driver.frame();
        driver.tap(496, 628); // hero 2, locked
        assertTrue(driver.screen() instanceof Heroes);
        driver.drag(360, 1000, 400);
        driver.tap(496, 148); // hero 6 for sale
        assertEquals("buyHero 6", connector.calls.get(connector.calls.size() - 1));
        // Purchase code 6 opens hero 6 here; it stores hero 6 as 0 and flips its button.
        connector.listener.OnIabPurchaseFinished(6);
        assertEquals(0, Stored.getHero(6));
        assertTrue(flipped(driver.screen(), "bthero6"));
        driver.tap(496, 148);
        assertTrue(driver.screen() instanceof Levels);
        assertEquals(3, (int) driver.field("stage"));
        assertEquals(6, (int) driver.field("hero"));

        driver.press(Input.Keys.BACK);
        assertTrue(driver.screen() instanceof Heroes);
        driver.tap(496, 888); // hero 1
        assertEquals(1, (int) driver.field("hero"));
        driver.press(Input.Keys.BACK);
        // Two Backs go from Levels to Heroes and then to Stages.
        driver.press(Input.Keys.BACK);
        assertTrue(driver.screen() instanceof Stages);
    }

    @Test
    public void levelGridShowsStoredStarsAndStartsOpenTilesOnly() {
        driver = GameDriver.start(null);
        Stored.setLevel(1, 2);
        driver.openLevels(1, 3);
        // A stage's grid holds nine tiles; tile 1 shows the two stars stored for it, and tile 2 is
        // locked but still shows its number.
        List<Level> levels = driver.field("levels");
        assertEquals(9, levels.size());
        assertEquals(2, levels.get(0).getValue());
        assertTrue(levels.get(1).isLocked());
        assertEquals(2, levels.get(1).getLevel());

        // Tapping a locked tile keeps the grid open.
        driver.tapTile(2);
        assertTrue(driver.screen() instanceof Levels);
        driver.tap(590, 965); // close
        assertTrue(driver.screen() instanceof Heroes);
        driver.openLevels(1, 3);
        driver.press(Input.Keys.BACK);
        assertTrue(driver.screen() instanceof Heroes);
        driver.openLevels(1, 3);
        driver.tapTile(1);
        // assertSame checks the exact class, so a JumpUp subclass would fail here.
        assertSame(JumpUp.class, driver.screen().getClass());
        assertEquals(3, (int) driver.field("hero"));
        assertEquals(1, (int) driver.field("level"));
    }

    @Test
    public void progressAndSettingsSurviveARestartAndOwnedItemsAreStored() {
        driver = GameDriver.start(null);
        driver.tap(528, 368);
        driver.tap(452, 731); // sound off
        Stored.setLevel(2, 0);
        Stored.setScore(1, 77);
        // Only what Stored had saved carries across this restart into the new driver.
        GameDriver.restartBackend();

        connector.noAds = true;
        connector.stage6 = true;
        connector.hero5 = true;
        driver = new GameDriver(connector);
        driver.create();
        assertFalse(Stored.hasSound());
        // Music was never switched off, so it reads its default of on.
        assertTrue(Stored.hasMusic());
        assertEquals(0, Stored.getLevel(2));
        assertEquals(77, Stored.getScore(1));
        assertTrue(Stored.hasNoADs());
        assertFalse(Stored.hasExtraLife());
        assertEquals(0, Stored.getStage(6));
        // Owning stage 6 through the connector also opens level 46, its first level: 5 × 9 + 1.
        assertEquals(0, Stored.getLevel(46));
        assertEquals(-2, Stored.getStage(5));
        assertEquals(0, Stored.getHero(5));
        assertEquals(-2, Stored.getHero(6));
        // No loadBannerAds call is made because the connector reports no-ads as owned.
        assertFalse(connector.calls.contains("loadBannerAds"));
    }
}
