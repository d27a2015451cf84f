package com.renderedideas.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture loaded from the game's resources, with the drawing and pixel helpers the screens
 * use.
 */
public final class GameImage {

    public Image image;

    /**
     * Loads a PNG resource. A missing leading '/' or ".png" is added, so "help" loads "/help.png".
     */
    public GameImage(String path) {
        // Resource paths are taken from the JAR root, so "help" and "/help" both load "/help.png".
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith(".png")) {
            path = path + ".png";
        }
        try {
            image = Image.createImage(path);
        } catch (java.io.IOException e) {
            // A missing picture is an unchecked error naming the path, so callers need no try
            // block.
            throw new RuntimeException("GameImage:" + path + ":" + e);
        }
    }

    private GameImage(Image image) {
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public static void draw(Graphics g, GameImage img, int x, int y) {
        g.drawImage(img.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The colour stays set on g after this call.
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int r, int gr, int b) {
        g.setColor(r, gr, b);
        g.fillRect(x, y, w, h);
    }

    /**
     * Darkens the road by up to a half where the shadow picture is opaque.
     */
    public static GameImage blendShadow(GameImage road, GameImage shadow) {
        int[] pixels = getPixels(road);
        int[] shade = scaledPixels(shadow, road.getWidth(), road.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Shadow alpha 0 keeps the colour (keep 255); alpha 255 gives keep 128, about half.
            int keep = 255 - (shade[i] >>> 24) / 2;
            // Alpha is dropped here; processAlpha false below draws every pixel opaque. E.g. red
            // 200 under full shadow becomes 200 * 128 / 255 = 100.
            pixels[i] = scale(pixels[i], 16, keep) | scale(pixels[i], 8, keep) | scale(pixels[i], 0, keep);
        }
        return new GameImage(Image.createRGBImage(pixels, road.getWidth(), road.getHeight(), false));
    }

    /**
     * Adds the glow picture's light, weighted by its alpha, to the road.
     */
    public static GameImage blendGlow(GameImage road, GameImage glow) {
        int[] pixels = getPixels(road);
        int[] light = scaledPixels(glow, road.getWidth(), road.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int alpha = light[i] >>> 24;
            int rgb = 0;
            // Shifts 0, 8 and 16 cover blue, green and red; the alpha byte is left 0, which is
            // ignored because processAlpha is false.
            for (int shift = 0; shift <= 16; shift += 8) {
                // The sum can pass 255: road 200 plus glow 200 at alpha 255 gives 400, clamped to
                // 255 on the next line.
                int c = ((pixels[i] >> shift) & 0xff) + ((light[i] >> shift) & 0xff) * alpha / 255;
                rgb |= Math.min(c, 255) << shift;
            }
            pixels[i] = rgb;
        }
        return new GameImage(Image.createRGBImage(pixels, road.getWidth(), road.getHeight(), false));
    }

    /**
     * The picture as RGB bytes, three a pixel, row by row from the top.
     */
    public static byte[] toRgbBytes(GameImage img) {
        int[] pixels = getPixels(img);
        byte[] bytes = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Each cast keeps the low byte of its channel; alpha is not written.
            bytes[i * 3] = (byte) (pixels[i] >> 16);
            bytes[i * 3 + 1] = (byte) (pixels[i] >> 8);
            bytes[i * 3 + 2] = (byte) pixels[i];
        }
        return bytes;
    }

    private static int scale(int pixel, int shift, int keep) {
        // Example: red 200 with keep 128 gives 100, shifted back into the red byte.
        return (((pixel >> shift) & 0xff) * keep / 255) << shift;
    }

    private static int[] getPixels(GameImage img) {
        int[] pixels = new int[img.getWidth() * img.getHeight()];
        // Scan length equals the width, so rows are packed and pixel (x, y) is at y * width + x.
        img.image.getRGB(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return pixels;
    }

    /**
     * The pixels of img stretched to w x h, so an overlay of another size still covers the road.
     */
    private static int[] scaledPixels(GameImage img, int w, int h) {
        int[] source = getPixels(img);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Nearest pixel: a 32-pixel overlay on a 64-pixel road uses each source pixel
                // twice. Since x < w and y < h, the index stays inside the source.
                pixels[y * w + x] = source[(y * img.getHeight() / h) * img.getWidth() + x * img.getWidth() / w];
            }
        }
        return pixels;
    }
}
