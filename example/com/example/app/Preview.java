/*
 * Empty methods whose @OnEvent options the processors turn into a generated accessor, which
 * ProcessorsTest reads to check each option. The class marker also makes this compilation write
 * version-free RenderScript aliases.
 */
package com.example.app;

import android.support.annotation.MainThread;

import ly.img.sdk.android.annotations.OnEvent;
import ly.img.sdk.android.annotations.RENDERSCRIPT_VERSION_MASTER;

import static com.example.app.AppEvents.EditorShowState_IMAGE_RECT;
import static com.example.app.AppEvents.EditorShowState_TRANSFORMATION;

/**
 * Listens to the editor's events: OnEventsProcessor writes {@code $Preview_EventAccessor} for it.
 */
@RENDERSCRIPT_VERSION_MASTER
public class Preview {

    @OnEvent(AppEvents.EditorShowState_IMAGE_RECT)
    void onImageRect(EditorShowState state) {
    }

    /**
     * Named by the statically imported constants, which the tree scanner reads as bare
     * identifiers.
     */
    @OnEvent(value = {EditorShowState_IMAGE_RECT, EditorShowState_TRANSFORMATION}, triggerDelay = 100)
    void onChanged() {
    }

    @OnEvent(value = EditorShowState_TRANSFORMATION, doInitCall = false)
    void onTransformation(EditorShowState state) {
    }

    @MainThread
    @OnEvent(value = EditorShowState_IMAGE_RECT, ignoreReverts = true)
    void onImageRectOnMainThread() {
    }
}
