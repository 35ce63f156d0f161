/*
 * Shows the extra-life offer with a buy button and a close button. The buy button's flipped state
 * mirrors the stored extra-life flag and shows the on image once the life is owned. The purchase
 * completes through the listener, so turnOff is the call that brings the button back in line with
 * storage.
 */
package com.norveza.jumpidol.view;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.Connector;
import com.norveza.jumpidol.IABListener;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.model.Stored;

public class Purchase {
	private Connector connector;
	private IABListener listener;

	private TextureAtlas ui;
	private TextureAtlas frames;
	private TextureRegion frame;
	private TextureRegion close;
	private TextureRegion extralife;
	private TextureRegion buy;
	private TextureRegion on;
	private Button btbuy;
	private Button btclose;

	public Purchase(Connector connector, IABListener listener) {
		this.connector = connector;
		this.listener = listener;
		ui = Asset.manager.get(Config.UI, TextureAtlas.class);
		frames = Asset.manager.get(Config.FRAMES, TextureAtlas.class);
		frame = frames.findRegion("frame");
		close = ui.findRegion("btclose");
		extralife = ui.findRegion("extralife");
		buy = ui.findRegion("btbuy");
		on = ui.findRegion("bton");
		btbuy = new Button(264, 480, 192, 96, buy, on);
		btclose = new Button(485, 715, 96, 96, close, close);
		btbuy.setFlipped(Stored.hasExtraLife());
	}

	public int handler(float x, float y) {
		int ret;
		if (btclose.contain(x, y)) {
			ret = 0;
		} else if (btbuy.contain(x, y)) {
			if(connector!=null&&!Stored.hasExtraLife()){
				connector.buyExtraLife(listener);
			}
			ret = 1;
		} else {
			ret = -1;
		}
		return ret;
	}

	public void render(SpriteBatch sb) {
		sb.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		sb.draw(frame, 120, 460, 480, 360);
		sb.draw(extralife, 160, 585, 400, 160);
		btclose.render(sb);
		btbuy.render(sb);
	}
	/**
	 * Rereads storage instead of toggling, so repeated calls leave the button matching the stored
	 * state.
	 */
	public void turnOff(){
		btbuy.setFlipped(Stored.hasExtraLife());
	}
}
