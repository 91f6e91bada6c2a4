/*
 * Binds a layout whose whole tree is one TextView, so no child is searched: bind casts the root
 * and uses it both as the root and as textView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
 * Binding whose root view is itself the text view.
 */
public final class SingleTextBinding implements ViewBinding {
   @NonNull
   public final TextView textView;

   @NonNull
   private final TextView rootText;

   /**
    * Both parameters receive the same TextView from bind.
    */
   private SingleTextBinding(@NonNull TextView rootParam, @NonNull TextView textViewParam) {
      this.rootText = rootParam;
      this.textView = textViewParam;
   }

   @NonNull
   @Override
   public TextView getRoot() {
      return this.rootText;
   }

   @NonNull
   public static SingleTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // bind fails with ClassCastException if the layout's root is not a TextView; attachToParent
      // true needs a non-null parent.
      View root = inflater.inflate(2131558710, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static SingleTextBinding bind(@NonNull View rootView) {
      // Casting null would succeed in Java and yield a binding whose fields are null, so null is
      // rejected here explicitly before the cast.
      if (rootView == null) {
         throw new NullPointerException("rootView");
      } else {
         TextView root = (TextView) rootView;
         return new SingleTextBinding(root, root);
      }
   }
}
