package app.annotation.svg;

/**
 * The colour an svg annotation's style starts from; the home screen sets the org's branding colour.
 */
public class SvgStyle {
    public static int defaultColor;
}
