/*
 * Plays a quick pulse on a view. Over 400 ms, X and Y scale together from 1.0 up to 1.3, down to
 * 0.7, and back to 1.0.
 */
package com.galravia.decoratehouse.anim;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class RippleAnimation {

	public static void startAnimation(View view){
		AnimatorSet animatorSet=new AnimatorSet();
		ObjectAnimator scaleXAnimator=ObjectAnimator.ofFloat(view, "scaleX", 1.0f,1.3f,0.7f,1.0f);
		ObjectAnimator scaleYAnimator=ObjectAnimator.ofFloat(view, "scaleY", 1.0f,1.3f,0.7f,1.0f);
		animatorSet.playTogether(scaleXAnimator,scaleYAnimator);
		animatorSet.setDuration(400);
		animatorSet.start();
	}
	
}
