/*
 * List-backed keyframe source whose createAnimation narrows the return type to PointAnimation.
 */
package app.animation.keyframes;

import animation.PointAnimation;
import java.util.List;

public class PointKeyframes extends BaseKeyframes {

  public PointKeyframes(List keyframes) {
    super(keyframes);
  }

  @Override public PointAnimation createAnimation() {
    return new PointAnimation(keyframes);
  }
}
