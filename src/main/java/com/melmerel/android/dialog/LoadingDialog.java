/*
 * Centered progress dialog whose message line is hidden when the message is empty, with an
 * optional timed auto-dismiss. The message is stored at construction and applied in onCreate.
 * dismissAfter schedules a dismissal on the main looper, and cancelPendingDismiss drops it.
 */
package com.melmerel.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melmerel.android.R;

import org.lorralix.util.PhoneUtil;
import org.lorralix.widget.ProgressBarCircular;

public class LoadingDialog extends BaseDialog {
    private ProgressBarCircular progressBar;

    private TextView messageView;

    CharSequence message;

    public LoadingDialog(Context context, CharSequence message) {
        super(context, 2131230725);

        setContentView(2130968646);
        // adjust width
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The width is 75% of the screen width, truncated; for example, 1079 px gives 809.
        attributes.width = (int)(PhoneUtil.getScreenWidth(context) * 0.75);
        attributes.gravity = Gravity.CENTER;

        onWindowAttributesChanged(attributes);
        
        // Kept in a field so that onCreate can apply it once the dialog is created.
        this.message = message;
        initViews();
    }

    public void initViews() {
        this.progressBar = (ProgressBarCircular) findViewById(R.id.progressbar);
        this.messageView = (TextView) findViewById(2131427523);
    }
    
    /**
     * Runs on the main looper, so the dismissal happens on the UI thread whichever thread
     * scheduled it; exceptions from dismissing are swallowed.
     */
    private Handler dismissHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    LoadingDialog.this.dismiss();
                    break;
                }
            } catch (Exception e) {
            }
        }
    };
    
    public void dismissAfter(long millis) {
        // Zero cancels rather than dismissing now. Any other value replaces a pending dismissal,
        // so dismissAfter(2000) followed by dismissAfter(500) closes 500 ms after the second call.
        // Handler treats a negative delay as zero.
        if (millis == 0)
            cancelPendingDismiss();
        else {
            dismissHandler.removeMessages(0);
            dismissHandler.sendEmptyMessageDelayed(0, millis);
        }
    }
    
    public void setMessage(CharSequence message) {
        this.message = message;
        
        // A null or empty message clears the text and hides the view, so no blank line takes up
        // space.
        if (this.message == null || this.message.length() <= 0) {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(this.message);
            messageView.setVisibility(View.VISIBLE);
        }
    }
    
    public void cancelPendingDismiss() {
        dismissHandler.removeMessages(0);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setMessage(message);
    }
}
