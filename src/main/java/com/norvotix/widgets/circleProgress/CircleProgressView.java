/*
 * Draws a circular progress ring with centred text that animates between a list of items. setItems
 * reverses and stores the list, clears the children and calls buildLayout. buildLayout adds an
 * inner ProgressView and an info column of text views chosen by mode. When the ProgressView gets a
 * size, it writes its width into the outer progress field and calls buildLayout again; with the
 * ring already present, this selects type 2 through setCurrentSelected. That method waits 250 ms,
 * counts the text views from their last shown numbers to the chosen item's, and moves the ring
 * from the previous item's angle to the new one.
 */
package com.norvotix.widgets.circleProgress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import anim.ShakeInterpolator;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import app.res.AttrIds;
import app.res.DimenIds;
import app.res.IntegerIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.StyleableIds;
import app.res.ViewIds;

public class CircleProgressView extends RelativeLayout
{
	public Context context;
	public final RectF progressRect = new RectF();
	public final Paint progressPaint = new Paint();
	public final Paint trackPaint = new Paint();
	public int backgroundColor;
	public int progressColor;
	public int highlightColor;
	public TextViewCustom mainValueView;
	public TextViewCustom mainLabelView;
	public TextViewCustom subValueView;
	public TextViewCustom subLabelView;
	public TextViewCustom percentView;
	public ImageView leftIcon;
	public ImageView rightIcon;
	/**
	 * Holds the ProgressView's measured width in pixels, not a fraction; onDraw and drawRing size
	 * the disc and ring from it and draw nothing while it is 0.
	 */
	public float progress = 0;
	public float strokeWidth = 10;
	public int mode = 1;
	public ProgressView progressView;
	/**
	 * Starts from the largeLayout integer resource, but buildLayout replaces it with 14 dp before
	 * any use.
	 */
	public float textSize = getResources().getInteger(IntegerIds.largeLayout) == 1 ? 38 : 28;
	
	/**
	 * Multiplies both arc sweeps in drawRing.
	 */
	public int sweepScale = 1;
	public ArrayList<ProgressItem> items = new ArrayList<>();
	/**
	 * Index into items of the shown item; setCurrentSelected keeps the old index when no item has
	 * the requested type.
	 */
	public int currentIndex = 1;

	/**
	 * Last numbers shown in the text views; each becomes the starting point of the next count
	 * animation.
	 */
	public int mainValue = 0;
	public int subValue = 0;
	public int percentValue = 0;
	
	/**
	 * Item whose angle the ring last moved to; a new selection animates from its angle.
	 */
	public ProgressItem currentItem;
	
