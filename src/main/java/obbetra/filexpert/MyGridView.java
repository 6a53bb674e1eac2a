/*
 * GridView that measures its height with an AT_MOST spec of Integer.MAX_VALUE >> 2, so every row
 * is laid out at full height rather than scrolled.
 */
package obbetra.filexpert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	public MyGridView(Context context ,AttributeSet attrs){
		super(context, attrs);
	}
	
	public MyGridView(Context context) {
		super(context);
	}
	
	public MyGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// The shift keeps the size clear of MeasureSpec's top two bits, which hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	
	}

}
