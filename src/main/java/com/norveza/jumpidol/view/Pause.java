/*
 * Shows the pause panel with close, reset and menu buttons at fixed screen coordinates, and maps a
 * touch to an action code for the caller.
 */
package com.norveza.jumpidol.view;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.model.Asset;

public class Pause {
	private TextureAtlas frames;
	private TextureAtlas ui;
	private TextureRegion frame;
	private TextureRegion paused;
	private TextureRegion close;
	private TextureRegion reset;
	private TextureRegion menu;
	private Button btclose;
	private Button btreset;
	private Button btmenu;

	public Pause() {
		frames = Asset.manager.get(Config.FRAMES, TextureAtlas.class);
		ui = Asset.manager.get(Config.UI, TextureAtlas.class);
		frame = frames.findRegion("frame");
		paused = ui.findRegion("paused");
		close = ui.findRegion("btclose");
		reset = ui.findRegion("btreset");
		menu = ui.findRegion("btmenu");
		btclose = new Button(485, 715, 96, 96, close, close);
		btreset = new Button(225, 440, 96, 96, reset, reset);
		btmenu = new Button(415, 440, 96, 96, menu, menu);
	}

	/**
	 * Returns 0 for close, 1 for reset, 2 for menu, and -1 for a touch outside all three, so the
	 * caller can ignore stray taps.
	 */
	public int handler(float x, float y) {
		return btclose.contain(x, y) ? 0 : (btreset.contain(x, y) ? 1
				: (btmenu.contain(x, y) ? 2 : -1));
	}

	public void render(SpriteBatch sb) {
		// The tint is reset to opaque white first, so a colour left on the batch by earlier
		// drawing does not tint the panel.
		sb.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		sb.draw(frame, 120, 460, 480, 360);
		sb.draw(paused, 240, 580, 250, 150);
		btclose.render(sb);
		btreset.render(sb);
		btmenu.render(sb);
	}
}
