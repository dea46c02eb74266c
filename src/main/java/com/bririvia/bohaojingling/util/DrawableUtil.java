/*
 * Draws a title in black and an optional summary 30 pixels lower onto a new ARGB bitmap of the
 * requested size. The result is wrapped as a drawable using the stored context's resources. Both
 * strings begin at the bitmap's centre point with the paint's default left alignment, so the text
 * runs rightward from the middle.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtil {
	
	private Context mContext;
	
	public DrawableUtil(Context context) {
		mContext=context;
	}

	public Drawable drawText(int width,int height,String title,String summary){
	    Bitmap bitmap=Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
	    Canvas canvas= new Canvas(bitmap);
	    Paint paint= new Paint();
	    paint.setColor(Color.BLACK);
	    paint.setTextSize(20);
	    ViewPoint center=getCenterPoint(width, height);
	    canvas.drawText(title,center.witdh,center.height, paint);
	    paint.setTextSize(14);
	    if (summary!=null) {
	    	canvas.drawText(summary,center.witdh,center.height+30,paint);
	    }
	    canvas.save();
	    canvas.restore();
		BitmapDrawable drawable=new BitmapDrawable(mContext.getResources(), bitmap);
		return drawable;
	}
	
	/**
	 * Integer division rounds odd sizes down: 101×51 gives x 50, y 25.
	 */
	private ViewPoint getCenterPoint(int width,int height){
		ViewPoint viewPoint=new ViewPoint();
		viewPoint.height=height/2;
		viewPoint.witdh=width/2;
		return viewPoint;
	}
	
	class ViewPoint{
		int height;
		int witdh;
	}
}
