/*
 * Holds a listener plus a start point and a last point, each created at (0, 0) in the constructor.
 * Listener and NoOpListener declare no methods.
 */
package obbetra.filexpert.view.customview.photo.overlay;

import android.content.Context;
import android.graphics.PointF;

public class GestureTracker extends PhotoViewBase{
	private PointF lastPoint;
	private PointF startPoint;
	private final Listener listener;
	/**
	 * Static, so every instance shares this one point.
	 */
	private static final PointF tempPoint = new PointF();
	
	public interface Listener{}
	
	public static class NoOpListener implements Listener {
    }
	
	 public GestureTracker(Context context,final Listener listener) {
		  super(context);
	      this.lastPoint = new PointF();
	      this.startPoint = new PointF();
	      this.listener = listener;
	    }

}
