/*
 * Wraps a keyframe list and returns a PathAnimation over it, with the static check taken from the
 * base class.
 */
package app.animation.keyframes;

import animation.PathAnimation;
import java.util.List;

public class ShapePathKeyframes extends BaseKeyframes {

  public ShapePathKeyframes(List keyframes) {
    super(keyframes);
  }

  @Override
  public PathAnimation createAnimation() {
    return new PathAnimation(keyframes);
  }
}
