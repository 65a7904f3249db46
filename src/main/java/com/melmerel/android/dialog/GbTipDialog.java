/*
 * Centered confirm/cancel dialog that back presses and outside taps cannot close; its title and
 * message stay hidden until they are set. Callers set the texts and a BaseDialogOnclicklistener.
 * Either button dismisses the dialog first and then reports onConfirm or onCancel with this
 * dialog.
 */
package com.melmerel.android.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melmerel.android.R;

import org.lorralix.util.PhoneUtil;

public class GbTipDialog extends BaseDialog implements
        android.view.View.OnClickListener {

    private TextView titleView;

    private TextView messageView;

    public TextView confirmButton;
    private TextView cancelButton;

    BaseDialogOnclicklistener dialogListener;

    public GbTipDialog(Context context) {
        super(context, 2131230725);

        // Since back and outside taps cannot close it, the user leaves through one of the two
        // buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        setContentView(2130968650);

        // adjust width
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The width leaves 26 dp at each side; for example, if 26 dp is 78 px, a 1080-px screen
        // gives 1080 - 156 = 924 px.
        attributes.width = PhoneUtil.getScreenWidth(context) - 2
                * PhoneUtil.dip2px(26, getContext());
        attributes.gravity = Gravity.CENTER;

        // Applies the edited width and gravity to the window.
        onWindowAttributesChanged(attributes);

        initViews();

        this.cancelButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        // The title and message start hidden; setTitle and setMessage make them visible.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
    }

    public void initViews() {
        this.titleView = (TextView) findViewById(R.id.dialog_title);
        this.messageView = (TextView) findViewById(R.id.dialog_message);
        this.confirmButton = (TextView) findViewById(R.id.submit_button);
        this.cancelButton = (TextView) findViewById(R.id.close_button);
    }
    
    public void setDialogListener(BaseDialogOnclicklistener listener) {
        dialogListener = listener;
    }
    
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE); 
    }
    
    public View getCancelButton() {
        return cancelButton;
    }
    
    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
    }
    
    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.submit_button:
            dismiss();
            // The listener is optional and runs only after dismiss has been called.
            if (null != dialogListener) {
                dialogListener.onConfirm(this);
            }
            break;
        case R.id.close_button:
            dismiss();
            if (null != dialogListener) {
                dialogListener.onCancel(this);
            }
            break;
        }
    }
    
    /**
     * The title will be shown automatically when this method called
     * @param text the title text
     */
    @Override
    public void setTitle(CharSequence text) {
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
    }
}
