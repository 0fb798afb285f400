/*
 * Holds the root of an attachment list screen, its header binding and its RecyclerView, with
 * recyclerView set to the same object as listView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

public final class AttachmentListBinding implements ViewBinding {
   @NonNull
   public final LinearLayout rootView;

   @NonNull
   public final ActionBarBinding header;

   @NonNull
   public final RecyclerView listView;

    /** Same view as listView, under the name its id gives. */
    public final RecyclerView recyclerView;


   /**
    * Only stores references and performs no lookups or null checks, so callers pass views already
    * found in the inflated layout.
    */
   public AttachmentListBinding(@NonNull LinearLayout rootView0, @NonNull RecyclerView listView,
       @NonNull ActionBarBinding header0) {
     this.rootView = rootView0;
     this.listView = listView;
     this.header = header0;
       this.recyclerView = this.listView;
    }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }
}
