/*
 * Forwards each frame's value from a float ValueAnimator to manualMenuToArrowToggle on the main
 * activity's navigation drawer fragment; an animator of another type would make the Float cast
 * throw.
 */
package ecm2.android;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * 
 * Navigation drawer listener for the animation monitoring
 * 
 *
 */
class DrawerArrowAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
      final MainActivity activity;
    
  DrawerArrowAnimatorListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onAnimationUpdate(ValueAnimator animation)
  {
    float f = ((Float)animation.getAnimatedValue()).floatValue();
    this.activity.mNavigationDrawerFragment.manualMenuToArrowToggle(f);
  }
}
