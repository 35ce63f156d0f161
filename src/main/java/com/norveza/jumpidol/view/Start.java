/*
 * Draws the pre-play hint panel: a frame, a hand icon, and either the jump-up or jump-down
 * caption, chosen by the constructor flag.
 */
package com.norveza.jumpidol.view;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.model.Asset;

public class Start {
	private TextureAtlas ui;
	private TextureAtlas frames;
	private TextureRegion frame;
	private TextureRegion hand;
	private TextureRegion jumpdown;
	private TextureRegion jumpup;
	private boolean up;

	public Start(boolean up) {
		ui = Asset.manager.get(Config.UI, TextureAtlas.class);
		frames = Asset.manager.get(Config.FRAMES, TextureAtlas.class);
		frame = frames.findRegion("frame");
		hand = ui.findRegion("hand");
		jumpdown = ui.findRegion("jumpdown");
		jumpup = ui.findRegion("jumpup");
		this.up = up;
	}

	/**
	 * Returns true for every point and ignores the coordinates.
	 */
	public boolean handler(float x, float y) {

		return true;
	}

	public void render(SpriteBatch sb) {
		// The frame is drawn before the tint reset, so it takes whatever colour the batch carries;
		// the hand and caption always draw opaque white.
		sb.draw(frame, 100, 460, 520, 360);
		sb.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		sb.draw(hand, 310, 500, 128, 128);
		if (up) {
			sb.draw(jumpup, 215, 640, 300, 100);
		} else {
			sb.draw(jumpdown, 164, 640, 400, 100);
		}
	}
}
