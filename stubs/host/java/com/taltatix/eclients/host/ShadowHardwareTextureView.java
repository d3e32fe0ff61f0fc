package com.taltatix.eclients.host;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in for the part of a device that Robolectric lacks: a hardware-accelerated window, whose first frame
 * after a TextureView is attached gives it its SurfaceTexture and calls the listener's onSurfaceTextureAvailable
 * (Robolectric's own shadow never does, so a video decoder drawing on the view would never start). The surface is
 * the view's own, so detaching the view calls onSurfaceTextureDestroyed as on a device.
 */
@Implements(TextureView.class)
public class ShadowHardwareTextureView extends ShadowTextureView {

    @RealObject
    private TextureView realView;
    private boolean watching;

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        ReflectionHelpers.setField(realView, "mListener", listener);
        if (!watching) {
            watching = true;
            realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    realView.post(ShadowHardwareTextureView.this::firstFrame);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        realView.post(this::firstFrame);
    }

    private void firstFrame() {
        TextureView.SurfaceTextureListener listener = ReflectionHelpers.getField(realView, "mListener");
        if (!realView.isAttachedToWindow() || listener == null || realView.getSurfaceTexture() != null) {
            return;
        }
        SurfaceTexture surface = new SurfaceTexture(false);
        ReflectionHelpers.setField(realView, "mSurface", surface);
        listener.onSurfaceTextureAvailable(surface, realView.getWidth(), realView.getHeight());
    }
}
