/*
 * Inverts a bitmap's colors in place by reading every pixel into an array, changing each one and
 * writing the array back.
 */
package app.serialize;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static void invertColors(Bitmap input) {
        int size = input.getHeight() * input.getWidth();
        int[] pixels = new int[size];
        input.getPixels(pixels, 0, input.getWidth(), 0, 0, input.getWidth(), input.getHeight());
        // XOR with 0x00FFFFFF flips red, green and blue but keeps alpha, e.g. 0xFF102030 becomes
        // 0xFFEFDFCF.
        for (int i = 0; i < size; i++) pixels[i] ^= 0x00FFFFFF;
        input.setPixels(pixels, 0, input.getWidth(), 0, 0, input.getWidth(), input.getHeight());
    }
}
