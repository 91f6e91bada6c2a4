/*
 * List-backed keyframe source whose createAnimation narrows the return type to TextAnimation.
 */
package app.animation.keyframes;

import animation.TextAnimation;
import java.util.List;

public class TextKeyframes extends BaseKeyframes {

  public TextKeyframes(List keyframes) {
    super(keyframes);
  }

  @Override
  public TextAnimation createAnimation() {
    return new TextAnimation(keyframes);
  }
}
