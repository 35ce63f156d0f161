/*
 * Builds the end-of-level panel. It picks a completed or failed banner by the win flag and plays
 * the matching sound once, at construction. On a win it also asks the connector for an
 * interstitial ad unless ads were removed. The caller forwards touches to handler and acts on the
 * returned code, and render draws the panel each frame with the shared font.
 */
package com.norveza.jumpidol.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.JumpIdol;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.model.Audio;
import com.norveza.jumpidol.model.Stored;

public class Complete {
	private boolean win;
	private int score;
	private JumpIdol game;

	private TextureAtlas ui;
	private TextureAtlas frames;
	private BitmapFont font;
	private TextureRegion frame;
	private TextureRegion text;
	private TextureRegion pad;
	private TextureRegion close;
	private TextureRegion next;
	private TextureRegion replay;
	private TextureRegion menu;
	private Button btclose;
	private Button btreplay;
	private Button btnext;
	private Button btmenu;

	public Complete(boolean win, int score, JumpIdol game) {
		this.win = win;
		this.score = score;
		this.game = game;
		ui = Asset.manager.get(Config.UI, TextureAtlas.class);
		frames = Asset.manager.get(Config.FRAMES, TextureAtlas.class);
		font = Asset.manager.get(Config.FONT, BitmapFont.class);
		// The font comes from the shared asset manager, so this colour and the scale set in render
		// also apply to other views that draw with it.
		font.setColor(Color.valueOf(Config.TEXT));
		frame = frames.findRegion("frame");
		if (win) {
			text = ui.findRegion("completed");
		} else {
			text = ui.findRegion("failed");
		}
		pad = frames.findRegion("pad");
		close = ui.findRegion("btclose");
		next = ui.findRegion("btnext");
		replay = ui.findRegion("btreset");
		menu = ui.findRegion("btmenu");
		btclose = new Button(525, 740, 96, 96, close, close);
		btreplay = new Button(190, 400, 96, 96, replay, replay);
		btnext = new Button(320, 390, 96, 96, next, next);
		btmenu = new Button(450, 400, 96, 96, menu, menu);
		if (win) {
			Audio.playSound(Config.COMPLETE, 1.0f);
			if (game.connector != null && !Stored.hasNoADs()) {
				game.connector.showOrLoadInterstitialAds();
			}
		} else {
			Audio.playSound(Config.GAMEOVER, 1.0f);
		}
	}

	/**
	 * Checks run in the order close, replay, next, menu and return 0 to 3, or -1 for a miss. Next
	 * only counts after a win; otherwise a tap on it falls through to the menu test and yields -1.
	 */
	public int handler(float x, float y) {
		return btclose.contain(x, y) ? 0
				: (btreplay.contain(x, y) ? 1
						: (btnext.contain(x, y) && win) ? 2
								: (btmenu.contain(x, y) ? 3 : -1));
	}

	public void render(SpriteBatch sb) {
		sb.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		sb.draw(frame, 90, 420, 560, 440);
		sb.draw(text, 180, 680, 400, 120);
		sb.draw(pad, 175, 540, 400, 110);
		font.getData().setScale(1.9f);
		// The score's x shifts left as digits grow to keep it near the pad centre: 7 draws at 350,
		// 42 at 335, and 100 or more, or any negative, at 320.
		if (score >= 0 && score < 10) {
			font.draw(sb, String.valueOf(score), 350, 615);
		} else if (score >= 10 && score < 100) {
			font.draw(sb, String.valueOf(score), 335, 615);
		} else {
			font.draw(sb, String.valueOf(score), 320, 615);
		}
		btclose.render(sb);
		btreplay.render(sb);
		btnext.render(sb);
		btmenu.render(sb);
	}
}
