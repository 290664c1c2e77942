/*
 * Keeps one boolean. performClick toggles it and then tells the listener, while setStatus changes
 * it silently. Drawing reads only the view's size and that boolean: a rounded track with a radius
 * of half the height, green when on and grey when off, and a white knob at the right or left end.
 */
package com.example.scalcontact.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A two-state switch that the user toggles with a tap: on shows a green track with the knob on the right.
 */
public class SwitchButton extends View
{
	private boolean status;
	private OnChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public interface OnChangeListener
	{
		void onChange(SwitchButton sb, boolean state);
	}

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Without this, a tap would not reach performClick.
		setClickable(true);
	}

	public void setOnChangeListener(OnChangeListener listener)
	{
		this.listener = listener;
	}

	/** Sets the state without calling the listener. */
	public void setStatus(boolean status)
	{
		this.status = status;
		invalidate();
	}

	public boolean getStatus()
	{
		return status;
	}

	@Override
	public boolean performClick()
	{
		setStatus(!status);
		if (listener != null)
		{
			listener.onChange(this, status);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float d = getResources().getDisplayMetrics().density;
		// Defaults to 56 by 30 dp, so at density 2 it asks for 112 by 60 px. resolveSize keeps an
		// exact size given by the parent.
		setMeasuredDimension(resolveSize((int) (56 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float h = getHeight(), w = getWidth(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(status ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0xbd, 0xbd, 0xbd));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(status ? w - r : r, r, r - 3, paint);
	}
}
