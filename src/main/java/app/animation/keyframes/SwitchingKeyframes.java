/*
 * Chooses the animation type from the first keyframe: a hold keyframe gives an IntegerAnimation,
 * and any other gives a SingleValueAnimation.
 */
package app.animation.keyframes;

import animation.BaseAnimation;
import animation.IntegerAnimation;
import animation.SingleValueAnimation;
import java.util.List;
import value.Keyframe;

public class SwitchingKeyframes implements KeyframeValues {
  private final List keyframes;

  public SwitchingKeyframes(List keyframes) {
    this.keyframes = keyframes;
  }

  @Override
  public boolean isStatic() {
    // Unlike the list-based base class, an empty list is not static here.
    return keyframes.size() == 1 && ((Keyframe) keyframes.get(0)).isHold();
  }

  @Override
  public BaseAnimation createAnimation() {
    // Needs at least one keyframe, because get(0) on an empty list throws
    // IndexOutOfBoundsException.
    if (((Keyframe) keyframes.get(0)).isHold()) {
      return new IntegerAnimation(keyframes);
    }
    return new SingleValueAnimation(keyframes);
  }

  @Override
  public List getKeyframes() {
    return keyframes;
  }
}
