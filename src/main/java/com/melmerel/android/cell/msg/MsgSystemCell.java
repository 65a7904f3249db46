/*
 * Message cell identical to its parent except that it draws the system header icon.
 */
package com.melmerel.android.cell.msg;

import android.content.Context;

import com.melmerel.android.R;

/**
 * 卡到显示消息
 */
public class MsgSystemCell extends MsgAssistantCell {

    public MsgSystemCell(Context context) {
        super(context);
        iconResId = R.drawable.msg_header_system;
    }
}
