package app.annotation.svg;

/**
 * The colour new annotation elements take; the home screen sets the org's branding colour.
 */
public class AnnotationElement {
    public static int defaultColor;
}
