/*
 * Draws a rectangular textured button and tests whether a point falls inside it. The flipped flag
 * picks which of two regions render draws, so one button can show two states such as on and off.
 * The visible flag hides it entirely, and position and size feed both drawing and hit testing.
 */
package com.norveza.jumpidol.view;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class Button {
	private Vector2 position;
	private Vector2 size;
	private TextureRegion front;
	private TextureRegion back;
	private boolean visible;
	private boolean flipped;

	public Button(float x, float y, float w, float h, TextureRegion front,
			TextureRegion back) {
		position = new Vector2(x, y);
		size = new Vector2(w, h);
		this.front = front;
		this.back = back;
		visible = true;
		flipped = false;
	}

	public void update(float dt) {

	}

	public void render(SpriteBatch sb) {
		if (visible) {
			if (!flipped) {
				sb.draw(front, position.x, position.y, size.x, size.y);
			} else {
				sb.draw(back, position.x, position.y, size.x, size.y);
			}
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	/**
	 * Edges are exclusive: a button at x 525 with width 96 accepts x from just above 525 to just
	 * below 621, and the same holds vertically.
	 */
	public boolean contain(float x, float y) {
		return x > position.x && x < position.x + size.x && y > position.y
				&& y < position.y + size.y;
	}

	public Vector2 getPosition() {
		return position;
	}

	public void setPosition(Vector2 position) {
		this.position = position;
	}

}
