package com.belrazo.binder.ui.annotation.model;

/**
 * The tool the user annotates a page with.
 */
public enum AnnotationTool {
    None, LaserPointer, Text, Signature, AudioBubble, Image
}
