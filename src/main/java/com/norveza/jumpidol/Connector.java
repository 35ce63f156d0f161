/*
 * Lists what the game core asks of its platform: sharing, ads, sign-in, leaderboards,
 * achievements, purchases and ownership checks; AndroidLauncher implements it and hands itself to
 * JumpIdol.
 */
package com.norveza.jumpidol;

public interface Connector {
    void rating();
    void sharing(String msg);
    void postScore(String msg);
    void loadBannerAds();
    void showBannerAds();
    void hideBannerAds();
    void showOrLoadInterstitialAds();
    void signIn();
    boolean isSignedIn();
    /**
     * stage, from 1 to 6, picks the leaderboard.
     */
    void submitScore(int score, int stage);
    void unlockAchievement(int hero);
    void showLeaderBoards();
    void showAchievements();
    boolean noADS();
    boolean hasExtraLife();
    /**
     * In AndroidLauncher any stage other than 5 reads the stage-6 flag.
     */
    boolean isUnlockedStage(int stage);
    boolean isUnlockedHero(int hero);
    void buyNoAds(IABListener listener);
    void buyExtraLife(IABListener listener);
    void buyStage(int stage, IABListener listener);
    void buyHero(int hero, IABListener listener);
}
