/*
 * Small view helpers: sliding a panel in or out with animations from the app's resources, and
 * loading a font from assets.
 */
package com.bit.uniondaily.system;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bit.uniondaily.R;

public class UIUtil {

	public static void showPanel(Context ctx, View panel, boolean slideUp) {
		Animation slideIn;
		// slideUp picks slide_in; false picks slide_out_top.
		if (slideUp) {
			slideIn = AnimationUtils.loadAnimation(ctx, R.anim.slide_in);
		} else {
			slideIn = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_top);
		}
		panel.startAnimation(slideIn);
		
		// The view is made visible right after the animation starts, so it shows during the slide
		// in.
		panel.setVisibility(View.VISIBLE);
	}
	
	public static void hidePanel(Context ctx, View panel,boolean slideDown) {
		Animation slideOut;
		if (slideDown) {
			slideOut = AnimationUtils.loadAnimation(ctx, R.anim.slide_out);
		} else {
			slideOut = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_top);
		}
		panel.startAnimation(slideOut);
		panel.setVisibility(View.GONE);
	}
	
	public static Typeface mm(Context cmx){
		// Creates a new Typeface from the asset on every call.
		return Typeface.createFromAsset(cmx.getAssets(), "font/Zawgyi-One.ttf");
	}
	
}
