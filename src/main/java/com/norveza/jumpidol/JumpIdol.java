package com.norveza.jumpidol;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.norveza.jumpidol.model.Asset;
import com.norveza.jumpidol.model.Stored;
import com.norveza.jumpidol.screen.Splash;

/**
 * The game: shares the batch and the connector (null on the desktop) with every screen, and
 * starts on the loading screen.
 */
public class JumpIdol extends Game {

    /**
     * Set in create, not the constructor, because a SpriteBatch needs the GL context that libGDX
     * only has by create.
     */
    public SpriteBatch batch;
    /**
     * May be null, as on the desktop; screens reach it through this field.
     */
    public Connector connector;

    public JumpIdol(Connector connector) {
        this.connector = connector;
    }

    @Override
    public void create() {
        Asset.initialize();
        Stored.initialize(connector);
        batch = new SpriteBatch();
        // Every screen handles Back itself, so Android must not close the activity on it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        setScreen(new Splash(this));
    }

    @Override
    public void dispose() {
        // super.dispose hides the current screen first, so the screen is done with the batch
        // before the batch is freed.
        super.dispose();
        batch.dispose();
        Asset.dispose();
    }
}
