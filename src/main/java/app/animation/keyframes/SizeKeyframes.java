/*
 * Keyframe source whose animation is a SizeAnimation over its list; whether it is static follows
 * the base rule.
 */
package app.animation.keyframes;

import animation.BaseAnimation;
import animation.SizeAnimation;
import java.util.List;

public class SizeKeyframes extends BaseKeyframes {

  public SizeKeyframes(List keyframes) {
    super(keyframes);
  }

  @Override
  public BaseAnimation createAnimation() {
    return new SizeAnimation(keyframes);
  }
}
