/*
 * ImageView that shows one bitmap through a matrix built from two parts: baseMatrix fits the
 * bitmap, with its rotation, inside the view, and suppMatrix holds the user's zoom and pan on top.
 * getImageViewMatrix combines them into displayMatrix, which each redraw passes to setImageMatrix.
 * A bitmap set before the view has a width is kept as a pending runnable and applied at the next
 * onLayout, which also refits baseMatrix to the new size. Replaced bitmaps go to the
 * BitmapRecycler when one is set, and zoom limits are recomputed each time a bitmap is displayed.
 */
package valvolio.simpletouchimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class ImageViewTouch
        extends ImageView {
    /**
     * The last angle used by setRotatedBitmap; rotateMatrix is reused there to build the rotated
     * copy.
     */
    private float rotation = 0.0F;
    Matrix rotateMatrix = new Matrix();
    protected Matrix baseMatrix = new Matrix();


    /**
     * Smallest suppMatrix scale, set by setDisplayBitmap from getMinScale.
     */
    public float minScale;

    /**
     * 支持矩阵用户的缩放和平移
     */
    protected Matrix suppMatrix = new Matrix();

    /**
     * matrix上面合并显示baseMatrix和suppMatrix的最终矩阵
     */
    protected final Matrix displayMatrix = new Matrix();


    /**
     * 所有的矩阵值
     */
    private final float[] matrixValues = new float[9];

    /**
     * Holder of the displayed bitmap
     */
    public final DisplayBitmap bitmapHolder = new DisplayBitmap(null);

    /**
     * This is the recycler to recycle bitmaps
     */
    private BitmapRecycler recycler;

    /**
     * View size from the last onLayout, -1 until the first layout; getMaxScale divides by these
     * values.
     */
    int viewWidth = -1;
    int viewHeight = -1;

    /**
     * x scale of baseMatrix when the current bitmap was displayed.
     */
    public float baseScale;


    /**
     * Upper bound that zoomTo enforces, set by setDisplayBitmap.
     */
    public float maxScale;

    protected Handler handler = new Handler();

    /**
     * Runnable that is run on the next layout
     */
    private Runnable pendingLayout = null;

    public ImageViewTouch(Context paramContext) {
        super(paramContext);
        initScaleType();
    }

    public ImageViewTouch(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initScaleType();
    }

    /**
     * Set the recycler that's used to recycle bitmaps that we no longer need
     */
    public void setRecycler(BitmapRecycler paramBitmapRecycler) {
        this.recycler = paramBitmapRecycler;
    }

    /**
     * On layout, run any pending runnable
     */
    @Override
    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
        // pendingLayout is cleared before its runnable runs, so a runnable that queues a new
        // request does not lose it.
        this.viewWidth = (paramInt3 - paramInt1);
        this.viewHeight = (paramInt4 - paramInt2);
        if (this.pendingLayout != null) {
            Runnable localRunnable = this.pendingLayout;
            this.pendingLayout = null;
            localRunnable.run();
        }
        // Refits baseMatrix to the new size but keeps suppMatrix, so the user's zoom and pan
        // survive a layout.
        if (this.bitmapHolder.getBitmap() != null) {
            configureFitMatrix(this.bitmapHolder, this.baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Sets the bitmap without rotation.
     */
    @Override
    public void setImageBitmap(Bitmap paramBitmap) {
        setBitmapInternal(paramBitmap, 0);
    }

    /**
     * Private internal helper to set our bitmap
     */
    private void setBitmapInternal(Bitmap paramBitmap, int paramInt) {
        super.setImageBitmap(paramBitmap);
        Drawable localDrawable = getDrawable();
        if (localDrawable != null) {
            localDrawable.setDither(true);
        }
        // The old bitmap is read before the holder changes. It is recycled only when it exists and
        // differs from the new one, so setting the same bitmap twice does not free it.
        Bitmap localBitmap = this.bitmapHolder.getBitmap();
        this.bitmapHolder.setBitmap(paramBitmap);
        this.bitmapHolder.setRotation(paramInt);
        if ((localBitmap == null) || (localBitmap == paramBitmap)) {
            return;
        }
        if (this.recycler != null) {
            this.recycler.recycle(localBitmap);
        }

    }

    /**
     * Clear our display and bitmap
     */
    public void clear() {
        setBitmap((Bitmap) null, true);
    }

    /**
     * Set a new bitmap to display. Set reset matrix to reset zoom matrix
     */
    public void setBitmap(Bitmap paramBitmap, boolean paramBoolean) {
        setDisplayBitmap(new DisplayBitmap(paramBitmap), paramBoolean);
    }

    /**
     * Internal helper to display a DisplayBitmap
     */
    public void setDisplayBitmap(DisplayBitmap paramDisplayBitmap, boolean paramBoolean) {
        // Before the first layout getWidth() is 0 and the fit would get a zero scale.
        // pendingLayout is overwritten, so only the latest request is kept.
        if (getWidth() <= 0) {
            this.pendingLayout = new PendingBitmapLoad(this, paramDisplayBitmap, paramBoolean);
            return;
        }
        // baseMatrix is fitted before setBitmapInternal, so the matrix already matches the bitmap
        // when it appears.
        if (paramDisplayBitmap.getBitmap() != null) {
            configureFitMatrix(paramDisplayBitmap, this.baseMatrix);
            setBitmapInternal(paramDisplayBitmap.getBitmap(), paramDisplayBitmap.getRotation());
        } else {
            this.baseMatrix.reset();
            // setImageBitmap(null) still goes through setBitmapInternal, which hands the previous
            // bitmap to the recycler.
            setImageBitmap(null);

        }
        if (paramBoolean) {
            this.suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());

        // The limits are recomputed after the bitmap is in place, because getMaxScale reads
        // bitmapHolder and getMinScale reads the fresh baseMatrix.
        this.maxScale = getMaxScale();
        this.minScale = getMinScale();
        this.baseScale = getMatrixScale(this.baseMatrix);

    }

    /**
     * Centers the image in the view, limiting the pan amount to keep the image
     * on the screen
     */
    public void center(boolean horizontalPan, boolean verticalPan) {
        centerInternal(horizontalPan, verticalPan, false);
    }

    private void centerInternal(boolean horizontalPan, boolean verticalPan, boolean defer) {
        float deltaX = 0.0F;
        float deltaY = 0.0F;
        if (this.bitmapHolder.getBitmap() != null) {
            Matrix localMatrix = getImageViewMatrix();
            RectF localRectF = new RectF(0.0F, 0.0F, this.bitmapHolder.getBitmap().getWidth(), this.bitmapHolder.getBitmap().getHeight());
            localMatrix.mapRect(localRectF);
            float height = localRectF.height();
            float width = localRectF.width();
            int viewHeight;
            int viewWidth;
            // On each axis, an image smaller than the view is centred, and a larger one moves only
            // enough to close a gap at one edge. Example: view height 1000, mapped height 600, top
            // 100 gives deltaY = 200 - 100 = 100, so the top lands at 200.
            if (verticalPan) {
                viewHeight = getHeight();
                if (height < viewHeight) {
                    deltaY = (viewHeight - height) / 2.0F - localRectF.top;
                } else if (localRectF.top > 0.0F) {
                    deltaY = -localRectF.top;
                } else if (localRectF.bottom < viewHeight) {
                    deltaY = getHeight() - localRectF.bottom;
                }
            }
            if (horizontalPan) {
                viewWidth = getWidth();
                if (width < viewWidth) {
                    deltaX = (viewWidth - width) / 2.0F - localRectF.left;
                } else if (localRectF.left > 0.0F) {
                    deltaX = -localRectF.left;
                } else if (localRectF.right < viewWidth) {
                    deltaX = viewWidth - localRectF.right;
                }
            }
            // The shift goes into suppMatrix. With defer set, the display matrix is not reapplied;
            // center always passes false.
            translate(deltaX, deltaY);
            if (!defer) {
                setImageMatrix(getImageViewMatrix());
            }
        }
    }

    private void initScaleType() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }


    protected float getMatrixValue(Matrix paramMatrix, int paramInt) {
        // Fills the shared matrixValues buffer, so read the value before the next call. Index 0 is
        // Matrix.MSCALE_X, which equals the scale only while the matrix has no rotation.
        paramMatrix.getValues(this.matrixValues);
        return this.matrixValues[paramInt];
    }

    /**
     * Get the scale factor out of the matrix.
     */
    protected float getMatrixScale(Matrix paramMatrix) {
        return getMatrixValue(paramMatrix, 0);
    }

    /**
     * Gets the current scale
     */
    public float getScale() {
        return getMatrixScale(this.suppMatrix);
    }


    /**
     * Setup the base matrix so that the image is centered and scaled properly.
     */
    private void configureFitMatrix(DisplayBitmap paramDisplayBitmap, Matrix paramMatrix) {
        int i = getWidth();
        int j = getHeight();
        float f1 = paramDisplayBitmap.getWidth();
        float f2 = paramDisplayBitmap.getHeight();
        float f3;
        float deltaX;
        float deltaY;
        paramMatrix.reset();
        // The scale is the smaller of the width and height ratios, each capped at 3. Example: view
        // 1080x1920 and bitmap 540x480 give min(2, 3) and min(4, 3), so 2; then deltaX = 0 and
        // deltaY = (1920 - 960) / 2 = 480.
        f3 = Math.min(i / f1, 3.0F);
        f3 = Math.min(f3, Math.min(j / f2, 3.0F));
        // Each post call applies after the previous one, so the order is rotation, then scale,
        // then the centring shift.
        paramMatrix.postConcat(paramDisplayBitmap.getRotateMatrix());
        paramMatrix.postScale(f3, f3);
        deltaX = (i - f1 * f3) / 2.0F;
        deltaY = (j - f2 * f3) / 2.0F;
        paramMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 获取matrix 包括所有矩阵值
     */
    public Matrix getImageViewMatrix() {
        // The same displayMatrix object is returned every time, so its contents change on the next
        // call.
        this.displayMatrix.set(this.baseMatrix);
        this.displayMatrix.postConcat(this.suppMatrix);
        return this.displayMatrix;
    }


    protected float getMaxScale() {
        if (this.bitmapHolder.getBitmap() == null)
            return 1.0F;
        // Four times the larger ratio of bitmap size to view size; a 2000x1000 bitmap in a
        // 1000x1000 view gives 4 * 2 = 8.
        return 4.0F * Math.max((float) this.bitmapHolder.getWidth() / this.viewWidth, (float) this.bitmapHolder.getHeight() / this.viewHeight);
    }


    protected float getMinScale() {
        float scale = getMatrixScale(this.baseMatrix);
        // A fit that shrinks the image gives 1. Otherwise the result is 1/base, so a base scale of
        // 2 gives 0.5, which brings base times supp back to the bitmap's own size.
        if (scale < 1.0F) {
            return 1.0F;
        }
        return 1.0F / scale;
    }

    /**
     * Zooms to the given scale, capped at the maximum scale, around the
     * given point, then centers the image.
     */
    protected void zoomTo(float fTargetScale, float centerX, float centerY) {
        float maxScale = this.maxScale;
        // Only maxScale caps the target. fsc is the ratio to the current supp scale: at 2 with a
        // target of 3, suppMatrix is scaled by 1.5.
        if (fTargetScale > maxScale) fTargetScale = maxScale;
        float fsc = fTargetScale / getScale();
        this.suppMatrix.postScale(fsc, fsc, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /**
     * Zoom the image, from the center of the View
     */
    public void zoomToCenter(float targetScale) {
        float cX = getWidth() / 2.0F;
        float cY = getHeight() / 2.0F;

        zoomTo(targetScale, cX, cY);
    }

    /**
     * Zoom the image, from the center and translate to the coordinates
     */
    public void zoomAndCenter(float targetScale, float x, float y) {
        float cX = getWidth() / 2.0F;
        float cY = getHeight() / 2.0F;

        // Moves the point (x, y) to the view centre first, then zooms around the centre, so that
        // point stays in the middle.
        translateAndRedraw(cX - x, cY - y);
        zoomTo(targetScale, cX, cY);
    }

    /**
     * Sets the scale to the specified scale. Will be centered around the
     * x,y coordinates
     */
    public void setZoom(float zoomLevel, float x, float y) {
        float fsc = zoomLevel / getScale();
        this.suppMatrix.postScale(fsc, fsc, x, y);
        setImageMatrix(getImageViewMatrix());
    }


    /**
     * Sets the scale to the specified scale without redrawing. Will be
     * centered around the x,y coordinates
     */
    public void setZoomNoRedraw(float zoomLevel, float x, float y) {
        float fsc = zoomLevel / getScale();
        this.suppMatrix.postScale(fsc, fsc, x, y);
        // Only recomputes displayMatrix; nothing reaches setImageMatrix until a later redraw.
        getImageViewMatrix();
    }

    public void animateZoom(float from, float to, float cX, float cY) {
        // The ScaleAnimation scales the whole view for 300 ms and leaves suppMatrix unchanged.
        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from
                , to, cX, cY);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new ZoomAnimationListener(this));
        startAnimation(scaleAnimation);
    }

    /**
     * Translates the image without redrawing it
     */
    protected void translate(float deltaX, float deltaY) {
        this.suppMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Translate the image and redraw
     */
    public void translateAndRedraw(float deltaX, float deltaY) {
        translate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }


    public void setRotatedBitmap(Bitmap bm, int orientation) {
        if (bm != null) {
            try {
                int width = bm.getWidth();
                int height = bm.getHeight();
                // orientation - 360 is the same turn as orientation, for example 90 becomes -270.
                // The pixels of the copy are already turned, so it is shown with a reset zoom and
                // a DisplayBitmap rotation of 0.
                this.rotation = (orientation - 360);

                this.rotateMatrix.setRotate(this.rotation);
                bm = Bitmap.createBitmap(bm, 0, 0, width, height, this.rotateMatrix, true);
                setBitmap(bm, true);
            } catch (Exception localException) {
            }
        }
    }


}
