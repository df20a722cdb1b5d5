package com.di.tajmahalphotoframe.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.di.tajmahalphotoframe.DeselectListener;

/**
 * Moves the photo with one finger and zooms it with two, around their midpoint, through the
 * ImageView's image matrix. Every touch-down takes the active sticker out of edit.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private final DeselectListener deselectListener;
    private final Matrix matrix = new Matrix();
    private float lastX, lastY, lastDistance;

    public ImageTouchListener(DeselectListener deselectListener) {
        this.deselectListener = deselectListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView imageView = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                deselectListener.onDeselect();
                // Starts from the matrix the view shows, so the photo does not jump.
                matrix.set(imageView.getImageMatrix());
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Goes on dragging with the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float distance = distance(event);
                    if (lastDistance > 0) {
                        float scale = distance / lastDistance;
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                imageView.setImageMatrix(matrix);
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
