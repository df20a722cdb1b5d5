/*
 * Holds the editor's colour effects as static methods that each set a ColorMatrixColorFilter on an
 * ImageView, replacing any filter set before; effect 0 removes the filter instead. Small builders
 * make the common matrix kinds: saturation, a per-channel scale that keeps alpha, a turn about a
 * colour axis, and one gain plus offset for all three colours. No state is kept, so calls may come
 * in any order and only the last one shows.
 */
package com.di.tajmahalphotoframe.activities;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's colour effects. Effect 0 is the original photo; each other one sets its own
 * ColorMatrix colour filter on the image view.
 */
public class EffectFilters {

    /**
     * Each call makes a new filter, so the one it replaces is dropped, not combined with it.
     */
    private static void apply(ImageView imageView, ColorMatrix matrix) {
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Saturation 0 leaves only luminance (grey), 1 is the identity, and values above 1 push
     * colours apart.
     */
    private static ColorMatrix saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }

    /**
     * The fourth factor of 1 keeps alpha unchanged; only red, green and blue are multiplied.
     */
    private static ColorMatrix scale(float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(red, green, blue, 1);
        return matrix;
    }

    /** Turns the colours about the red (0), green (1) or blue (2) axis. */
    private static ColorMatrix rotate(int axis, float degrees) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setRotate(axis, degrees);
        return matrix;
    }

    /** Multiplies red, green and blue by the same factor, then adds the offset. */
    private static ColorMatrix contrast(float factor, float offset) {
        // Rows are red, green, blue and alpha, five entries each: the gain sits on the diagonal,
        // the offset in the fifth column, and the alpha row passes alpha through. With factor -1
        // and offset 255, a red of 200 becomes -200 + 255 = 55.
        return new ColorMatrix(new float[]{factor, 0, 0, 0, offset, 0, factor, 0, 0, offset,
                0, 0, factor, 0, offset, 0, 0, 0, 1, 0});
    }

    public static void applyEffect0(ImageView imageView) {
        // Clearing instead of setting an identity matrix leaves getColorFilter() returning null.
        imageView.clearColorFilter();
    }

    // Grey
    public static void applyEffect1(ImageView imageView) {
        apply(imageView, saturation(0));
    }

    // Sepia
    public static void applyEffect2(ImageView imageView) {
        apply(imageView, new ColorMatrix(new float[]{0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0}));
    }

    // Invert
    public static void applyEffect3(ImageView imageView) {
        apply(imageView, contrast(-1, 255));
    }

    // Warm
    public static void applyEffect4(ImageView imageView) {
        apply(imageView, scale(1.2f, 1, 0.8f));
    }

    // Cool
    public static void applyEffect5(ImageView imageView) {
        apply(imageView, scale(0.8f, 1, 1.2f));
    }

    // Vivid
    public static void applyEffect6(ImageView imageView) {
        apply(imageView, saturation(2));
    }

    // Faded
    public static void applyEffect7(ImageView imageView) {
        apply(imageView, saturation(0.4f));
    }

    public static void applyEffect8(ImageView imageView) {
        apply(imageView, rotate(0, 90));
    }

    public static void applyEffect9(ImageView imageView) {
        apply(imageView, rotate(1, 90));
    }

    public static void applyEffect10(ImageView imageView) {
        apply(imageView, rotate(2, 90));
    }

    public static void applyEffect11(ImageView imageView) {
        apply(imageView, rotate(2, 180));
    }

    // High contrast
    public static void applyEffect12(ImageView imageView) {
        // A channel of 100 becomes 1.5 × 100 − 64 = 86 and one of 200 becomes 236, so dark values
        // fall and light ones rise.
        apply(imageView, contrast(1.5f, -64));
    }

    // Bright
    public static void applyEffect13(ImageView imageView) {
        apply(imageView, contrast(1, 60));
    }

    // Red tint
    public static void applyEffect14(ImageView imageView) {
        apply(imageView, scale(1, 0.5f, 0.5f));
    }

    // Green tint
    public static void applyEffect15(ImageView imageView) {
        apply(imageView, scale(0.5f, 1, 0.5f));
    }

    // Blue tint
    public static void applyEffect16(ImageView imageView) {
        apply(imageView, scale(0.5f, 0.5f, 1));
    }

    // Dark
    public static void applyEffect17(ImageView imageView) {
        apply(imageView, scale(0.6f, 0.6f, 0.6f));
    }

    // Red and blue swapped
    public static void applyEffect18(ImageView imageView) {
        apply(imageView, new ColorMatrix(new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0,
                1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
    }
}
