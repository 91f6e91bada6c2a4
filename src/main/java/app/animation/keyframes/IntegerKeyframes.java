/*
 * Wraps a keyframe list and turns it into an IntegerAnimation; static detection comes from the
 * shared base.
 */
package app.animation.keyframes;

import animation.BaseAnimation;
import animation.IntegerAnimation;
import java.util.List;

public class IntegerKeyframes extends BaseKeyframes {

  public IntegerKeyframes(List keyframes) {
    super(keyframes);
  }

  @Override public BaseAnimation createAnimation() {
    return new IntegerAnimation(keyframes);
  }
}
