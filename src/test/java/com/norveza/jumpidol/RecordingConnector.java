/*
 * Implements Connector by adding one string per call to calls: the method name, then its
 * arguments, separated by spaces, so tests can check the exact text with contains. Queries answer
 * from the public flags, isSignedIn gives false every time, and each buy method also keeps its
 * IABListener so a test can finish a purchase by calling it.
 */
package com.norveza.jumpidol;

import java.util.ArrayList;
import java.util.List;

/** A test's own Connector: it records each call, and reports the ownership flags a test sets. */
public class RecordingConnector implements Connector {
    /**
     * Keeps call order and repeats.
     */
    public final List<String> calls = new ArrayList<String>();
    /**
     * Only the latest buy's listener is kept.
     */
    public IABListener listener;
    public boolean noAds, extraLife, stage5, stage6, hero5, hero6;

    public void rating() { calls.add("rating"); }
    public void sharing(String msg) { calls.add("sharing " + msg); }
    public void postScore(String msg) { calls.add("postScore " + msg); }
    public void loadBannerAds() { calls.add("loadBannerAds"); }
    public void showBannerAds() { calls.add("showBannerAds"); }
    public void hideBannerAds() { calls.add("hideBannerAds"); }
    public void showOrLoadInterstitialAds() { calls.add("showOrLoadInterstitialAds"); }
    public void signIn() { calls.add("signIn"); }
    public boolean isSignedIn() { return false; }
    public void submitScore(int score, int next) { calls.add("submitScore " + score + " " + next); }
    public void unlockAchievement(int hero) { calls.add("unlockAchievement " + hero); }
    public void showLeaderBoards() { calls.add("showLeaderBoards"); }
    public void showAchievements() { calls.add("showAchievements"); }
    public boolean noADS() { return noAds; }
    public boolean hasExtraLife() { return extraLife; }
    /**
     * Only stages 5 and 6 have flags; any other number gives false, so isUnlockedStage(4) is
     * false.
     */
    public boolean isUnlockedStage(int stage) { return stage == 5 ? stage5 : stage == 6 && stage6; }
    /**
     * As for stages: heroes 5 and 6 read their flags, and any other hero gives false.
     */
    public boolean isUnlockedHero(int hero) { return hero == 5 ? hero5 : hero == 6 && hero6; }
    public void buyNoAds(IABListener l) { calls.add("buyNoAds"); listener = l; }
    public void buyExtraLife(IABListener l) { calls.add("buyExtraLife"); listener = l; }
    public void buyStage(int stage, IABListener l) { calls.add("buyStage " + stage); listener = l; }
    public void buyHero(int hero, IABListener l) { calls.add("buyHero " + hero); listener = l; }
}
