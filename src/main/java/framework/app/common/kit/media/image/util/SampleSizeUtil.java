/*
 * Picks bitmap decode sample sizes: a linear search for the smallest divisor that fits the
 * requested bounds, then rounding down to a power of two.
 */
package framework.app.common.kit.media.image.util;

public class SampleSizeUtil {

    /**
     * 解码到不超过 reqWidth x reqHeight 所需的最小采样率
     */
    public static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        // For example, 4000 x 3000 into 1000 x 1000: a divisor of 3 still leaves 1333 wide, and 4
        // gives 1000 x 750, so the result is 4.
        while (width / sampleSize > reqWidth || height / sampleSize > reqHeight) {
            sampleSize++;
        }
        return sampleSize;
    }

    /**
     * 抗锯齿：采样率取不大于原值的 2 的幂（解码器只按 2 的幂整采样）
     */
    public static int adjustSampleSize(int sampleSize, int width, int height) {
        int adjusted = 1;
        // For example, 6 becomes 4, 8 stays 8, and 0 or 1 give 1. Rounding down can leave the
        // decoded image larger than the bounds calculateSampleSize used; 3 becomes 2.
        while (adjusted * 2 <= sampleSize) {
            adjusted *= 2;
        }
        return adjusted;
    }
}
