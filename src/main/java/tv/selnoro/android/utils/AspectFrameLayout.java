/*
 * Measures the frame so that its width divided by its height equals the ratio set, cutting down
 * whichever side the parent's sizes make too long. Before a ratio is set, or when a size is 0,
 * measurement is left to FrameLayout.
 */
package tv.selnoro.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width-to-height ratio, shrinking the side that is too long.
 */
public class AspectFrameLayout extends FrameLayout {
    /**
     * -1 means no ratio. onMeasure applies only positive values, so 0 also leaves measurement
     * unchanged.
     */
    private double targetAspect = -1.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) throw new IllegalArgumentException();
        // An unchanged ratio skips requestLayout and the extra layout pass.
        if (targetAspect != aspectRatio) {
            targetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (targetAspect > 0 && width > 0 && height > 0) {
            // With a ratio of 16/9: 1920x600 gives 600*1.78=1066, so the width becomes 1066.
            // 1080x1000 gives 1777, which is over 1080, so the height becomes 1080/1.78=607.
            if (width > height * targetAspect) width = (int) (height * targetAspect);
            else height = (int) (width / targetAspect);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
