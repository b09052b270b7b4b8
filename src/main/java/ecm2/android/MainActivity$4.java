package ecm2.android;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * 
 * Navigation drawer listener for the animation monitoring
 * 
 *
 */
class MainActivity$4 implements ValueAnimator.AnimatorUpdateListener {
      final MainActivity activity;
    
  MainActivity$4(MainActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Drives the drawer's menu-to-arrow icon from the animated value. The animator must produce
   * Float values, or the cast throws.
   */
  public void onAnimationUpdate(ValueAnimator paramValueAnimator)
  {
    float f = ((Float)paramValueAnimator.getAnimatedValue()).floatValue();
    this.activity.mNavigationDrawerFragment.manualMenuToArrowToggle(f);
  }
}
