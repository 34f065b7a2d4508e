package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript context of the Android support library, which no registry serves here.
 */
public class RenderScript {
}
