/*
 * Adapts an Android Bitmap into the one-byte-per-pixel luminance grid that ZXing's binarizer
 * reads.
 */
package utils;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class MyRgbLuminance extends LuminanceSource {
    private byte[] mBitmapPixels;

    protected MyRgbLuminance(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        //声明存放图像像素的数组
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        mBitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
        //获取图像像素值
        bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

        //遍历数组
        for (int i = 0; i < data.length; i++) {
            // The cast keeps only the low 8 bits of each ARGB pixel, the blue component, and uses
            // it as the luminance value.
            mBitmapPixels[i] = (byte) data[i];
        }
    }

    @Override
    public byte[] getMatrix() {
        return mBitmapPixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // Copies row y from the flat row-major array, whose stride is the width; row must have
        // room for at least width bytes.
        System.arraycopy(mBitmapPixels, y * getWidth(), row, 0, getWidth());
        return row;
    }
}
