/*
 * A FrameLayout with two pages switched by horizontal swipes. Child 1, a ChatListGroup, fills the
 * frame, and child 0 is measured and placed in the right half. currentPage starts at 1.
 * onInterceptTouchEvent records the down point and claims mostly horizontal drags. onTouchEvent
 * then calls setSelect on release, which scrolls child 1 open or hidden and notifies the listener.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ChatGroup extends FrameLayout {
	OnChangeListener listener;
	Point start = new Point();
	int currentPage,dis;
	
	Context context;
	public ChatGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	public void init(){
		currentPage=1;
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int height = getHeight();
		int width = getWidth();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() != View.GONE) {
				if (i == 1 ) {
					view.layout(0, 0, width, height);
				} else if (i == 0) {
					// Child 0 is re-measured to exactly half the width so its content matches the
					// right-half slot it is placed in.
					view.measure(
							MeasureSpec.makeMeasureSpec(width / 2,
									MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(height,
									MeasureSpec.EXACTLY));
					view.layout(width / 2, 0, width, height);
				}
			}
		}
	}

	public void setCurrentPage(int i) {

		currentPage = i;
		// Unlike setSelect, switching to page 0 here only sets the open flag on child 1: no scroll
		// and no listener call.
		if (i == 0) {

			ChatListGroup clg=(ChatListGroup) this.getChildAt(1);
			clg.setOpen(true);
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		System.out.println("move");
		boolean result = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start.set((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			float disx = ev.getX() - start.x;
			float disy = ev.getY() - start.y;
			System.out.println("currentpage:" + currentPage);

			// A drag counts as horizontal once it exceeds 16 px and dominates vertically; e.g. dx
			// = -20 with dy = 10 passes (0.5), but dy = 25 does not (1.25).
			if (Math.abs(disx) > 16 && Math.abs(disy) / Math.abs(disx) < 1.0f) {
				if (currentPage == 1) {
					result = true;
				} else {
					View view = getChildAt(0);
					Rect rect = new Rect();
					view.getHitRect(rect);
					// On page 0, drags that start inside child 0 are left to that child.
					if (rect.contains(start.x, start.y)) {
						System.out.println("false");

						break;
					} else {
						System.out.println("true");
						result = true;
					}
				}
			}
			break;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Measured from the down point saved in onInterceptTouchEvent; with width 600, a
			// leftward release of at least 200 px moves from page 1 to page 0.
			int scrollx = (int) (event.getX() - start.x);
			int width = getWidth();
			if (scrollx < 0 && Math.abs(scrollx) >= width / 3
					&& currentPage == 1) {
				setSelect(0);
			} else if (scrollx > 0 && currentPage == 0) {
				setSelect(1);
			}
			break;
		}
		// Always consumes the event, so every touch reaching this view stays here.
		return true;
	}

	public interface OnChangeListener {
		void onChange(int index);
	}

	public void setListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setSelect(int index) {
		// Accepts only indices below the child count; with two children, 0 and 1 are valid, and
		// each case acts only when the page actually changes.
		if (index < getChildCount() && index >= 0) {
			int width = getWidth();
			switch (index) {
			case 0:
				if (currentPage != 0) {

					ChatListGroup clg=(ChatListGroup) this.getChildAt(1);
					clg.scrollToOpen();
					currentPage = 0;
					if (listener != null) {
						listener.onChange(currentPage);
					}
				}
				break;
			case 1:
				if (currentPage != 1) {

					ChatListGroup clg=(ChatListGroup) this.getChildAt(1);
					clg.scrollToHide();
					currentPage = 1;
					if (listener != null) {
						listener.onChange(currentPage);
					}
				}
				break;
			}
		}
	}

}
