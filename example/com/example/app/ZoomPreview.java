package com.example.app;

import ly.img.sdk.android.annotations.OnEvent;

/**
 * Its accessor extends the one of Preview.
 */
public class ZoomPreview extends Preview {

    /**
     * A second annotated class, so the module's map holds two entries.
     */
    @OnEvent(AppEvents.TransformSettings_ASPECT)
    void onAspect() {
    }
}
