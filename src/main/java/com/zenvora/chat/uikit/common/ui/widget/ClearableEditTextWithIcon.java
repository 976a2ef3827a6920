/*
 * A plain EditText subclass with no behavior of its own. The two constructors cover creation in
 * code and inflation from XML.
 */
package com.zenvora.chat.uikit.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The UI kit's text field.
 */
public class ClearableEditTextWithIcon extends EditText {

    public ClearableEditTextWithIcon(Context context) {
        super(context);
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
