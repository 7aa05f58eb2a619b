/*
 * Type evaluator that ignores the fraction and both endpoints, so each frame's animated value is
 * null.
 */
package com.oblazo.multilayerphoto.view;

import android.animation.TypeEvaluator;

class NullEvaluator implements TypeEvaluator
{
	// always evaluates to null
	public Object evaluate(float fraction, Object startValue, 
		Object endValue) 
	{
		return null;
	}

}
