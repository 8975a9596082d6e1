/*
 * Draws a square task indicator into the drawable's bounds. Depending on displayMode, draw picks
 * either a rounded checkbox or a circular progress pie. The setters only store state, so setBounds
 * or setFrame must run before drawing: they fix the square bounds and size that every shape is
 * measured from, and setBounds also derives strokeScale. All drawing goes through one shared Paint
 * whose style, width and color each step resets, and applyColor can pass every color through
 * tintColor first. A progress of exactly 100 counts as complete and draws a check mark instead of
 * a pie.
 */
package com.lanbevex.simplemind;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lanbevex.simplemind.MindNode.IndicatorType;

import unnamed.ColorMath;
import unnamed.MaterialColors;

public class ProgressCheckDrawable extends Drawable
{
	/**
	 * Shared by every instance; addPieWedge fills it and uses it within one call, so it carries no
	 * state between draws.
	 */
	public static final RectF scratchRect = new RectF();
	public final RectF bounds = new RectF();
	/**
	 * Either supplied by the caller or created with anti-aliasing; each drawing step overwrites
	 * its style, stroke width and color, so settings made before drawing do not survive.
	 */
	public final Paint paint;
	public float size = 1;
	/**
	 * Multiplier for stroke widths and corner radii, relative to a 16-pixel icon; setSize keeps it
	 * equal to size / 16.
	 */
	public float strokeScale = 1;
	/**
	 * Percent complete: 100 draws the check mark, and anything above 0 draws a pie wedge of
	 * progress * 3.6 degrees.
	 */
	public int progress = 0;
	public IndicatorType displayMode = IndicatorType.Hidden;
	public boolean inactive = false;
	public boolean useAccentColor = true;
	public int accentColor = Color.BLUE;
	public boolean highContrast = false;
	public int backgroundColor = Color.WHITE;
	public boolean tintEnabled = false;
	public boolean outlinePie = false;

	public ProgressCheckDrawable(Paint paint)
	{
		if (paint == null)
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint = paint;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// Any mode other than the three listed, including the default Hidden, draws nothing.
		switch (displayMode)
		{
		case Checkbox:
			drawCheckbox(canvas);
			break;
		case ProgressBar:
		case RollUpProgress:
			drawProgress(canvas);
			break;
		}
	}

	public final int tintColor(int color)
	{
		// Converts to HSL, then either lightens and desaturates or, in high contrast, darkens.
		// Example: hsl[2] of 0.4 becomes 0.4 + 0.6 * 0.7 = 0.82 with hsl[1] halved; with
		// highContrast it becomes 0.2 and hsl[1] is scaled by 0.6.
		float[] hsl = new float[3];
		ColorMath.colorToHsl(color, hsl);
		if (highContrast)
		{
			hsl[1] *= 0.6f;
			hsl[2] *= 0.5f;
		}
		else
		{
			hsl[1] *= 0.5f;
			hsl[2] = hsl[2] + (1.0f - hsl[2]) * 0.7f;
		}
		return ColorMath.hslToColor(hsl);
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha)
	{
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) 
	{
		// Keeps only a square. For bounds 32 wide and 40 tall, size is 32, strokeScale becomes 2,
		// and the drawable covers the top-left 32 x 32.
		int size = Math.min(right - left, bottom - top);
		setSize(size);
		super.setBounds(left, top, left + size, top + size);
		this.bounds.set(left, top, left + size, top + size);
	}

