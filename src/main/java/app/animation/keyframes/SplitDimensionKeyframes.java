/*
 * Combines separate x and y keyframe sources into one value. It is static only when both parts
 * are, and its animation pairs an animation built from each part.
 */
package app.animation.keyframes;

import animation.BaseAnimation;
import animation.SplitDimensionAnimation;
import java.util.List;

public class SplitDimensionKeyframes implements KeyframeValues {
  private final PointKeyframes xKeyframes;
  private final PointKeyframes yKeyframes;

  public SplitDimensionKeyframes(PointKeyframes xKeyframes, PointKeyframes yKeyframes) {
    this.xKeyframes = xKeyframes;
    this.yKeyframes = yKeyframes;
  }

  @Override
  public boolean isStatic() {
    return xKeyframes.isStatic() && yKeyframes.isStatic();
  }

  @Override
  public BaseAnimation createAnimation() {
    return new SplitDimensionAnimation(xKeyframes.createAnimation(), yKeyframes.createAnimation());
  }

  @Override
  public List getKeyframes() {
    // There is no single combined list, so callers that need keyframes must go through the x and y
    // parts.
    throw new UnsupportedOperationException(
        "Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
  }

}
