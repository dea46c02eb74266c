/*
 * Draws an on/off slide switch from drawable bitmaps and lets the user flip it by touch. init
 * decodes the bitmaps, fixes the slider's off and on positions and prepares an offscreen bitmap
 * with its own canvas. onDraw picks the slider's x from the drag position or the current state,
 * and createMaskBitmap composites the bar, frame and slider into that shared bitmap. onTouch
 * tracks the finger, and lifting it toggles NowChoose and may notify the OnChangedListener;
 * setSwitch and setSwitchWithoutListener set the state from code.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bririvia.bohaojingling.R;

public class SlipButton extends View  implements View.OnTouchListener 
{
    private boolean NowChoose = false;
    /**
     * True from ACTION_DOWN until UP or CANCEL; while it is set, onDraw follows the finger instead
     * of the state.
     */
    private boolean OnSlip = false;
    private float DownX,NowX;
    /**
     * Set once a listener is registered; setSwitch and ACTION_UP check it together with a non-null
     * ChgLsn.
     */
    private boolean isChgLsnOn = false;
    
    private OnChangedListener ChgLsn;
    private Rect Btn_On,Btn_Off;
    
   public Bitmap bg_on,bg_off,slip_btn;
   
   public SlipButton(Context context) 
    {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init();
    }

	public void setSwitch(boolean isOpen) {
		boolean LastChoose = NowChoose;
		NowChoose = isOpen;
		// Notifies only when the state actually changes and a listener was registered.
		if( isChgLsnOn && LastChoose != NowChoose && ChgLsn != null ) {
            ChgLsn.OnChanged(NowChoose, this);       
		}
		invalidate();
	}
	
	public void setSwitchWithoutListener(boolean isOpen) {
		NowChoose = isOpen;

		invalidate();
	}
	
	public boolean getSwitch() {
    	return NowChoose;
    }
    
  	public Bitmap  maskBitmap;//遮罩层 图片
  	public Bitmap  bgBitmap;//背景
  	public Bitmap  slidingbarBitmap;//滑动条 图片
  	public Bitmap  transparent;
    
    private void init() 
    {
        BitmapFactory.Options option = new BitmapFactory.Options();
        
        if (maskBitmap == null) {
        	maskBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.sliding_btn_mask,option);
		}
        if (slidingbarBitmap == null) {
        	slidingbarBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.sliding_btn_bar,option);
		}
        if (bgBitmap == null) {
        	bgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.sliding_btn_frame,option);
		}
        if (bg_on == null) {
        	bg_on   = BitmapFactory.decodeResource(getResources(),R.drawable.sliding_btn_frame,option);
		}
        if (bg_off == null) {
        	bg_off   =BitmapFactory.decodeResource(getResources(),R.drawable.sliding_btn_frame,option);
		}
        if (slip_btn == null) {
        	slip_btn = BitmapFactory.decodeResource(getResources(),R.drawable.sliding_btn_slider,option);
		}
        if (transparent== null) {
        	transparent  = BitmapFactory.decodeResource(getResources(),R.drawable.sliding_btn_empty,option);
		}
        
        // Btn_Off starts at x 0 and Btn_On at the frame width minus the slider width, so the
        // slider's left edge ranges from 0 to Btn_On.left; a 100 px frame with a 40 px slider
        // gives Btn_On.left 60.
        Btn_Off = new Rect(0,0,slip_btn.getWidth(),slip_btn.getHeight());
        Btn_On = new Rect(bg_on.getWidth()-slip_btn.getWidth(),0,bg_on.getWidth(),slip_btn.getHeight());



        setOnTouchListener(this);
        int w = maskBitmap.getWidth();
        int h = maskBitmap.getHeight();

        // The offscreen bitmap and its canvas exist only for a mask with positive size, and
        // createMaskBitmap applies the same check before drawing to them.
        if(w > 0 && h > 0)
        {
            if(masked == null) {
                masked = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
            }
            canvas = new Canvas(masked);
        }
    }
    
    /**
     * Draws into masked, not onto the screen; it is separate from the canvas passed to onDraw.
     */
    private Canvas canvas;
    public Bitmap masked;

    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        Paint paint = new Paint();
        float x = 0;

        // NowX is the raw touch x, clamped to 0..Btn_On.left: with Btn_On.left 60, touches at 75,
        // -5 and 30 put the slider at 60, 0 and 30.
        if(OnSlip) 
        {
            if (NowX >= Btn_On.left) {
            	/*滑动要移出右边*/
				x = Btn_On.left;
			}else if (NowX < 0) {
				/*滑动要移出左边*/
				x = Btn_Off.left;
			} else {
				/*活动中*/
				x = NowX;
			}
        } 
        else
        {
        	if (NowChoose) {
				/*开*/
				x = Btn_On.left;
			} else {
				/*关*/
				x = Btn_Off.left;
			}
        }

        Bitmap dest =createMaskBitmap(x);
        canvas.drawBitmap(dest,0, 0, paint);
    }

    public boolean onTouch(View v, MotionEvent event) 
    {
    	
    	switch (event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
            	setPressed(true);
                OnSlip = true;
                DownX = event.getX();
                NowX = DownX;
                break;
            case MotionEvent.ACTION_MOVE:
            	// Keeps a scrolling parent from taking over the gesture once the finger moves.
            	attemptClaimDrag();
                NowX = event.getX();          
                break;
            // A cancelled gesture snaps to the nearer side and does not notify the listener.
            case MotionEvent.ACTION_CANCEL:
            	setPressed(false);
            	OnSlip = false;
                
                // The midpoint uses int division, for example (101 - 40) / 2 = 30, so NowX of 30
                // or more ends on.
                if(NowX >=(bg_on.getWidth()-slip_btn.getWidth()) / 2)
                {
                    NowChoose = true;
                    NowX = Btn_On.left;
                }
                else 
                {
                	NowX = Btn_Off.left;
                    NowChoose = false;
                }
                break;  
            case MotionEvent.ACTION_UP:
            	setPressed(false);
            	OnSlip = false;
            	boolean LastChoose = NowChoose;
                // Lifting the finger toggles the state whatever the drag position was.
                if (!NowChoose) 
                {
                    NowChoose = true;
                    NowX = Btn_On.left;
                } 
                else 
                {
                    NowX = Btn_Off.left;
                    NowChoose = false;
                }
                if( isChgLsnOn && LastChoose != NowChoose && ChgLsn != null ) {
                    ChgLsn.OnChanged(NowChoose, this);       
                }
                break;
            default:
                break;
        }

        invalidate();
        // Consuming every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }
    
    public void SetOnChangedListener(OnChangedListener l) 
    {
    	// Turns notification on even when l is null; the null check on ChgLsn covers that case.
    	isChgLsnOn = true; 
        ChgLsn = l;
    }
    
    public Bitmap createMaskBitmap(float x) {
        Bitmap bitmap = null;
        int ballWidth = slip_btn.getWidth();
        if (maskBitmap != null) {
             int w = maskBitmap.getWidth();
             int h = maskBitmap.getHeight();
             if (w > 0 && h > 0) {

                 int color = 0xff000000;

                 Paint paint = new Paint();
                 paint.setAntiAlias(true);

                 canvas.drawARGB(0, 0, 0, 0);
                 paint.setColor(color);


                 canvas.drawBitmap(maskBitmap, 0, 0, paint);
                 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                 // The bar is shifted by x so it moves with the slider, and it is drawn with
                 // SRC_IN over the mask: with a 40 px slider and a 100 px mask, x 60 puts the bar
                 // at 0 and x 0 puts it at -60.
                 canvas.drawBitmap(slidingbarBitmap, ballWidth - w  + x,0, paint);
                 paint.reset();
                 canvas.drawARGB(0, 0, 0, 0);
                 canvas.drawBitmap(bgBitmap,0,0,paint);
                 paint.setXfermode(null);

                 canvas.drawARGB(0, 0, 0, 0);
                 canvas.drawBitmap(slip_btn,x,0,paint);
                 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                 canvas.drawARGB(0,0,0,0);
                 canvas.drawBitmap(transparent,0,0,paint);
                 // Returns the same shared masked bitmap on every call, so each call draws over
                 // the one before; the result is null when the mask has no size.
                 bitmap = masked;
             }
         }
        return bitmap;
    }

    
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
    /**
     * Recycled bitmaps cannot be drawn, so call this only once the switch is no longer shown.
     */
    public void destory(){
    	if(maskBitmap!=null){
    		maskBitmap.recycle();
    	}
    	if(slidingbarBitmap!=null){
    		slidingbarBitmap.recycle();
    	}
		if(bgBitmap!=null){
			bgBitmap.recycle();
		}
		
		if(bg_on!=null){
			bg_on.recycle();
		}
		if(bg_off!=null){
			bg_off.recycle();
		}
		if(slip_btn!=null){
			slip_btn.recycle();
		}
		if(transparent!=null){
			transparent.recycle();
		}
    	
    }
}
