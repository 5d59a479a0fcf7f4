/*
 * Draws a checkbox that can paint a solid strip along its bottom edge. The strip's color,
 * thickness and on/off switch are read once from styled attributes in the constructor and then
 * used by onDraw.
 */
package uk.co.selrarex.claimapp.ui.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

import uk.co.selrarex.claimapp.R;

public class CheckBoxWithDevider extends CheckBox {
	
	private RectF devider;
	private int deviderColor;
	private float deviderHeight;
	private boolean isDrawDevider;
	private Paint paint;

	public CheckBoxWithDevider(Context context) {
		this(context, null);
	}
	
	public CheckBoxWithDevider(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.checkBoxWithDeviderStyle);
	}

	public CheckBoxWithDevider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Values come first from the theme attribute passed as defStyle, then from the
		// CheckBoxWithDevider style resource. The defaults below are used only when neither of
		// them sets a value.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxWithDevider, defStyle, R.style.CheckBoxWithDevider);
		deviderColor = attributes.getColor(R.styleable.CheckBoxWithDevider_deviderColor, 0x0);
		deviderHeight = attributes.getDimension(R.styleable.CheckBoxWithDevider_deviderHeight, 0f);
		isDrawDevider = attributes.getBoolean(R.styleable.CheckBoxWithDevider_drawDevider, false);
		attributes.recycle();
		paint = new Paint();
		paint.setColor(deviderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isDrawDevider) {
			if (devider == null)
				devider = new RectF();
			// The strip spans the full width and the bottom deviderHeight pixels, so a height of
			// 48 with deviderHeight 2 gives top 46 and bottom 48. It is recomputed on every draw,
			// so it follows a resize.
			devider.set(0, getHeight() - deviderHeight, getWidth(), getHeight());
			canvas.drawRect(devider, paint);
		}
	}

}
