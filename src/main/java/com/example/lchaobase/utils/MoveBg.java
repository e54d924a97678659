/*
 * Slides a view with a 200 ms translate animation from start to end offsets and, through
 * setFillAfter, leaves it drawn at the end.
 */
package com.example.lchaobase.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class MoveBg {

	// 移动tab下方的背景图，停留在终点
	public static void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
