package com.example.app.rs;

import android.support.v8.renderscript.RenderScript;

/**
 * The binding that the RenderScript compiler writes for blur.rs at version 1.0.0, its body left out.
 */
public class ScriptC_blur_v1_0_0 {
    /**
     * The alias ScriptC_blur passes its argument here through super(rs).
     */
    public ScriptC_blur_v1_0_0(RenderScript rs) {
    }
}
