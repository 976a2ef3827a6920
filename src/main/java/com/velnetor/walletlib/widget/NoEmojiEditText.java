/*
 * Blocks emoji through an InputFilter installed in the two-argument constructor, which the
 * one-argument one also goes through. The filter rebuilds each typed or pasted range without any
 * surrogate character and without any OTHER_SYMBOL character.
 */
package com.velnetor.walletlib.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that refuses emoji (characters outside the basic plane and symbols).
 */
public class NoEmojiEditText extends EditText {

    public NoEmojiEditText(Context context) {
        this(context, null);
    }

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    int type = Character.getType(c);
                    if (!Character.isSurrogate(c) && type != Character.OTHER_SYMBOL) {
                        sb.append(c);
                    }
                }
                // Returning null keeps the source unchanged, spans included. Only when something
                // was dropped is the shorter plain string used, e.g. "a" followed by a surrogate
                // pair becomes "a".
                return sb.length() == end - start ? null : sb.toString();
            }
        }});
    }
}
