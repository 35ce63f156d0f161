/*
 * Runs the settings panel with sound, music and remove-ads toggles. Each button's flipped state
 * mirrors a stored flag and is restored from storage on construction. handler flips sound and
 * music at once and writes them back, while the remove-ads purchase goes through the connector and
 * listener, after which turnOff resyncs that button. The panel draws only while visible, which
 * starts false and is cleared by close.
 */
package com.norveza.jumpidol.view;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.Connector;
import com.norveza.jumpidol.IABListener;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.model.Audio;
import com.norveza.jumpidol.model.Stored;

public class Setting {
	private Connector connector;
	private IABListener listener;
	private TextureAtlas ui;
	private TextureAtlas frames;
	private TextureRegion frame;
	private TextureRegion sound;
	private TextureRegion music;
	private TextureRegion noads;
	private TextureRegion close;
	private TextureRegion on;
	private TextureRegion off;
	private TextureRegion buy;
	private Button btclose;
	private Button btsound;
	private Button btmusic;
	private Button btnoads;
	private boolean visible;

	public Setting(Connector connector,IABListener listener) {
		this.connector = connector;
		this.listener=listener;
		ui = Asset.manager.get(Config.UI, TextureAtlas.class);
		frames = Asset.manager.get(Config.FRAMES, TextureAtlas.class);
		frame = frames.findRegion("frame");
		sound = ui.findRegion("sound");
		music = ui.findRegion("music");
		noads = ui.findRegion("noads");
		close = ui.findRegion("btclose");
		on = ui.findRegion("bton");
		off = ui.findRegion("btoff");
		buy = ui.findRegion("btbuy");

		btclose = new Button(520, 765, 96, 96, close, close);
		// For sound and music the front image is on, so flipped means off. For remove-ads the
		// front is buy, and flipped means already owned.
		btsound = new Button(360, 685, 184, 92, on, off);
		btmusic = new Button(360, 585, 184, 92, on, off);
		btnoads = new Button(360, 485, 184, 92, buy, on);

		btsound.setFlipped(!Stored.hasSound());
		btmusic.setFlipped(!Stored.hasMusic());
		btnoads.setFlipped(Stored.hasNoADs());

		visible = false;
	}

	/**
	 * Visibility is not checked here. Each tap acts on at most one button, tested in the order
	 * close, sound, music, remove ads.
	 */
	public void handler(float x, float y) {
		if (btclose.contain(x, y)) {
			visible = false;
		} else if (btsound.contain(x, y)) {
			// The button flips first and storage gets the inverse of the new flip, so a sound
			// button that was on becomes flipped and stores false.
			btsound.setFlipped(!btsound.isFlipped());
			Stored.setSound(!btsound.isFlipped());
		} else if (btmusic.contain(x, y)) {
			btmusic.setFlipped(!btmusic.isFlipped());
			Stored.setMusic(!btmusic.isFlipped());
			// Music starts at half volume when enabled and stops otherwise, following the value
			// just stored.
			if (!Stored.hasMusic()) {
				Audio.playMusic(false, 0.0f);
			} else {
				Audio.playMusic(true, 0.5f);
			}
		} else if (btnoads.contain(x, y)) {
			if(!Stored.hasNoADs()&&connector!=null){
				connector.buyNoAds(listener);
			}
		}

	}

	public void update(float dt) {

	}

	public void render(SpriteBatch sb) {
		if (visible) {
			sb.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			sb.draw(frame, 90, 420, 560, 460);
			sb.draw(sound, 170, 680, 180, 110);
			sb.draw(music, 170, 580, 180, 110);
			sb.draw(noads, 170, 480, 180, 110);
			btclose.render(sb);
			btsound.render(sb);
			btmusic.render(sb);
			btnoads.render(sb);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void turnOff(){
		btnoads.setFlipped(Stored.hasNoADs());
	}
}
