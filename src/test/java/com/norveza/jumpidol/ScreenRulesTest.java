/*
 * Checks three rules the screens rely on: how Stored turns one-based numbers into preference keys
 * and fills defaults, where a Button's bounds stop, and how screen-pixel touches reach world
 * coordinates once the letterbox gutters are removed.
 */
package com.norveza.jumpidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norveza.jumpidol.model.Stored;
import com.norveza.jumpidol.screen.Menu;
import com.norveza.jumpidol.screen.Stages;
import com.norveza.jumpidol.view.Button;

import org.junit.Test;

/** The rules the screens rest on: stored keys, button edges and the touch-to-world mapping. */
public class ScreenRulesTest {
    @Test
    public void storedNumbersAreOneBasedAndDefaultsOnlyFillMissingKeys() {
        GameDriver.start(null);
        // Level 37 is stored under levels_36 because numbers are one-based and keys are
        // zero-based.
        Stored.setLevel(37, 2);
        Stored.setStage(5, 0);
        Stored.setHero(6, 0);
        Stored.setScore(54, 9);
        assertEquals(2, Stored.pref.getInteger("levels_36"));
        assertEquals(0, Stored.pref.getInteger("stages_4"));
        assertEquals(0, Stored.pref.getInteger("heroes_5"));
        assertEquals(9, Stored.pref.getInteger("scores_53"));
        assertEquals(54, Stored.pref.getInteger("levels_size"));
        // Entries never written read as their defaults: -1 for stage 2 and -2 for hero 5.
        assertEquals(-1, Stored.getStage(2));
        assertEquals(-2, Stored.getHero(5));

        Stored.setMusic(false);
        Stored.setNoAds(true);
        // initialize runs after the writes and leaves music off, no-ads on and level 37 at 2,
        // which shows it only fills keys that are missing.
        Stored.initialize(new RecordingConnector());
        assertFalse(Stored.hasMusic());
        assertTrue(Stored.hasNoADs());
        assertEquals(2, Stored.getLevel(37));
        assertEquals(0, Stored.getStage(5));
    }

    @Test
    public void buttonEdgesAreOutside() {
        // The bounds span 10 to 40 across and 20 to 60 up, and each false case sits exactly on one
        // edge.
        Button button = new Button(10, 20, 30, 40, null, null);
        assertTrue(button.contain(11, 21));
        assertTrue(button.contain(39.9f, 59.9f));
        assertFalse(button.contain(10, 30));
        assertFalse(button.contain(40, 30));
        assertFalse(button.contain(20, 20));
        assertFalse(button.contain(20, 60));
    }

    @Test
    public void touchesMapToTheWorldPastTheLetterboxGutters() {
        GameDriver driver = GameDriver.start(null);
        driver.resize(1080, 1280); // 180-pixel gutters left and right
        // At scale 1, x 361 lands at world 181 once the left gutter is taken off, so play is
        // missed; 541 lands at 361.
        driver.touchScreen(361, 1280 - 546);
        assertTrue(driver.screen() instanceof Menu);
        driver.touchScreen(180 + 361, 1280 - 546);
        assertTrue(driver.screen() instanceof Stages);

        driver = GameDriver.start(null);
        driver.resize(360, 1280); // half scale, 320-pixel gutters above and below
        // At half scale, x 180 maps to world 360, and the 273 pixels above the lower gutter map to
        // world 546, the play button.
        driver.touchScreen(180, 1280 - 320 - 273);
        assertTrue(driver.screen() instanceof Stages);
    }
}