	public CircleProgressView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		this.context = context;
		initColors();
	}
	
	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// The field must be set before initColors, which resolves the colours through it.
		this.context = context;
		initColors();
		
		// Attributes are read with defStyleAttr as the default style and no default style
		// resource; the array is recycled right after reading.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.circleProgressView, defStyleAttr, 0);
		readAttributes(a);
		a.recycle();
	}
	
	@Override
	public Parcelable onSaveInstanceState()
	{
		// Only the superclass state goes into the bundle, under the key that
		// onRestoreInstanceState reads back.
		Bundle b = new Bundle();
		b.putParcelable("saved_instance", super.onSaveInstanceState());
		return b;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// A state that is not a Bundle goes to the superclass unchanged.
		if (state instanceof Bundle)
		{
			Bundle b = (Bundle) state;
			super.onRestoreInstanceState(b.getParcelable("saved_instance"));
		}
		else
		{
			super.onRestoreInstanceState(state);
		}
	}
	
	/**
	 * Picks the first item whose type matches; values and ring update after a 250 ms delay, and
	 * only when progressView exists.
	 */
	public void setCurrentSelected(final int type)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).getType() == type)
			{
				currentIndex = i;
				break;
			}
		}
		if (progressView != null)
		{
			// Stops any running view animation on the ring before the delayed update.
			if (progressView.getAnimation() != null)
				progressView.clearAnimation();
			
			progressView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (progressView != null)
					{
						// The bounds check matters because currentIndex keeps its default of 1
						// when no type matched, which is out of range for a one-item list.
						final ProgressItem item = currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex) : null;
						if (item != null)
						{
							if (mainValueView != null)
							{
								animateValue(mainValueView, mainValue, item.getValue());
								mainValue = item.getValue();
							}
							
							// Types 0 and 1 show the item's own text; type 2 and every other type
							// show fixed string resources instead.
							if (mainLabelView != null)
								mainLabelView.setText(item.getType() == 1 || item.getType() == 0 ? item.getText() : (getResources().getString(item.getType() == 2 ? StringIds2.mainLabelTypeTwo : StringIds2.mainLabelDefault)));
							
							// Types 0 and 1 have no secondary figure, so both sub views are
							// hidden; other types show them and count subValue.
							if (item.getType() == 1 || item.getType() == 0)
							{
								if (subValueView != null)
									subValueView.setVisibility(GONE);
								if (subLabelView != null)
									subLabelView.setVisibility(GONE);
							}
							else
							{
                                if (subValueView != null)
                                {
                                    subValueView.setVisibility(VISIBLE);
                                    animateValue(subValueView, subValue, item.getSubValue());
                                    subValue = item.getSubValue();
                                }

								if (subLabelView != null)
								{
									subLabelView.setVisibility(VISIBLE);
									subLabelView.setText(getResources().getString(item.getType() == 2 ? StringIds2.subLabelTypeTwo : StringIds2.subLabelDefault));
								}
							}
							
							if (percentView != null)
							{
								// getPercent turns the angle into a fraction; the cast truncates,
								// so 0.25 gives 25.
								animateValue(percentView, percentValue, (int) (item.getPercent() * 100));
								percentValue = (int) (item.getPercent() * 100);
							}
							
							if (leftIcon != null)
							{
								// An icon id of -1 hides the icon but keeps its space, since
								// INVISIBLE views still take part in layout.
								if (item.getIconLeftId() != -1)
								{
									leftIcon.setVisibility(VISIBLE);
									leftIcon.setBackground(ContextCompat.getDrawable(context, item.getIconLeftId()));
								}
								else
									leftIcon.setVisibility(INVISIBLE);
							}
							
							if (rightIcon != null)
							{
								if (item.getIconRightId() != -1)
								{
									rightIcon.setVisibility(VISIBLE);
									rightIcon.setBackground(ContextCompat.getDrawable(context, item.getIconRightId()));
								}
								else
									rightIcon.setVisibility(INVISIBLE);
							}
							
							// With no previous item, or an unchanged angle, the ring is redrawn at
							// once without a tween.
							if (currentItem == null || currentItem.getAngle() == item.getAngle())
							{
								currentItem = items.get(currentIndex);
								progressView.update(ContextCompat.getColor(getContext(), ResourceIds.progressAccent), item.getAngle());
							}
							else
							{
								// Otherwise the angle is tweened over 500 ms, for example from
								// -360 to -270, and each frame redraws the ring with the accent
								// colour.
								ValueAnimator anim = ValueAnimator.ofFloat(currentItem.getAngle(), item.getAngle());
								anim.setDuration(500);
								anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
								{
									@Override
									public void onAnimationUpdate(ValueAnimator animation)
									{
										progressView.update(ContextCompat.getColor(getContext(), ResourceIds.progressAccent), (Float) animation.getAnimatedValue());
									}
								});
								// currentItem is replaced before the animation runs, so a later
								// selection starts from this target angle even while the tween is
								// still running.
								currentItem = items.get(currentIndex);
								anim.start();
							}
						}
					}
				}
			}, 250);
		}
	}
	
	/**
	 * Creates the ring and info views when they are missing. It runs from setItems after all
	 * children are removed, and again from ProgressView.onSizeChanged, where the ring already
	 * exists and only a reselection happens.
	 */
	public final void buildLayout()
	{
		textSize = AppUtils.dpToPx(14);
		strokeWidth = AppUtils.dpToPx(1);
		
		// Margins grow with the item count: if dpToPx(14) returns 28, three items give fontSize 84
		// and a margin of 126 px on each side.
		float fontSize = textSize * items.size();
		
		// Lookup is by tag; after setItems has cleared the children it returns null, so a new ring
		// is built.
		progressView = (ProgressView) findViewWithTag("progressView");
		if (progressView == null)
		{
			progressView = new ProgressView(context);
			progressView.setTag("progressView");
			// The ALIGN rules below use this id to pin the info column to the ring's bounds.
			progressView.setId(ViewIds.progressView);
			addView(progressView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		else
		{
			// Reached from onSizeChanged: the ring is in place, so the item of type 2 is shown.
			setCurrentSelected(2);
		}
		
		LinearLayout infoLayout = (LinearLayout) findViewWithTag("infoLayout");
		if (infoLayout == null)
		{
			infoLayout = new LinearLayout(context);
			infoLayout.setTag("infoLayout");
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(ALIGN_START, ViewIds.progressView);
			params.addRule(ALIGN_TOP, ViewIds.progressView);
			params.addRule(ALIGN_END, ViewIds.progressView);
			params.addRule(ALIGN_BOTTOM, ViewIds.progressView);
			params.setMargins((int)(fontSize * 1.5f), (int)(fontSize * 1.5f), (int)(fontSize * 1.5f), (int)(fontSize * 1.5f));
			infoLayout.setGravity(Gravity.CENTER);
			infoLayout.setWeightSum(items.size());
			infoLayout.setOrientation(LinearLayout.VERTICAL);
			addView(infoLayout, params);

			// Mode 1 builds main and secondary value/label pairs and mode 2 builds a single
			// percent view. Other modes add no text views, and setCurrentSelected then skips every
			// text update through its null checks.
			if (mode == 1)
			{
				mainValueView = new TextViewCustom(context);
                mainValueView.setNewTextSize(4);
                mainValueView.setLines(1);
				mainValueView.setTextColor(ContextCompat.getColor(context, ResourceIds.valueText));
				mainValueView.setTypeface(Typeface.DEFAULT_BOLD);
				mainValueView.setGravity(Gravity.CENTER);
                mainValueView.setText("0");
				// Numbers stay left-to-right even in right-to-left layouts.
				mainValueView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				mainValueView.setTextDirection(View.TEXT_DIRECTION_LTR);
				infoLayout.addView(mainValueView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				mainLabelView = new TextViewCustom(context);
                mainLabelView.setNewTextSize(10);
                mainLabelView.setLines(1);
				mainLabelView.setTextColor(ContextCompat.getColor(context, ResourceIds.labelText));
				mainLabelView.setGravity(Gravity.CENTER);
                mainLabelView.setText("0");
				infoLayout.addView(mainLabelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				subValueView = new TextViewCustom(context);
                subValueView.setNewTextSize(4);
                subValueView.setLines(1);
				subValueView.setTextColor(ContextCompat.getColor(context, ResourceIds.valueText));
				subValueView.setTypeface(Typeface.DEFAULT_BOLD);
				subValueView.setGravity(Gravity.CENTER);
                subValueView.setText("0");
				subValueView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				subValueView.setTextDirection(View.TEXT_DIRECTION_LTR);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Extra top margin separates the secondary pair from the main one.
				params2.topMargin = getResources().getDimensionPixelSize(DimenIds.infoSpacing);
				infoLayout.addView(subValueView, params2);

				subLabelView = new TextViewCustom(context);
                subLabelView.setNewTextSize(10);
                subLabelView.setLines(1);
				subLabelView.setTextColor(ContextCompat.getColor(context, ResourceIds.labelText));
				subLabelView.setGravity(Gravity.CENTER);
                subLabelView.setText("0");
				infoLayout.addView(subLabelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				// Sub views start hidden; setCurrentSelected shows them for types other than 0 and
				// 1.
				subValueView.setVisibility(GONE);
				subLabelView.setVisibility(GONE);
			}
			else if (mode == 2)
			{
				percentView = new TextViewCustom(context);
                percentView.setNewTextSize(2);
				percentView.setTextColor(ContextCompat.getColor(context, ResourceIds.progressAccent));
				percentView.setTypeface(Typeface.DEFAULT_BOLD);
				percentView.setGravity(Gravity.CENTER);
				infoLayout.addView(percentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
		}
	}
	
	/**
	 * mode comes from the styleable attribute and is 1 when the attribute is absent.
	 */
	public final void readAttributes(TypedArray a)
	{
		mode = a.getColor(StyleableIds.circleProgressViewMode, 1);
	}
	
	public final void initColors()
	{
		backgroundColor = ContextCompat.getColor(context, ResourceIds.circleBackground);
		progressColor = ContextCompat.getColor(context, ResourceIds.circleProgress);
		highlightColor = ContextCompat.getColor(context, ResourceIds.circleHighlight);
	}
	
	public final void animateValue(final TextViewCustom target, final int min, final int max)
	{
		Animation shake = AnimationUtils.loadAnimation(context, AttrIds.shake);
		LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();

        final ShakeInterpolator shakeAnim = new ShakeInterpolator(0.1D, 15.0D);
		shake.setInterpolator(shakeAnim);
		
		// Counts whole numbers from min to max over 400 ms, slowing toward the end.
		ValueAnimator vAnimator = new ValueAnimator();
		vAnimator.setInterpolator(interpolator);
		vAnimator.setObjectValues(min, max);
		vAnimator.setDuration(400);
		
		vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int value = (int) animation.getAnimatedValue();
				
				// The pattern groups digits in threes. getDecimalFormatSymbols returns a copy, so
				// the edited symbols must be set back for the space separator to apply; for
				// example, 1234567 shows as 1 234 567.
				DecimalFormat myFormatter = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
				DecimalFormatSymbols symbols = myFormatter.getDecimalFormatSymbols();
				symbols.setGroupingSeparator(' ');
				myFormatter.setDecimalFormatSymbols(symbols);
				
				String formatedValue = myFormatter.format(value);
				
				// Mode 1 shows the plain number and mode 2 appends a percent sign; other modes
				// leave the text unchanged.
				switch (mode)
				{
					case 1:
					{
						target.setText(formatedValue);
						break;
					}
					case 2:
					{
						target.setText(formatedValue + "%");
						break;
					}
				}
			}
		});
		vAnimator.start();
	}
	
	/**
	 * The given list is stored by reference and reversed in place, so the caller's list changes
	 * order too. A null list still clears all children but keeps the previous items.
	 */
	public void setItems(ArrayList<ProgressItem> items)
	{
		// Children are removed without requesting a layout pass, so buildLayout's tag lookups find
		// nothing and recreate both views.
		removeAllViewsInLayout();
		
		if (items != null)
		{
			this.items = items;
			Collections.reverse(items);
			buildLayout();
		}
	}
	
	/**
	 * Draws a filled disc and the progress ring, sized from the outer progress field; its own
	 * progress field is the ring angle set by update.
	 */
	public class ProgressView extends View
	{
		public int color;
		public float progress = 0;
		
		public ProgressView(Context context)
		{
			this(context, null);
		}
		
		public ProgressView(Context context, AttributeSet attrs)
		{
			this(context, attrs, 0);
		}
		
		public ProgressView(Context context, AttributeSet attrs, int defStyleAttr)
		{
			super(context, attrs, defStyleAttr);
		}
		
		/**
		 * angle is a ProgressItem angle, -360 for none and 0 for full; invalidate schedules onDraw
		 * with it.
		 */
		public void update(int color, float angle)
		{
			this.progress = angle;
			this.color = color;
			invalidate();
		}
		
		@Override
		public void onDraw(Canvas canvas)
		{
			// Nothing is drawn until onSizeChanged has stored a positive width.
			if (CircleProgressView.this.progress > 0)
			{
				progressPaint.setStyle(Paint.Style.FILL);
				progressPaint.setColor(ContextCompat.getColor(CircleProgressView.this.context, ResourceIds.circleFill));
				canvas.drawCircle(CircleProgressView.this.progress / 2, CircleProgressView.this.progress / 2, CircleProgressView.this.progress / 2, progressPaint);
				
				drawRing(canvas);
			}
		}
		
		public final void drawRing(Canvas canvas)
		{
			// Stroke is 8.5% of the diameter, truncated. A 400 px view gives 34 px, radius 200,
			// circleRadius 183, circleSize 366 and left/top 17, so the stroke stays inside the
			// view; the ring margin insets the rect further.
			final int STROKE_WIDTH = (int) (CircleProgressView.this.progress * 0.085f);
			final float MARGIN = getResources().getDimensionPixelSize(DimenIds.ringMargin) + 0;
			float radius = CircleProgressView.this.progress / 2;
			float circleRadius = radius - (STROKE_WIDTH / 2.0f);
			float circleSize = circleRadius * 2;
			float left = (CircleProgressView.this.progress - circleSize) / 2;
			float top = (CircleProgressView.this.progress - circleSize) / 2;
			progressRect.set(left + MARGIN, top + MARGIN, left + circleSize - MARGIN, top + circleSize - MARGIN);
			
			progressPaint.setAntiAlias(true);
			progressPaint.setStyle(Paint.Style.STROKE);
			progressPaint.setStrokeWidth(STROKE_WIDTH);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);
			progressPaint.setColor(progressColor);
			
			trackPaint.setAntiAlias(true);
			trackPaint.setStyle(Paint.Style.STROKE);
			trackPaint.setStrokeWidth(STROKE_WIDTH);
			trackPaint.setStrokeCap(Paint.Cap.ROUND);
			trackPaint.setColor(this.color);
			trackPaint.clearShadowLayer();

			// Unqualified progress here is this view's angle, not the outer width. For angles from
			// -360 to 0 this sweep stays between 361 and 721 degrees, so it paints the whole ring
			// in progressColor.
			canvas.drawArc(progressRect, 270, sweepScale * (1f - progress + 360), false, progressPaint);

			// The track arc starts at the top and sweeps clockwise by angle + 360, so -270 draws
			// 90 degrees, a quarter, over the full ring drawn first.
			canvas.drawArc(progressRect, 270, sweepScale * (progress + 360), false, trackPaint);
		}
		
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			// Forces a square: 300x500 becomes 300x300 and 500x300 also becomes 300x300; a zero
			// width falls to the height branch.
			if (getMeasuredHeight() > getMeasuredWidth() && getMeasuredWidth() > 0)
			{
				setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
			}
			else
			{
				setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
			}
		}
		
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			// Stores the diameter for drawing, then rebuilds, which reselects type 2 since the
			// ring already exists.
			CircleProgressView.this.progress = getMeasuredWidth();
			
			if (CircleProgressView.this.progress > 0)
				buildLayout();
		}
	}
	
	/**
	 * Serializable data for one ring state; the angle is stored as a negative sweep and getPercent
	 * converts it back.
	 */
	public static class ProgressItem implements Serializable
	{
		public final int type;
		/**
		 * Per-instance constant; the angle maths in setAngle and getPercent depends on it being
		 * -360.
		 */
		public final int FULL_ANGLE = -360;
		
		public float angle = 0;
		public final String text;
		public final int iconLeftId;
		public final int iconRightId;
		
		public int value = 0;
		public int subValue = 0;
		
		public ProgressItem(int type, String text, int iconLeftId, int iconRightId)
		{
			this.type = type;
			// Starts at -360, which means zero progress.
			this.angle = FULL_ANGLE * (1 - 0);
			this.text = text;
			this.iconLeftId = iconLeftId;
			this.iconRightId = iconRightId;
		}
		
		public int getType()
		{
			return type;
		}
		
		public float getAngle()
		{
			return angle;
		}
		
		public String getText()
		{
			return text;
		}
		
		public int getIconLeftId()
		{
			return iconLeftId;
		}
		
		public int getIconRightId()
		{
			return iconRightId;
		}
		
		public int getValue()
		{
			return value;
		}
		
		public int getSubValue()
		{
			return subValue;
		}
		
		public void setValue(int value)
		{
			this.value = value;
		}
		
		public void setSubValue(int subValue)
		{
			this.subValue = subValue;
		}
		
		// The angle is kept as a negative sweep: no progress is -360, full progress is 0.
		public void setAngle(float angle)
		{
			// angle is a fraction here: 0.25 stores -270, and 1 stores 0.
			this.angle = FULL_ANGLE * (1 - angle);
		}
		
		public float getPercent()
		{
			// Inverse of setAngle: -270 / -360 = 0.75, so the result is 0.25.
			return 1 - (angle / (float) FULL_ANGLE);
		}
	}
}
