/*
 * A ClickableSpan whose click does nothing and whose text keeps the link styling but loses the
 * underline.
 */
package com.zenvora.chat.aliwalletlib.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoUnderClickableSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {

   }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Must come after super, which turns the underline on.
        ds.setUnderlineText(false);
    }
}
