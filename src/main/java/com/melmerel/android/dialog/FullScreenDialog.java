/*
 * Base dialog that wires up a close button found in its layout and tells an owning BaseView when
 * it is dismissed. setContentView binds the close button right after inflation, and dismiss then
 * notifies the view if it is still reachable.
 */
package com.melmerel.android.dialog;

import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import org.lorralix.view.manager.BaseView;

public class FullScreenDialog extends BaseDialog {

    /** View notified when this dialog is dismissed */
    private WeakReference<BaseView> viewRef;
    
    /**
     * Makes the close button, if the layout has one, dismiss the dialog
     */
    protected void bindCloseView() {
        // findViewById returns null when the layout lacks this id, and then no listener is set.
        final ImageView closeBtn = (ImageView)findViewById(2131427332);
        if (closeBtn != null)
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        
        // Binding here gives every layout set through this method the close action with no extra
        // call.
        bindCloseView();
    }

    protected FullScreenDialog(BaseView view) {
        super(view.getContext(), 0);
        // A weak reference keeps the dialog from holding the view back from garbage collection.
        viewRef = new WeakReference<BaseView>(view);
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        
        // The dialog is dismissed before the view is told, and nothing is sent if the view is
        // already gone.
        if (viewRef != null && viewRef.get() != null)
            viewRef.get().onDialogDismiss();
    }
}
