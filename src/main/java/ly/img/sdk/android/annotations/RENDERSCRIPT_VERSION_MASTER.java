package ly.img.sdk.android.annotations;

/**
 * A compilation that uses it runs RenderScriptMasterProcessor, which writes a version-free alias
 * {@code ScriptC_<name>} for every {@code ScriptC_<name>_vX_Y_Z} class.
 */
public @interface RENDERSCRIPT_VERSION_MASTER {
}
