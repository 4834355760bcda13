/*
 * Scales the bitmap by the smaller of the two shrink ratios so that it covers the target size with
 * its aspect ratio kept. It then crops the centre to exactly newWidth by newHeight.
 */
package com.calvibex.untils;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static Bitmap resizeBitmap(Bitmap bit, int newWidth, int newHeight) {
        Bitmap resizeBit;
        int currentWidth = bit.getWidth();
        int currentHeight = bit.getHeight();
        // 计算宽高缩放率
        float widthRatio = (float) currentWidth / newWidth;
        float heightRatio = (float) currentHeight / newHeight;

        // 按缩放率小的一边等比例缩放，再居中裁剪
        if (widthRatio < heightRatio) {
            // 按照固定宽度等比例缩放
            resizeBit = Bitmap.createScaledBitmap(bit, newWidth,
                    Math.round(currentHeight / widthRatio), true);
            // Scaling by the smaller ratio makes the scaled height at least newHeight, so halfDiff
            // is never negative and the crop rectangle stays inside the bitmap.
            float halfDiff = (resizeBit.getHeight() - newHeight) / 2.0F;

            resizeBit = Bitmap.createBitmap(resizeBit, 0,
                    Math.round(halfDiff), newWidth, newHeight);
        } else {
            // 按照固定高度等比例缩放
            resizeBit = Bitmap.createScaledBitmap(bit,
                    Math.round(currentWidth / heightRatio), newHeight, true);
            // Example: fitting 400x300 into 100x100 gives ratios 4 and 3, so the height is fixed.
            // The image scales to 133x100, halfDiff is 16.5 and rounds to 17, and the crop keeps
            // columns 17 to 116.
            float halfDiff = (resizeBit.getWidth() - newWidth) / 2.0F;

            resizeBit = Bitmap.createBitmap(resizeBit, Math.round(halfDiff), 0,
                    newWidth, newHeight);


        }

        return resizeBit;
    }
}
