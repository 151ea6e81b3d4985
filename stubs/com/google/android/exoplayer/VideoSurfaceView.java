/* Stand-in for ExoPlayer r1 (not served by any registry): the members the app calls; nothing is decoded or rendered here. */
package com.google.android.exoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {
    private float videoAspectRatio;
    private SurfaceHolder holder;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoWidthHeightRatio(float widthHeightRatio) {
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    /** The view's holder; where the host gives it no surface, one that nothing is drawn on. */
    @Override
    public SurfaceHolder getHolder() {
        // Unlike ExoPlayer's VideoSurfaceView, which keeps SurfaceView's own holder, this stub
        // swaps in a cached wrapper whose only change is getSurface, which returns a Surface over
        // a detached SurfaceTexture; the real holder is still checked first on each call, so a
        // surface that appears later is used.
        final SurfaceHolder real = super.getHolder();
        if (real.getSurface() != null) return real;
        if (holder == null) {
            final Surface placeholder = new Surface(new SurfaceTexture(false));
            holder = new SurfaceHolder() {
                public void addCallback(Callback callback) { real.addCallback(callback); }
                public void removeCallback(Callback callback) { real.removeCallback(callback); }
                public boolean isCreating() { return real.isCreating(); }
                public void setType(int type) { real.setType(type); }
                public void setFixedSize(int width, int height) { real.setFixedSize(width, height); }
                public void setSizeFromLayout() { real.setSizeFromLayout(); }
                public void setFormat(int format) { real.setFormat(format); }
                public void setKeepScreenOn(boolean screenOn) { real.setKeepScreenOn(screenOn); }
                public Canvas lockCanvas() { return real.lockCanvas(); }
                public Canvas lockCanvas(Rect dirty) { return real.lockCanvas(dirty); }
                public void unlockCanvasAndPost(Canvas canvas) { real.unlockCanvasAndPost(canvas); }
                public Rect getSurfaceFrame() { return real.getSurfaceFrame(); }
                public Surface getSurface() { return placeholder; }
            };
        }
        return holder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoAspectRatio != 0 && width > 0 && height > 0) {
            if (width > height * videoAspectRatio) width = (int) (height * videoAspectRatio);
            else height = (int) (width / videoAspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}
