/*
 * Shows a Volley-loaded image in one ImageView and can play an animation once a real bitmap
 * arrives. The constructors and setters fill the fields. A resource id of 0 means "no image", so a
 * state that has no id set leaves the view as it is.
 */
package com.galravia.decoratehouse.anim;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 图片加载动画监听器
 *
 */
public class AnimImageListener implements ImageLoader.ImageListener {
	
	ImageView view;
	/**
	 * Both ids default to 0 when the chosen constructor does not take them. The setters can fill
	 * them in later.
	 */
	int errorImageResId;
	int defaultImageResId;
	Animation animation;
	
	public AnimImageListener(ImageView view){
		this.view = view;
	}
	
	public AnimImageListener(ImageView view,int errorImageResId){
		this.view = view;
		this.errorImageResId = errorImageResId;
	}
	
	public AnimImageListener(ImageView view,int defaultImageResId,int errorImageResId,Animation animation){
		this.defaultImageResId = defaultImageResId;
		this.errorImageResId = errorImageResId;
		this.view = view;
		this.animation=animation;
	}
	
	public AnimImageListener(ImageView view,int errorImageResId,Animation animation){
		this.view=view;
		this.errorImageResId = errorImageResId;
		this.animation=animation;
	}

	/**
	 * 设置网络失败时，用于显示的图片
	 * @param errorImageResId
	 */
	public void setErrorImage(int errorImageResId){
		this.errorImageResId=errorImageResId;
	}
	
	/**
	 * 设置未获取到图片时，用于显示的默认图片
	 * @param defaultImageResId
	 */
	public void setDefaultImage(int defaultImageResId){
		this.defaultImageResId=defaultImageResId;
	}
	
	
	/**
	 * 设置动画
	 * @param animation
	 */
	public void setAnimation(Animation animation){
		this.animation=animation;
	}
	
	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate){
		// Volley can call this with a null bitmap while a request is still pending, for example on
		// the immediate call for an image that is not cached. In that case the default image is
		// shown, if one is set.
		if(response.getBitmap()!=null){
			view.setImageBitmap(response.getBitmap());
			if(animation!=null){
				// The animation runs only for a real bitmap, never for the default placeholder.
				view.startAnimation(animation);
			}
		}else if(defaultImageResId!=0){
			view.setImageResource(defaultImageResId);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// With no error id set, a failed load leaves whatever the view already shows.
		if(errorImageResId != 0){
			view.setImageResource(errorImageResId);
		}
	}

	
	
}
