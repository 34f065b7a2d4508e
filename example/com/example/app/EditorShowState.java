package com.example.app;

/**
 * A state that @OnEvent methods take: the accessor hands it in through {@code getEditorShowState()}.
 */
public class EditorShowState {
}
