/*
 * Draws one bitmap as a movable sticker over its whole view, kept as a centre, a scale and an
 * angle that onDraw applies. A down on the bitmap moves it, one on the bottom-right control scales
 * and turns it about its centre, and one on the top-left control asks the StickerOperationListener
 * to delete it; downs elsewhere pass through. setInEdit decides whether the border and controls
 * are drawn and hit-tested. A new bitmap is centred once the view has a size.
 */
package com.di.tajmahalphotoframe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.di.tajmahalphotoframe.R;

/**
 * A sticker laid over the whole frame: it draws its bitmap at a centre, scale and angle of its
 * own. In edit it shows a border, a delete control at the top-left corner and a resize-and-rotate
 * control at the bottom-right one; out of edit only the bitmap is drawn.
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onDelete();

        void onSelect(StickerView sticker);

        void onBringToFront(StickerView sticker);
    }

    private static final int NONE = 0, MOVE = 1, RESIZE = 2;

    private Bitmap bitmap;
    private final Bitmap deleteBitmap, resizeBitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerOperationListener operationListener;
    private boolean inEdit;
    /**
     * False until place() has centred the current bitmap, so a later size change does not undo the
     * user's moves.
     */
    private boolean placed;
    private float centerX, centerY, scale = 1, degrees;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sticker_delete);
        resizeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sticker_resize);
        paint.setStrokeWidth(2);
        paint.setTextSize(14);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes the new bitmap start centred; when the view has no size yet,
        // onSizeChanged places it later.
        placed = false;
        place(getWidth(), getHeight());
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place(w, h);
    }

    /** Centres the sticker at a third of the view's smaller side, once the view has a size. */
    private void place(int width, int height) {
        if (placed || bitmap == null || width == 0 || height == 0) {
            return;
        }
        centerX = width / 2f;
        centerY = height / 2f;
        // The longer bitmap side becomes a third of the shorter view side: a 600 × 900 view with a
        // 100 × 50 bitmap gives scale 600 / 3 / 100 = 2, drawn 200 × 100.
        scale = Math.min(width, height) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        degrees = 0;
        placed = true;
    }

    private float halfWidth() {
        return bitmap.getWidth() * scale / 2;
    }

    private float halfHeight() {
        return bitmap.getHeight() * scale / 2;
    }

    /** The point (dx, dy) of the sticker's own frame, turned by its angle, in view coordinates. */
    private float[] corner(float dx, float dy) {
        // Standard rotation about the centre: at 90 degrees the local point (10, 0) lands at
        // (centerX, centerY + 10).
        double r = Math.toRadians(degrees);
        return new float[]{(float) (centerX + dx * Math.cos(r) - dy * Math.sin(r)),
                (float) (centerY + dx * Math.sin(r) + dy * Math.cos(r))};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(degrees);
        // Translate, rotate, then scale means the bitmap, drawn centred on the origin, is scaled
        // first, then turned, then moved to the centre.
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
        if (!inEdit) {
            return;
        }
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(degrees);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(-halfWidth(), -halfHeight(), halfWidth(), halfHeight(), paint);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        // The controls sit at the rotated corners but are drawn upright and unscaled, so they keep
        // their size whatever the sticker's scale.
        drawControl(canvas, deleteBitmap, corner(-halfWidth(), -halfHeight()), "delete");
        drawControl(canvas, resizeBitmap, corner(halfWidth(), halfHeight()), "resize");
    }

    private void drawControl(Canvas canvas, Bitmap control, float[] at, String word) {
        canvas.drawBitmap(control, at[0] - control.getWidth() / 2f, at[1] - control.getHeight() / 2f, paint);
        canvas.drawText(word, at[0] - control.getWidth() / 2f, at[1] + control.getHeight() / 2f + 14, paint);
    }

    private boolean onControl(Bitmap control, float[] at, float x, float y) {
        return Math.hypot(x - at[0], y - at[1]) <= control.getWidth() / 2f;
    }

    private boolean onSticker(float x, float y) {
        // Turns the touch point back by -degrees into the sticker's own frame and tests it against
        // the unrotated half sizes.
        double r = Math.toRadians(-degrees);
        double dx = x - centerX, dy = y - centerY;
        return Math.abs(dx * Math.cos(r) - dy * Math.sin(r)) <= halfWidth()
                && Math.abs(dx * Math.sin(r) + dy * Math.cos(r)) <= halfHeight();
    }

    /**
     * A touch outside the sticker and its controls is not consumed, so it reaches the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (bitmap == null) {
                    return false;
                }
                // Delete is tested before resize, so where the two controls overlap on a small
                // sticker the delete wins; operationListener must be set before a down reaches an
                // edited sticker.
                if (inEdit && onControl(deleteBitmap, corner(-halfWidth(), -halfHeight()), x, y)) {
                    operationListener.onDelete();
                    return true;
                }
                if (inEdit && onControl(resizeBitmap, corner(halfWidth(), halfHeight()), x, y)) {
                    mode = RESIZE;
                } else if (onSticker(x, y)) {
                    mode = MOVE;
                    bringToFront();
                    operationListener.onBringToFront(this);
                    if (!inEdit) {
                        operationListener.onSelect(this);
                    }
                } else {
                    // Returning false on the down event means this view gets none of that
                    // gesture's later events.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == RESIZE) {
                    // Scales by the change of the distance to the centre and turns by the change
                    // of its angle, both about the centre.
                    scale *= (float) (Math.hypot(x - centerX, y - centerY)
                            / Math.hypot(lastX - centerX, lastY - centerY));
                    // Both the distance ratio and the angle change are taken about the centre, so
                    // the corner under the finger follows it: from (130, 140) to (160, 180) with
                    // the centre at (100, 100) the distance goes from 50 to 100, doubling scale
                    // with no turn.
                    degrees += (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)
                            - Math.atan2(lastY - centerY, lastX - centerX));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Recorded after each event that reaches the end of the switch, including up and a move in
        // NONE mode, so each move adds only the step since the previous event.
        lastX = x;
        lastY = y;
        return true;
    }
}
