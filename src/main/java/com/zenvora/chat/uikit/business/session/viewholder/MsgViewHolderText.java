/*
 * Shows a message's text content in a TextView. Subclasses can override getDisplayText to change
 * the text while reusing this layout and binding.
 */
package com.zenvora.chat.uikit.business.session.viewholder;

import android.widget.TextView;

import com.zenvora.chat.uikit.R;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * A message shown as text.
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    protected TextView bodyTextView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    protected void bindContentView() {
        bodyTextView.setText(getDisplayText());
    }

    /**
     * By default this is the raw content. A null content leaves the view empty.
     */
    protected String getDisplayText() {
        return message.getContent();
    }
}
