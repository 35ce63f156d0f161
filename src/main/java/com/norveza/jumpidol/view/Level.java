/*
 * Represents one level tile on the selection screen. It reads the stored result for its level
 * number, treats a negative result as locked, and chooses board and platform images from the theme
 * atlas paired to its stage. render draws the tile with a star strip and the number or a question
 * mark, and contain hit-tests touches. playLevel opens the game screen for the passed stage when
 * the tile is unlocked.
 */
package com.norveza.jumpidol.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.norveza.jumpidol.Config;
import com.norveza.jumpidol.JumpIdol;
import com.norveza.jumpidol.controller.JumpDown;
import com.norveza.jumpidol.controller.JumpDownLow;
import com.norveza.jumpidol.controller.JumpHigh;
import com.norveza.jumpidol.controller.JumpLow;
import com.norveza.jumpidol.controller.JumpUp;
import com.norveza.jumpidol.controller.JumpUpHigh;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.model.Stored;

public class Level {
	private Vector2 position;
	private Vector2 size;
	private int stage;
	private int level;
	private TextureAtlas ui;
	private TextureAtlas theme12;
	private TextureAtlas theme34;
	private TextureAtlas theme56;
	private BitmapFont font;
	private int value;
	private boolean locked;
	private TextureRegion stars;
	private TextureRegion board;
	private TextureRegion platform;

	public Level(float x, float y, float w, float h, int stage, int level) {
		position = new Vector2(x, y);
		size = new Vector2(w, h);
		this.stage = stage;
		this.level = level;
		ui = Asset.manager.get(Config.UI, TextureAtlas.class);
		theme12 = Asset.manager.get(Config.THEME12, TextureAtlas.class);
		theme34 = Asset.manager.get(Config.THEME34, TextureAtlas.class);
		theme56 = Asset.manager.get(Config.THEME56, TextureAtlas.class);
		font = Asset.manager.get(Config.FONT, BitmapFont.class);
		font.setColor(Color.valueOf(Config.TEXT));
		// The stored value doubles as lock flag and star count: below zero is locked, zero shows
		// region star0, and a positive value n selects region star n.
		value = Stored.getLevel(level);
		locked = value < 0;
		// Stages pair up per atlas as 1–2, 3–4 and 5–6, and the stage number also suffixes the
		// region names, so stage 3 loads end3 and platform3 from theme34.
		switch (stage) {
		case 1:
		case 2:
			board = theme12.findRegion("end" + String.valueOf(stage));
			platform = theme12.findRegion("platform" + String.valueOf(stage));
			break;
		case 3:
		case 4:
			board = theme34.findRegion("end" + String.valueOf(stage));
			platform = theme34.findRegion("platform" + String.valueOf(stage));
			break;
		case 5:
		case 6:
			board = theme56.findRegion("end" + String.valueOf(stage));
			platform = theme56.findRegion("platform" + String.valueOf(stage));
			break;
		}
		if (value <= 0) {
			stars = ui.findRegion("star0");
		} else {
			stars = ui.findRegion("star" + String.valueOf(value));
		}
	}

	public void render(SpriteBatch sb) {
		sb.draw(board, position.x, 40 + position.y, 100, 100);
		sb.draw(platform, 5 + position.x, position.y, 90, 45);
		sb.draw(stars, position.x, 120 + position.y, 100, 50);
		// The scale is set on every draw because the shared font is also rescaled elsewhere, for
		// example to 1.9 on the completion panel.
		font.getData().setScale(1.3f);
		if (locked) {
			font.draw(sb, "?", position.x + 35, position.y + 105);
		} else if (level > 0 && level < 10) {
			font.draw(sb, String.valueOf(level), position.x + 35,
					position.y + 105);
		} else if (level > 9 && level < 20) {
			font.draw(sb, String.valueOf(level), position.x + 30,
					position.y + 105);
		} else {
			font.draw(sb, String.valueOf(level), position.x + 25,
					position.y + 105);
		}
	}

	public boolean contain(float x, float y) {
		return x > position.x && x < position.x + size.x && y > position.y
				&& y < position.y + size.y;
	}

	/**
	 * The screen class is chosen by the stage argument, not the stage field, while the level
	 * number comes from this tile. A locked tile does nothing.
	 */
	public void playLevel(JumpIdol game, int stage, int hero) {
		if (!locked) {
			switch (stage) {
			case 1:
				game.setScreen(new JumpUp(game, stage, hero, level));
				break;
			case 2:
				game.setScreen(new JumpDown(game, stage, hero, level));
				break;
			case 3:
				game.setScreen(new JumpHigh(game, stage, hero, level));
				break;
			case 4:
				game.setScreen(new JumpLow(game, stage, hero, level));
				break;
			case 5:
				game.setScreen(new JumpUpHigh(game, stage, hero, level));
				break;
			case 6:
				game.setScreen(new JumpDownLow(game, stage, hero, level));
				break;
			}
		}
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}
}
