/*
 * Keyframe source for path points. Before the list is stored, any keyframe whose start and end
 * point arrays differ in length is rewritten so that both ends are rebuilt from one merged, sorted
 * set of points. The rewrite runs once in the constructor, so the later ShapeAnimation sees
 * equal-length arrays for every keyframe that has both ends.
 */
package app.animation.keyframes;

import animation.BaseAnimation;
import animation.ShapeAnimation;
import java.util.Arrays;
import java.util.List;
import model.PathKeyframe;
import value.Keyframe;

public class ShapeKeyframes extends BaseKeyframes {

  public ShapeKeyframes(List keyframes) {
    // normalizeAll replaces entries in the caller's own list, so that list must support set.
    super(normalizeAll(keyframes));
  }

  private static Keyframe normalizeKeyframe(Keyframe keyframe) {
    PathKeyframe start = (PathKeyframe) keyframe.startValue;
    PathKeyframe end = (PathKeyframe) keyframe.endValue;
    // A null end, or arrays of equal length, leave the keyframe unchanged, even if their values
    // differ.
    if (start != null && end != null && start.getPoints().length != end.getPoints().length) {
      float[] others = mergeUnique(start.getPoints(), end.getPoints());
      return keyframe.withValues(start.withPoints(others), end.withPoints(others));
    }
    return keyframe;
  }

  private static List normalizeAll(List keyframes) {
    for (int i = 0; i < keyframes.size(); i++) {
      keyframes.set(i, normalizeKeyframe((Keyframe) keyframes.get(i)));
    }
    return keyframes;
  }

  // Sorted union of both arrays without duplicate values.
  static float[] mergeUnique(float[] a, float[] b) {
    // Example: a = {0, 2} and b = {1, 2, 3} concatenate to {0, 2, 1, 2, 3}, which sorts to {0, 1,
    // 2, 2, 3} and is compacted to {0, 1, 2, 3}.
    float[] result = new float[a.length + b.length];
    System.arraycopy(a, 0, result, 0, a.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    Arrays.sort(result);
    // NaN equals nothing, so the first element is always kept, and any NaN inputs, which sort to
    // the end, are each kept as well.
    float last = Float.NaN;
    int i = 0;
    for (float x : result) {
      if (x != last) {
        result[i++] = x;
        last = x;
      }
    }
    return Arrays.copyOfRange(result, 0, i);
  }


  @Override
  public BaseAnimation createAnimation() {
    return new ShapeAnimation(keyframes);
  }
}
