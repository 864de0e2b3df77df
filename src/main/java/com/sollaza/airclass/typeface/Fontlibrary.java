/*
 * Exposes one shared instance whose mTypeface loads a typeface from a font file in the app assets.
 * Each call creates a new Typeface object.
 */
package com.sollaza.airclass.typeface;

import android.content.Context;
import android.graphics.Typeface;

public class Fontlibrary {
	private final static Fontlibrary M_TYPEFACE=new Fontlibrary();
	
	
	public static Fontlibrary getInstance(){
		return M_TYPEFACE;
	}
	
	
	 public Typeface  mTypeface(Context mContext){
		  Typeface mTypeface = Typeface.createFromAsset ( mContext.getAssets(), "fonts/STXINGKA.ttf" );

		return mTypeface;
		  
	  }
	

	
}
