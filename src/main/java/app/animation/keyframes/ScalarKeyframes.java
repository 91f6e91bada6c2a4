/*
 * Wraps a keyframe list and builds a ScalarAnimation from it; static detection is inherited from
 * the base.
 */
package app.animation.keyframes;

import animation.BaseAnimation;
import animation.ScalarAnimation;
import java.util.List;

public class ScalarKeyframes extends BaseKeyframes {

  public ScalarKeyframes(List keyframes) {
    super(keyframes);
  }

  @Override public BaseAnimation createAnimation() {
    return new ScalarAnimation(keyframes);
  }
}