	public void setFrame(float left, float top, float right, float bottom)
	{
		// Square frame; the stroke scale is left unchanged.
		float size = Math.min(right - left, bottom - top);
		this.size = size;
		this.bounds.set(left, top, left + size, size + top);
		// Truncates to whole pixels for the base Drawable bounds, while the float bounds field
		// keeps the exact frame used for drawing.
		int intSize = (int) this.size;
		super.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.left + intSize, (int) bounds.top + intSize);
	}

	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setDisplayMode(IndicatorType mode)
	{
		displayMode = mode;
	}

	public final void drawCheckbox(Canvas canvas)
	{
		// Completion is an exact match, so any other value, including one over 100, draws the
		// pending box.
		boolean completed = (progress == 100);
		int fillColor, strokeColor = 0;
		// Set colors.
		if (inactive)
		{
			// Fill white and use grey stroke.
			fillColor = Color.WHITE;
			strokeColor = MaterialColors.GREY_500;
		}
		else if (completed)
		{
			// Completed: fill with progress color.
			paint.setStrokeWidth(1.0f * strokeScale);
			fillColor = accentColor;
			// Completed: Stroke in progress color.
			strokeColor = accentColor;
		}
		else
		{
			// Pending: fill in background color.
			fillColor = backgroundColor;
			// Pending: stroke in accent color. Unless the accent color is very similar to the current item's background color.
			paint.setStrokeWidth(1.5f * strokeScale);
		}
		// Create box path.
		Path boxPath = new Path();
		// The corner radius follows strokeScale, so a 32-pixel box gets 4-pixel corners.
		boxPath.addRoundRect(bounds, 2 * strokeScale, 2 * strokeScale, Path.Direction.CW);
		// Fill the box.
		float fillLuminance = ColorMath.luminance(fillColor);
		// The luminance taken just above comes from the untinted fill color and is reused to pick
		// contrasting stroke and check-mark colors.
		applyColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(boxPath, paint);
		// Stroke the box
		paint.setStyle(Paint.Style.STROKE);
		if (inactive)
		{
			strokeColor = MaterialColors.GREY_500;
			paint.setStrokeWidth(1.5f * strokeScale);
		}
		else if (!completed)
		{
			int color = useAccentColor ? accentColor : MaterialColors.GREY_500;
			// Sum of absolute RGB channel differences, from 0 to 765. Example: a fill of
			// (255,255,255) against (250,248,252) gives 5 + 7 + 3 = 15, which is below 25, so the
			// border switches to white or grey by fill luminance to stay visible.
			int colorDifference = Math.abs(Color.red(fillColor) - Color.red(color)) +
					Math.abs(Color.green(fillColor) - Color.green(color)) +
					Math.abs(Color.blue(fillColor) - Color.blue(color));
			if (colorDifference < 25)
			{
				strokeColor = (fillLuminance < 0.75f) ? Color.WHITE : MaterialColors.GREY_700;
			}
			else
				strokeColor = color;
		}
		applyColor(strokeColor);
		canvas.drawPath(boxPath, paint);
		// The check mark is drawn last so it sits above the fill and border; inactive boxes use
		// dark grey, others white or grey by fill luminance.
		if (completed)
		{
			if (inactive)
				applyColor(MaterialColors.GREY_800);
			else if (fillLuminance < 0.75f)
				applyColor(Color.WHITE);
			else
				applyColor(MaterialColors.GREY_700);
			drawCheckMark(canvas);
		}
	}

	public final void drawCheckMark(Canvas canvas)
	{
		Path path = new Path();
		// The mark is laid out on a 24-unit grid. At size 48 the scale is 2, so the stroke starts
		// 7 pixels right of and 23 pixels below the top-left corner.
		final float scale = size / 24f;
		path.moveTo(bounds.left + 3.5f * scale, bounds.top + 11.5f * scale);
		path.lineTo(bounds.left + 9.5f * scale, bounds.top + 17.5f * scale);
		path.lineTo(bounds.left + 20.5f * scale, bounds.top + 5.5f * scale);
		paint.setStyle(Paint.Style.STROKE);
		// Uses whatever color the caller applied last, so callers set the mark color before
		// calling.
		paint.setStrokeWidth(1.8f * strokeScale);
		canvas.drawPath(path, paint);
	}

	/**
	 * Draws layers back to front: an optional rounded square in roll-up mode, a circle, then
	 * either the check mark or the pie wedge, and finally, for active roll-up, an inner ring at
	 * 0.85 of the radius.
	 */
	public final void drawProgress(Canvas canvas)
	{
		final float radius = size / 2;
		int color = 0;
		int fillColor = 0;
		int strokeColor;
		// One path is refilled and then rewound after each shape so that earlier shapes are not
		// drawn again.
		paint.setStrokeWidth(1.5f * strokeScale);
		Path path = new Path();
		boolean createCheckmark = progress == 100;
		if (inactive)
		{
			color = MaterialColors.GREY_700;
			strokeColor = color;
			if (displayMode == IndicatorType.RollUpProgress)
			{
				path.addRoundRect(bounds, 2.0f * strokeScale, 2.0f * strokeScale, Path.Direction.CW);
				applyColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint);
				applyColor(MaterialColors.GREY_500);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
				path.rewind();
			}
			// Inactive roll-up shows its circle only when complete or under 10 percent; the other
			// inactive modes always show a white circle with a grey border.
			if (createCheckmark || progress < 10 || displayMode != IndicatorType.RollUpProgress)
			{
				path.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
				if (displayMode != IndicatorType.RollUpProgress)
				{
					paint.setStyle(Paint.Style.FILL);
					applyColor(Color.WHITE);
					canvas.drawPath(path, paint);
				}
				applyColor(MaterialColors.GREY_500);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
				path.rewind();
			}
		}
		else
		{
			color = accentColor;
			fillColor = backgroundColor;
			// Contrast color for the check mark and the completed inner ring: grey on light
			// accents, white on dark ones.
			strokeColor = ColorMath.luminance(color) > 0.75f ? MaterialColors.GREY_700 : Color.WHITE;
			if (displayMode == IndicatorType.RollUpProgress)
			{
				path.addRoundRect(bounds, 2.0f * strokeScale, 2.0f * strokeScale, Path.Direction.CW);
				applyColor(color);
				// FILL_AND_STROKE grows the square by half the stroke width, so the accent also
				// covers its edge.
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawPath(path, paint);
				path.rewind();
				if (!createCheckmark)
				{
					path.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
					applyColor(fillColor);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawPath(path, paint);
					applyColor(color);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawPath(path, paint);
					path.rewind();
				}
			}
			else
			{
				path.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
				// A completed circle fills with the accent so the contrasting check mark stands
				// out; a pending one shows the background.
				applyColor(createCheckmark ? color : fillColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint);
				applyColor(color);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
				path.rewind();
			}
		}
		if (createCheckmark)
		{
			applyColor(strokeColor);
			drawCheckMark(canvas);
		}
		else if (progress > 0)
		{
			addPieWedge(path);
			applyColor(color);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, paint);
			path.rewind();
		}
		// Draw pie-stroke (roll-up case only).
		if (!inactive && displayMode == IndicatorType.RollUpProgress)
		{
			path.addCircle(bounds.centerX(), bounds.centerY(), radius * 0.85f, Path.Direction.CW);
			// While pending, the ring uses the background color to separate the wedge from the
			// circle's accent border; once complete, it uses the contrast color.
			applyColor(createCheckmark ? strokeColor : fillColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
		}
	}

	public final void addPieWedge(Path path)
	{
		// Converts percent to degrees; for example, progress 25 gives 90.
		float sweepAngle = (float)(progress * 360) / 100.0f;
		if (!outlinePie)
		{
			// Insetting by 1/8 of the width on every side leaves an oval 0.75 of the width across,
			// the same radius the outlined branch uses. Starting at -90 degrees puts the wedge's
			// edge at twelve o'clock, and positive sweeps run clockwise on the canvas.
			final float inset = 0.125f * bounds.width();
			RectF localOval = scratchRect;
			localOval.set(bounds);
			localOval.inset(inset, inset);
			float startAngle = -90.0f;
			path.moveTo(bounds.centerX(), bounds.centerY());
			path.arcTo(localOval, startAngle, sweepAngle);
			path.close();
		}
		else
		{
			float radius = 0.75f * size / 2;
			float x0 = bounds.centerX();
			float y0 = bounds.centerY();
			float angle = (float)(progress * 360) / 100.0f;
			path.moveTo(x0, y0);
			// The outline is built one quarter at a time: each full quarter passed adds an arc to
			// the next axis point (right, bottom, left), and a final arc runs to the end angle.
			// Example: progress 60 gives 216 degrees, so the arcs go top to right, right to
			// bottom, then bottom to (x0 - 0.59r, y0 + 0.81r).
			path.lineTo(x0, y0 - radius);
			float cx = x0;
			float cy = y0 - radius;
			if (angle > 90)
			{
				float x1 = x0 + radius;
				float y1 = y0;
				addCubicArc(path, x0, y0, cx, cy, x1, y1);
				cx = x1;
				cy = y1;
				if (angle > 180)
				{
					float x2 = x0;
					float y2 = y0 + radius;
					addCubicArc(path, x0, y0, cx, cy, x2, y2);
					cx = x2;
					cy = y2;
				}
				if (angle > 270)
				{
					float x3 = x0 - radius;
					float y3 = y0;
					addCubicArc(path, x0, y0, cx, cy, x3, y3);
					cx = x3;
					cy = y3;
				}
			}
			double finalAngle = (angle - 90) * Math.PI / 180.0;
			float xEnd = x0 + (float)(Math.cos(finalAngle) * radius);
			float yEnd = y0 + (float)(radius * Math.sin(finalAngle));
			addCubicArc(path, x0, y0, cx, cy, xEnd, yEnd);
			path.close();
		}
	}

	/**
	 * Approximates the circular arc around (ox, oy) from (x1, y1) to (x2, y2) with one cubic
	 * Bezier curve. Its control points lie on the tangents at both ends, and k is the tangent
	 * length relative to the radius. For a quarter turn of radius r from (0,-r) to (r,0), the dot
	 * product is 0, so both sums equal r squared and k = (sqrt 2 - 1) * 4/3, about 0.552; the
	 * first control point is then (ox + 0.552r, oy - r).
	 */
	public final void addCubicArc(Path path, float ox, float oy, float x1, float y1, float x2, float y2)
	{
		float v1x = x1 - ox, v1y = y1 - oy;
		float v2x = x2 - ox, v2y = y2 - oy;
		float magV1_2 = v1x * v1x + v1y * v1y;
		float magPlusDot = v1x * v2x + magV1_2 + v1y * v2y;
		// The divisor is the cross product of the two radius vectors; for the clockwise arcs of up
		// to a quarter turn that addPieWedge passes, it is positive.
		double k = (Math.sqrt(magV1_2 * 2 * magPlusDot) - magPlusDot) * (4.0 / 3.0) / (v1x * v2y - v1y * v2x);

		path.cubicTo((float) (ox + v1x - v1y * k), (float) (oy + v1y + v1x * k),
					 (float) (ox + v2x + v2y * k), (float) (oy + v2y - k * v2x),
					 x2, y2);
	}

	/**
	 * Every drawing color passes through here, so tintEnabled affects all layers at once.
	 */
	public final void applyColor(int color)
	{
		if (tintEnabled)
			paint.setColor(tintColor(color));
		else
			paint.setColor(color);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
	}

	public void setHighContrast(boolean highContrast)
	{
		this.highContrast = highContrast;
	}

	public void setTintEnabled(boolean tintEnabled)
	{
		this.tintEnabled = tintEnabled;
	}

	public void setInactive(boolean inactive)
	{
		this.inactive = inactive;
	}

	public void setOutlinePie(boolean outlinePie)
	{
		this.outlinePie = outlinePie;
	}

	public void setProgress(int percent)
	{
		progress = percent;
	}

	public final void setSize(float size)
	{
		// 16 pixels is the size at which strokeScale is 1; a 24-pixel icon draws strokes 1.5 times
		// as wide.
		final float kDefaultIconSize = 16f;
		this.size = size;
		strokeScale = size / kDefaultIconSize;
	}

	public void setAccentColor(int accentColor)
	{
		this.accentColor = accentColor;
	}

	public void setUseAccentColor(boolean useAccentColor)
	{
		this.useAccentColor = useAccentColor;
	}
}
