/*
 * Keyframe source that builds a GradientAnimation over its list and inherits the static check from
 * the base.
 */
package app.animation.keyframes;

import animation.BaseAnimation;
import animation.GradientAnimation;
import java.util.List;

public class GradientKeyframes extends BaseKeyframes {

  public GradientKeyframes(List keyframes) {
    super(keyframes);
  }

  @Override
  public BaseAnimation createAnimation() {
    return new GradientAnimation(keyframes);
  }
}
