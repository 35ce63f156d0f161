package com.norveza.jumpidol;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The renderer's stand-in under Robolectric: there is no EGL to ask for OpenGL ES 2, so the
 * check answers yes and the activity can start (its GL surface never draws here).
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    /**
     * Name and parameters must match AndroidGraphics.checkGL20, or Robolectric never calls this.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
