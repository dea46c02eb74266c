/*
 * Lays out side-by-side panes and switches among three pages by scrolling its own content with a
 * Scroller. Page 1 shows the full-width centre pane; pages 0 and 2 scroll so a side pane fills
 * most of the width while a strip of the centre pane stays visible at the edge. Touch interception
 * decides when a gesture belongs to this view, actionUp turns the release point into a page change
 * through setSelect, and computeScroll drives the animation and reports the new page to the
 * OnChangeListener once it finishes.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.bririvia.bohaojingling.DialerContactsActivity;

public class DialerMainGroup extends FrameLayout{
	Context context;
	Scroller scroller; 
	/**
	 * Width of the centre-pane strip left showing on side pages, a ninth of the width; set in
	 * onLayout.
	 */
	int dis;
	/**
	 * Down point of the current gesture, shared by interception and actionUp.
	 */
	PointF start = new PointF();
	boolean canFling = true;
	/**
	 * When false, a leftward swipe on page 1 can't open page 2; direct setSelect calls are not
	 * affected.
	 */
	boolean canLeft = true;
	/**
	 * 0, 1 or 2; starts at 1 and changes only in doActualSetSelect.
	 */
	int currentPage;
	int touchSlop;
	/**
	 * Set on ACTION_DOWN when the gesture may become a page swipe; ACTION_MOVE intercepts only
	 * while it holds.
	 */
	boolean flag;
	/**
	 * Set when a page change starts its scroll; computeScroll clears it after notifying the
	 * listener once.
	 */
	boolean scroll;
	OnChangeListener listener;
	public DialerMainGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void init(){
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		currentPage = 1;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int measuredHeight = getHeight();
		int measuredWidth = getWidth();
		// Example: width 900 gives dis 100, so in content coordinates child 0 spans -800..0, child
		// 1 0..900, child 2 900..1700 and child 3 1700..2600.
		dis = measuredWidth/9;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v.getVisibility() != View.GONE) {
				// Only the two side panes are re-measured here, to the width minus the strip;
				// children 1 and 3 keep the size from the normal measure pass.
				if (i==0) {
					v.measure(MeasureSpec.makeMeasureSpec(measuredWidth-dis, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
					v.layout(-measuredWidth+dis, 0, 0, measuredHeight);
				}else if (i==2) {
					v.measure(MeasureSpec.makeMeasureSpec(measuredWidth-dis, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
					v.layout(measuredWidth, 0, 2*measuredWidth-dis, measuredHeight);
					
				}else if (i==1) {
					v.layout(0, 0, measuredWidth, measuredHeight);
				}else if (i==3) {
					v.layout(2*measuredWidth-dis, 0, 3*measuredWidth-dis, measuredHeight);
				}
			}
		}
	}
	
	@Override
	public void computeScroll()
	 { 
	  super.computeScroll(); 
	                 //先判断scroller滚动是否完成 
	 if (scroller.computeScrollOffset())
	   { 
	               //这里调用View的scrollTo()完成实际的滚动 
	   scrollTo(scroller.getCurrX(), scroller.getCurrY());
	               //必须调用该方法，否则不一定能看到滚动效果 
	   invalidate();
	  }
	 else if (scroll) {
		// Reached on the first frame after the animation ends; clearing scroll means each page
		// change is reported only once.
		if (listener!=null) {
			listener.onChange(currentPage);
		}
		scroll = false;
	}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// Intercepts unless a branch below clears this.
		boolean flag2 = true;
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			{
				flag = false;
				start.set(ev.getX(), ev.getY());
				View v0 = getChildAt(1);
				Rect rect = new Rect();
				v0.getHitRect(rect);
				// Shifts child 1's rect into screen coordinates. On page 2 with width 900 the
				// scroll is 800, so the rect becomes -800..100 and only touches in the left 100
				// pixels hit it.
				rect.offset(-getScrollX(), -getScrollY());
				// On page 1 the down event is left to the children but a later horizontal move may
				// still be taken over; on a side page a down on the visible strip is taken at
				// once, so a tap there can return to page 1.
				if (currentPage==1) {
					flag = true;
					flag2 = false;
				}else {
					if (rect.contains((int) ev.getX(), (int) ev.getY())) {
						flag = true;
					}else {
						flag2 = false;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			{
				float disx = ev.getX()-start.x ;
				float disy = ev.getY()-start.y;
				if (Math.abs(disx)!=0) {
					// Takes over only a mostly horizontal move longer than the touch slop plus 15
					// pixels; this break keeps flag2 true, and any other move falls through to the
					// false case below.
					if ((Math.abs(disy)/Math.abs(disx))<1&&(Math.abs(disx)>touchSlop+15)&&flag) {
						break;
					}	
				}
			}
		case MotionEvent.ACTION_UP:
        default:
        	flag2 = false;
		}
		return flag2;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// With flinging off, events are still consumed but never change the page.
		if (!canFling) {
			return true;
		}
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			actionUp(event.getX());
		default:
			break;
		}
		return true;
	}
	private void actionUp(float x) {
		// Horizontal distance from the down point stored during interception.
		int i = (int) (x - start.x);
		int width = getWidth();
		// 10000 marks that the gesture didn't start in the edge strip of a side page; del1 covers
		// page 2's left strip, del2 page 0's right strip.
		int del2 = 10000;
		int del1 = 10000;
		if (currentPage==2&&start.x<=dis) {
			del1 = Math.abs((int) (x - start.x));
		}else if (currentPage == 0&&start.x>=width-dis) {
			del2 = Math.abs((int) (x - start.x));
		}
		// Checks run in order and the first match wins. Example with width 900: on page 1 a drag
		// from 700 to 350 gives i = -350, beyond 300, so page 2 opens if canLeft allows; on page 2
		// a release at x = 80 returns to page 1. A short drag changes nothing.
		if (x<=dis&&currentPage==2) {
			setSelect(1,true);
		}else if (Math.abs(i)>width/3&&i<0&&currentPage == 1&&canLeft) {
			setSelect(2,true);
		}else if (Math.abs(i)>width/3&&i>0&&currentPage == 1) {
			setSelect(0,true);
		}else if (x>=width-dis&&currentPage == 0) {
			setSelect(1,true);
		}else if (del1!=10000&&del1>width/3&&currentPage == 2) {
			setSelect(1,true);
		}else if (del2!=10000&&del2>width/3&&currentPage == 0) {
			setSelect(1,true);
		}
	}
	public void setListener(OnChangeListener listener) {
		this.listener = listener;
	}
	
	public interface OnChangeListener {
		public void onChange(int currentPage);
	}
	public int getCurrentPage() {
		return currentPage;
	}
	
	public void doActualSetSelect(int index, boolean music) {
		// The listener must be a DialerContactsActivity, whose skin and player supply the
		// page-change sound.
		DialerContactsActivity dold = (DialerContactsActivity)listener;
		// Each case animates over 500 ms from the current scroll to the page's offset: -(width -
		// dis), 0 or width - dis. Selecting the current page still animates back to it but plays
		// no sound and sends no notification.
		if (index < getChildCount() && index >= 0) {
			int width = getWidth();
			switch (index) {
			case 0:
				float x = getScrollX();
				float y = getScrollY();
				Log.i("hahahaha1", x+";"+y);
				scroller.startScroll(getScrollX(), getScrollY(), -width+dis-getScrollX(), 0-getScrollY(), 500);
				postInvalidate();
				if (currentPage != 0) {
					if (dold.mSkinCommon != null && music) {
                        dold.playPhone(dold.player, dold.mSkinCommon.def_ussd,
                                dold.ussdPlayerId, dold.mSkinCommon.ussd);
                    }
					currentPage = index;
					scroll = true;
				}
				break;
			case 1:

				x = getScrollX();
				y = getScrollY();
				Log.i("hahahaha2", x+";"+y);
				scroller.startScroll(getScrollX(), getScrollY(), 0-getScrollX(), 0-getScrollY(), 500);
				postInvalidate();
				if (currentPage != 1) {
					if (dold.mSkinCommon != null && music) {
                        dold.playPhone(dold.player, dold.mSkinCommon.def_ussd,
                                dold.ussdPlayerId, dold.mSkinCommon.ussd);
                    }
					currentPage = index;
					scroll = true;
				}
				break;
			case 2:

				x = getScrollX();
				y = getScrollY();
				Log.i("hahahaha3", x+";"+y);
				scroller.startScroll(getScrollX(), getScrollY(), width-dis-getScrollX(), 0-getScrollY(), 500);
				postInvalidate();
				if (currentPage != 2) {
					if (dold.mSkinCommon != null && music) {
                        dold.playPhone(dold.player, dold.mSkinCommon.def_ussd,
                                dold.ussdPlayerId, dold.mSkinCommon.ussd);
                    }
					currentPage = index;
					scroll = true;
				}
				break;
			default:
				break;
			}
		}
	}
	
	public void setSelect(final int index, final boolean music){
		InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// When the input method is active, the keyboard is hidden first and the switch runs 100 ms
		// later.
		if (mgr.isActive()) {
			mgr.hideSoftInputFromWindow(getWindowToken(), 0);
			
			// Give the keyboard time to hide before switching pages
			postDelayed(new Runnable() {

				@Override
				public void run() {
					doActualSetSelect(index, music);
				}
			}, 100);
		}else {
			doActualSetSelect(index, music);
		}
		
	}
	public void setCanFling(boolean canFling) {
		this.canFling = canFling;
	}
	public void setCanLeft(boolean canLeft) {
		this.canLeft = canLeft;
	}
	
	public boolean isCanFling() {
		return canFling;
	}
}
