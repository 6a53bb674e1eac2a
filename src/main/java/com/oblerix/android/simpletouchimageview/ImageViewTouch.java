/*
 * Shows a bitmap in a matrix-scaled ImageView that can zoom, pan and rotate. The matrix given to
 * setImageMatrix comes from getDisplayMatrix, which combines baseMatrix with suppMatrix.
 * baseMatrix fits the image into the view and includes the image's rotate matrix. suppMatrix holds
 * the user's zoom and pan. An image set before the view has a width is stored as a pending task,
 * and onLayout runs it. onLayout also refits the current image to the new size. A bitmap that is
 * replaced goes to a BitmapRecycler when one is set.
 */
package com.oblerix.android.simpletouchimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
    /**
     * Scale factor read from baseMatrix at the end of each setImageData, so it is the fit scale of
     * the current image.
     */
    public float baseScale;
    /**
     * When this is null, bitmaps that are replaced are not recycled.
     */
    private BitmapRecycler bitmapRecycler;
    public final ImageData imageData;
    public float maxScale;
    public float minScale;
    /**
     * Holds a DeferredImageSet when setImageData runs before layout; a later early call overwrites
     * it, so only the latest image waits for onLayout.
     */
    private Runnable pendingLayoutTask;
    /**
     * Degrees used to build rotateMatrix; rotateImage adds to it and setImageRotated overwrites
     * it.
     */
    private float rotation;
    Matrix rotateMatrix;
    /**
     * getDisplayMatrix returns this same instance every time, so a caller holding it sees it
     * change on the next call.
     */
    protected final Matrix displayMatrix;
    protected Matrix baseMatrix;
    protected Handler handler;
    /**
     * Scratch buffer that every getMatrixValue call refills.
     */
    private final float[] matrixValues;
    protected Matrix suppMatrix;
    /**
     * Both are -1 until the first onLayout; getMaxScale divides by them.
     */
    int viewWidth;
    int viewHeight;

    public ImageViewTouch(Context context) {
        super(context);
        rotation = 0F;
        rotateMatrix = new Matrix();
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        displayMatrix = new Matrix();
        matrixValues = new float[9];
        imageData = new ImageData(null);
        viewWidth = -1;
        viewHeight = -1;
        handler = new Handler();
        pendingLayoutTask = null;
        // MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix instead
        // of fitting the image itself.
        setMatrixScaleType();
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotation = 0F;
        rotateMatrix = new Matrix();
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        displayMatrix = new Matrix();
        matrixValues = new float[9];
        imageData = new ImageData(null);
        viewWidth = -1;
        viewHeight = -1;
        handler = new Handler();
        pendingLayoutTask = null;
        setMatrixScaleType();
    }

    /**
     * The super call avoids recursing through the overridden setImageBitmap. The old bitmap is
     * recycled only when it differs from the new one, so re-applying the bitmap already on screen
     * never recycles it.
     */
    private void applyBitmap(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setDither(true);
        }
        Bitmap oldBitmap = imageData.getBitmap();
        imageData.setBitmap(bitmap);
        imageData.setRotation(rotation);
        if (oldBitmap != null && oldBitmap != bitmap && bitmapRecycler != null) {
            bitmapRecycler.recycle(oldBitmap);
        }
    }

    /**
     * Maps the bitmap bounds through the display matrix and works out a shift for each axis. If
     * the image is smaller than the view it is centred; if larger, a gap at either edge is closed.
     * Example: view height 1000, mapped height 600, top 100 gives deltaY = 200 - 100 = 100. Mapped
     * height 1500 with top 50 gives -50. The shift goes into suppMatrix. skipApply leaves the
     * ImageView matrix untouched.
     */
    private void centerImageWithMatrix(boolean centerHorizontal, boolean centerVertical, boolean skipApply) {
        if (imageData.getBitmap() == null) {
            return;
        }
        Matrix imageMatrix = getDisplayMatrix();
        RectF bounds = new RectF(0.0F, 0.0F, imageData.getBitmap().getWidth(), imageData.getBitmap().getHeight());
        imageMatrix.mapRect(bounds);
        float height = bounds.height();
        float width = bounds.width();
        float deltaY = 0.0F;
        float deltaX = 0.0F;
        if (centerVertical) {
            int availableHeight = getHeight();
            if (height < availableHeight) {
                deltaY = (availableHeight - height) / 2F - bounds.top;
            } else if (bounds.top > 0.0F) {
                deltaY = -bounds.top;
            } else if (bounds.bottom < availableHeight) {
                deltaY = getHeight() - bounds.bottom;
            }
        }
        if (centerHorizontal) {
            int availableWidth = getWidth();
            if (width < availableWidth) {
                deltaX = (availableWidth - width) / 2F - bounds.left;
            } else if (bounds.left > 0.0F) {
                deltaX = -bounds.left;
            } else if (bounds.right < availableWidth) {
                deltaX = availableWidth - bounds.right;
            }
        }
        translateBy(deltaX, deltaY);
        if (!skipApply) {
            setImageMatrix(getDisplayMatrix());
        }
    }

    /**
     * Picks the fit scale per axis, caps it at 3 so small images grow at most threefold, and uses
     * the smaller scale of the two. It then centres the result. Example: view 1080x1920, image
     * 100x100 gives 10.8 and 19.2, both capped to 3. The image becomes 300x300 and is translated
     * by (390, 810).
     */
    private void computeFitMatrix(ImageData data, Matrix matrix) {
        float width = getWidth();
        float height = getHeight();
        float displayWidth = data.getWidth();
        float displayHeight = data.getHeight();
        matrix.reset();
        float scale = Math.min(3.0F, width / displayWidth);
        float scaleY = Math.min(3.0F, height / displayHeight);
        float fitScale = Math.min(scale, scaleY);
        // The rotation is concatenated first so that the scale and centring act on the rotated
        // image.
        matrix.postConcat(data.getRotateMatrix());
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((width - displayWidth * fitScale) / 2.0F, (height - displayHeight * fitScale) / 2.0F);
    }

    private void setMatrixScaleType() {
        setScaleType(ScaleType.MATRIX);
    }

    protected float getMatrixScale(Matrix matrix) {
        // Index 0 is Matrix.MSCALE_X, so this matches the zoom factor only while the matrix has no
        // rotation or skew.
        return getMatrixValue(matrix, 0);
    }

    protected float getMatrixValue(Matrix matrix, int index) {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    public void clear() {
        // A null bitmap resets baseMatrix and, with resetZoom true, suppMatrix.
        setBitmapAndFit(null, true);
    }

    public void zoomTo(float scale) {
        zoomToPoint(scale, getWidth() / 2.0F, getHeight() / 2.0F);
    }

    protected void translateBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    /**
     * Clamps only at maxScale. Posting targetScale divided by the current scale lands suppMatrix
     * on targetScale: for example, current 2 and target 3 posts 1.5. The image is then recentred.
     */
    protected void zoomToPoint(float scale, float centerX, float centerY) {
        float targetScale = scale > maxScale ? maxScale : scale;
        float relativeScale = targetScale / getScale();
        suppMatrix.postScale(relativeScale, relativeScale, centerX, centerY);
        setImageMatrix(getDisplayMatrix());
        centerImage(true, true);
    }

    /**
     * This is a 300 ms view-level animation of the rendered view; it does not touch suppMatrix.
     */
    public void animateZoom(float fromScale, float toScale, float pivotX, float pivotY) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, pivotX, pivotY);
        scaleAnimation.setDuration(300L);
        scaleAnimation.setAnimationListener(new ZoomAnimationListener(this));
        startAnimation(scaleAnimation);
    }

    /**
     * Each call adds 90 degrees to the stored rotation, so passing the same source bitmap each
     * time yields 90, 180, 270 and so on. If createBitmap throws, the view keeps its current
     * image.
     */
    public void rotateImage(Bitmap bitmap) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        rotation += 90F;
        rotateMatrix.setRotate(rotation);
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, rotateMatrix, true);
        } catch (Exception ex) {
            return;
        }
        setBitmapAndFit(bitmap, true);
    }

    public void setImageRotated(Bitmap bitmap, int rotation) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        // Storing rotation - 360 gives the same orientation, for example 90 becomes -270.
        this.rotation = rotation - 360;
        rotateMatrix.setRotate(this.rotation);
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, rotateMatrix, true);
        } catch (Exception ex) {
            return;
        }
        setBitmapAndFit(bitmap, true);
    }

    public void setBitmapAndFit(Bitmap bitmap, boolean resetZoom) {
        setImageData(new ImageData(bitmap), resetZoom);
    }

    /**
     * The fit matrix is computed before applyBitmap, and the scale limits after it, because
     * getMaxScale reads imageData, which applyBitmap updates. With a null bitmap,
     * setImageBitmap(null) clears imageData, so maxScale becomes 1.
     */
    public void setImageData(ImageData data, boolean resetZoom) {
        // Defer until the view has been laid out
        if (getWidth() <= 0) {
            pendingLayoutTask = new DeferredImageSet(this, data, resetZoom);
            return;
        }
        if (data.getBitmap() != null) {
            computeFitMatrix(data, baseMatrix);
            applyBitmap(data.getBitmap(), data.getRotation());
        } else {
            baseMatrix.reset();
            setImageBitmap(null);
        }
        if (resetZoom) {
            // When resetZoom is false, the previous zoom and pan are kept on top of the new fit.
            suppMatrix.reset();
        }
        setImageMatrix(getDisplayMatrix());
        maxScale = getMaxScale();
        minScale = getMinScale();
        baseScale = getMatrixScale(baseMatrix);
    }

    public void centerImage(boolean centerHorizontal, boolean centerVertical) {
        centerImageWithMatrix(centerHorizontal, centerVertical, false);
    }

    /**
     * Reads suppMatrix only, so 1 means the image is at its fitted size.
     */
    public float getScale() {
        return getMatrixScale(suppMatrix);
    }

    public void panBy(float dx, float dy) {
        translateBy(dx, dy);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * First pans so that point (x, y) moves to the view centre, then zooms about the centre. For
     * example, in a view 1000 wide, x = 700 pans by -200.
     */
    public void zoomAroundCenter(float scale, float x, float y) {
        float centerX = getWidth() / 2.0F;
        float centerY = getHeight() / 2.0F;
        panBy(centerX - x, centerY - y);
        zoomToPoint(scale, centerX, centerY);
    }

    public Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * Like zoomToPoint, but with no maxScale clamp and no recentring.
     */
    public void scaleAroundPoint(float scale, float x, float y) {
        float relativeScale = scale / getScale();
        suppMatrix.postScale(relativeScale, relativeScale, x, y);
        setImageMatrix(getDisplayMatrix());
    }

    protected float getMaxScale() {
        if (imageData.getBitmap() == null) {
            return 1.0F;
        }
        // Four times the larger ratio of image to view. Example: image 4000x3000 in a 1000x2000
        // view gives max(4, 1.5) * 4 = 16.
        float scaleX = Math.max((float) imageData.getWidth() / viewWidth, (float) imageData.getHeight() / viewHeight) * 4F;
        return scaleX;
    }

    /**
     * Updates suppMatrix and refreshes displayMatrix but never calls setImageMatrix, so the screen
     * changes only at a later apply.
     */
    public void scaleWithoutFit(float scale, float x, float y) {
        float relativeScale = scale / getScale();
        suppMatrix.postScale(relativeScale, relativeScale, x, y);
        getDisplayMatrix();
    }

    protected float getMinScale() {
        float scale = getMatrixScale(baseMatrix);
        // A base scale of 2 gives 0.5, which allows zooming out to native pixel size; a base scale
        // below 1 gives 1.
        return scale < 1.0F ? 1.0F : 1.0F / scale;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        if (pendingLayoutTask != null) {
            Runnable task = pendingLayoutTask;
            pendingLayoutTask = null;
            task.run();
        }
        if (imageData.getBitmap() != null) {
            computeFitMatrix(imageData, baseMatrix);
            setImageMatrix(getDisplayMatrix());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        applyBitmap(bitmap, 0);
    }
}
