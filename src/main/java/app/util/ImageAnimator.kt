package app.util

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View

object ImageAnimator {

    /**
     * Scale with PropertyValuesHolder, lasting 150 ms
     *
     * @param mImageViewTest target view
     * @param mIsScaleUp     If this is scale up
     * @param mScaleOffset   scale at the start of a scale up
     * @param mScaleFull     scale at the end of a scale up
     */
    fun animateScale(
        mImageViewTest: android.view.View,
        mIsScaleUp: Boolean,
        mScaleOffset: Float,
        mScaleFull: Float
    ) {
        // Scaling down runs the same range in reverse. With offset 0.8 and full 1.0, up goes
        // 0.8→1.0 and down goes 1.0→0.8.
        val valueAnimator: ValueAnimator = ValueAnimator.ofPropertyValuesHolder(
            if (mIsScaleUp)
                PropertyValuesHolder.ofFloat("scaleX", mScaleOffset, mScaleFull)
            else
                PropertyValuesHolder.ofFloat("scaleX", mScaleFull, mScaleOffset),
            if (mIsScaleUp)
                PropertyValuesHolder.ofFloat("scaleY", mScaleOffset, mScaleFull)
            else
                PropertyValuesHolder.ofFloat("scaleY", mScaleFull, mScaleOffset)
        )

        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animationUpdate: ValueAnimator) {
                // The holders are built with ofFloat, so the animated values are Floats and the
                // cast holds.
                val scaleXValue: Float = animationUpdate.getAnimatedValue("scaleX") as Float
                val scaleYValue: Float = animationUpdate.getAnimatedValue("scaleY") as Float
                // X and Y are set on every frame, so both axes always stay equal.
                mImageViewTest.setScaleX(scaleXValue)
                mImageViewTest.setScaleY(scaleYValue)
            }
        })
        valueAnimator.duration = 150L
        valueAnimator.setTarget(mImageViewTest)
        valueAnimator.start()
    }
}
