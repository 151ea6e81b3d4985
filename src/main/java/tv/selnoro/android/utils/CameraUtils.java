package tv.selnoro.android.utils;

import android.hardware.Camera;

/**
 * Camera helpers.
 */
public class CameraUtils {

    /**
     * Sets the supported preview size that matches width x height, or else the one closest to it
     * in area.
     */
    public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        Camera.Size best = null;
        for (Camera.Size size : parms.getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) {
                parms.setPreviewSize(width, height);
                return;
            }
            if (best == null || Math.abs(size.width * size.height - width * height)
                    < Math.abs(best.width * best.height - width * height)) {
                best = size;
            }
        }
        if (best != null) parms.setPreviewSize(best.width, best.height);
    }
}
