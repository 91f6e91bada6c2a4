/*
 * Shared base for keyframe sources backed by a list. It decides whether the list is static and
 * renders it for debugging, while each subclass chooses the animation type built from the same
 * list.
 */
package app.animation.keyframes;

import java.util.Arrays;
import java.util.List;
import value.Keyframe;

abstract class BaseKeyframes implements KeyframeValues {
  final List keyframes;

  BaseKeyframes(List keyframes) {
    this.keyframes = keyframes;
  }

  @Override public boolean isStatic() {
    // An empty list counts as static, a single keyframe is static only when it is a hold keyframe,
    // and two or more keyframes never are.
    return keyframes.isEmpty() || (keyframes.size() == 1 && ((Keyframe) keyframes.get(0)).isHold());
  }

  @Override public List getKeyframes() {
    return this.keyframes;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (!keyframes.isEmpty()) {
      sb.append("values=").append(Arrays.toString(keyframes.toArray()));
    }
    return sb.toString();
  }
}
