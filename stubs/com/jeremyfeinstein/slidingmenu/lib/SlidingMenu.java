// A small stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which cannot be had
// here. It holds the menu ("behind") and the screen's content ("above") and opens or closes at once,
// without animation: open shows the menu and moves the content right, leaving behindOffset of it visible.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final Layer behind;
	private final Layer above;
	private boolean open;
	private boolean slidingEnabled = true;
	private int touchModeAbove;
	private int behindOffset;
	private float behindScrollScale;
	private boolean fadeEnabled;
	private float fadeDegree;
	private OnOpenListener onOpenListener;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		behind = new Layer(context, true);
		above = new Layer(context, false);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the screen's content view on top. */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	/** Puts the menu view underneath. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void toggle() {
		open = !open;
		apply();
		if (open && onOpenListener != null) {
			onOpenListener.onOpen();
		}
	}

	public boolean isMenuShowing() {
		return open;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/** 0 = drag from the left edge, 1 = drag anywhere, 2 = no dragging. */
	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
		apply();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	/**
	 * In the library the menu scrolls by this share of its move while the content slides; here the
	 * scale only shifts the hidden menu while it is closed.
	 */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setBackgroundImage(int drawableRes) {
		setBackgroundResource(drawableRes);
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		behind.transformer = t;
	}

	public void setAboveCanvasTransformer(CanvasTransformer t) {
		above.transformer = t;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	private void apply() {
		behind.setVisibility(open ? View.VISIBLE : View.GONE);
		above.setTranslationX(open ? Math.max(0, getWidth() - behindOffset) : 0);
		behind.setTranslationX(open ? 0 : -behind.getWidth() * behindScrollScale);
		behind.invalidate();
		above.invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		above.setTranslationX(open ? Math.max(0, getWidth() - behindOffset) : 0);
	}

	// A horizontal drag opens (to the right) or closes (to the left) the menu.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragToggles(ev.getX());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragToggles(ev.getX())) {
			toggle();
		}
		return slidingEnabled;
	}

	/**
	 * Unlike the library, where the content follows the finger, a drag past three touch slops
	 * flips the menu at once.
	 */
	private boolean dragToggles(float x) {
		if (!slidingEnabled || touchModeAbove == TOUCHMODE_NONE) {
			return false;
		}
		int slop = 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop();
		boolean fromEdge = touchModeAbove == TOUCHMODE_FULLSCREEN || downX < slop;
		return (!open && x - downX > slop && fromEdge) || (open && x - downX < -slop);
	}

	private class Layer extends FrameLayout {
		private final boolean isBehind;
		CanvasTransformer transformer;

		Layer(Context context, boolean isBehind) {
			super(context);
			this.isBehind = isBehind;
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Only 0 or 1 reaches the transformer; the library passes the fractions in between
			// while the menu slides.
			float percentOpen = open ? 1f : 0f;
			canvas.save();
			if (transformer != null) {
				transformer.transformCanvas(canvas, percentOpen);
			}
			super.dispatchDraw(canvas);
			canvas.restore();
			if (isBehind && fadeEnabled) {
				canvas.drawColor(Color.argb((int) (fadeDegree * (1 - percentOpen) * 255), 0, 0, 0));
			}
		}
	}
}
