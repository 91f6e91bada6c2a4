/*
 * Bundles the nine keyframe sources of a transform (anchor point, position, scale, rotation,
 * opacity, skew, skew axis, start and end opacity) with a mutable dirty flag. The sources are
 * fixed when the object is built and are read back through getters. createAnimation passes the
 * whole object to TransformAnimation, which reads the sources from it. As a ContentModel it
 * provides no renderer of its own.
 */
package app.animation.keyframes;

import animation.TransformAnimation;
import com.airbnb.lottie.H_2;
import config.AnimationConfig;
import content.ContentRenderer;
import model.ContentModel;

/**
 * All transform data contained in an animation layer.
 */
public class AnimatableTransform implements ContentModel {
  /**
   * Only setDirty changes this flag; nothing else in this class reads it or clears it.
   */
  private boolean dirty = false;
  private final SwitchingKeyframes anchorPoint;
  /**
   * Typed as the interface, so any KeyframeValues implementation can serve as position, including
   * one that splits x and y.
   */
  private final KeyframeValues position;
  private final GradientKeyframes scale;
  private final PointKeyframes rotation;
  private final SizeKeyframes opacity;
  private final PointKeyframes skew;
  private final PointKeyframes skewAxis;
  private final PointKeyframes startOpacity;
  private final PointKeyframes endOpacity;

  public AnimatableTransform() {
    // Every getter on an instance built this way returns null.
    this(null, null, null, null, null, null, null, null, null);
  }

  @Override public ContentRenderer createContent(H_2 lottieDrawable, com.airbnb.lottie.i_2 layer, AnimationConfig animationConfig) {
    return null;
  }

  public TransformAnimation createAnimation() {
    return new TransformAnimation(this);
  }

  public SwitchingKeyframes getAnchorPoint() {
    return anchorPoint;
  }

  public PointKeyframes getSkewAxis() {
    return skewAxis;
  }

  public SizeKeyframes getOpacity() {
    return opacity;
  }

  public KeyframeValues getPosition() {
    return position;
  }

  public PointKeyframes getRotation() {
    return rotation;
  }

  public GradientKeyframes getScale() {
    return scale;
  }

  public PointKeyframes getStartOpacity() {
    return startOpacity;
  }

  public PointKeyframes getEndOpacity() {
    return endOpacity;
  }

  public PointKeyframes getSkew() {
    return skew;
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public AnimatableTransform(
      SwitchingKeyframes anchorPoint, KeyframeValues position,
      GradientKeyframes scale, PointKeyframes rotation,
      SizeKeyframes opacity, PointKeyframes skew,
      PointKeyframes skewAxis, PointKeyframes startOpacity,
      PointKeyframes endOpacity) {
    this.anchorPoint = anchorPoint;
    this.position = position;
    this.scale = scale;
    this.rotation = rotation;
    this.opacity = opacity;
    this.skew = skew;
    this.skewAxis = skewAxis;
    this.startOpacity = startOpacity;
    this.endOpacity = endOpacity;
  }
}
