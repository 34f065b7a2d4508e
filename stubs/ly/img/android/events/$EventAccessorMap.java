package ly.img.android.events;

import java.util.HashMap;

/**
 * Stand-in for the SDK's own accessor map, whose classAccessorsMap the modules' maps share.
 */
public final class $EventAccessorMap {
    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = new HashMap<>();
}
