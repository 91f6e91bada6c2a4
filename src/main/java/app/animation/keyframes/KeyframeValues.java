/*
 * Contract for every keyframe source: expose its list, say whether it is static, and build its
 * animation.
 */
package app.animation.keyframes;

import animation.BaseAnimation;
import java.util.List;

public interface KeyframeValues {
  List getKeyframes();
  boolean isStatic();

  BaseAnimation createAnimation();
}
