/*
 * Process-wide holder for one ArrayList kept through a WeakReference, so the cache does not keep
 * the list alive. getList returns null before any setList and after the list is collected.
 */
package app.gallery2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListCache {
   private static final ListCache instance = new ListCache();
   private WeakReference listRef = null;

   public static ListCache getInstance() {
      return instance;
   }

   public ArrayList getList() {
      WeakReference ref = this.listRef;
      if (ref == null) {
         return null;
      } else {
         ArrayList list = (ArrayList)ref.get();
         return list;
      }
   }

   public void setList(ArrayList list) {
      // Replaces any earlier reference; passing null makes getList return null.
      this.listRef = new WeakReference(list);
   }
}
