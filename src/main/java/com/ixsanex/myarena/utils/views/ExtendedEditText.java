/*
 * Reports the back key pressed while this field has focus. onKeyPreIme sees keys before the input
 * method does, and on the key's release it passes this field and its current text to the
 * registered listener.
 */
package com.ixsanex.myarena.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when the back key closes the soft keyboard.
 */
public class ExtendedEditText extends EditText {
    private EditTextImeBackListener mOnImeBack;

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release calls the listener, so one press calls it once and not for both down
        // and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null) {
            mOnImeBack.onImeBack(this, getText().toString());
        }
        // The event still goes on to the superclass, so the listener only observes the key and
        // does not consume it.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public interface EditTextImeBackListener {
        void onImeBack(ExtendedEditText ctrl, String text);
    }
}
