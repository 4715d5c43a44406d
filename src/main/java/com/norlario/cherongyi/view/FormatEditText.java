/*
 * Gives the field a custom Editable whose toString drops spaces, and a watcher that reformats the
 * text after every change. format strips all non-digits, inserts a space after the third and the
 * seventh digit, writes the result back only when it differs, then restores the cursor by counting
 * digits. init also formats any text present at construction.
 */
package com.norlario.cherongyi.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 手机号输入框：输入时显示为 "138 0013 8000"。Only digits are kept. The spaces are shown but left out
 * of the text's toString(), so callers read the bare number.
 */

public class FormatEditText extends EditText {
    
    public FormatEditText(Context context) {
        super(context);
        init();
    }
    
    public FormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        // Text the field wraps into an Editable comes from this factory, so getText().toString()
        // yields digits only.
        setEditableFactory(new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                return new PhoneEditable(source);
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                format(s);
            }
        });
        format(getText());
    }
    
    /**
     * Rewrites the text as groups of 3, 4 and the rest, keeping the cursor after the same digit.
     */
    private static void format(Editable s) {
        // TextUtils.substring reads the real characters, spaces included, because toString on
        // PhoneEditable would strip them.
        String shown = TextUtils.substring(s, 0, s.length());
        int cursor = Selection.getSelectionEnd(s);
        StringBuilder digits = new StringBuilder();
        int before = 0;
        for (int i = 0; i < shown.length(); i++) {
            char c = shown.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
                // before counts digits left of the cursor; a cursor of -1 counts none.
                if (i < cursor) before++;
            }
        }
        // Inserting at 7 first keeps index 3 valid for the second insert: 13800138000 becomes
        // 1380013 8000, then 138 0013 8000.
        if (digits.length() > 7) digits.insert(7, ' ');
        if (digits.length() > 3) digits.insert(3, ' ');
        String formatted = digits.toString();
        if (!formatted.equals(shown)) {
            // The replace calls this watcher again, which then finds nothing to change.
            s.replace(0, s.length(), formatted);
            if (cursor >= 0) {
                // The cursor goes after the same digit, adding one per space passed; 5 digits
                // before it gives 5 + 1 = 6, just after the fifth digit of 138 00.
                Selection.setSelection(s, before + (before > 3 ? 1 : 0) + (before > 7 ? 1 : 0));
            }
        }
    }
    
    private static class PhoneEditable extends SpannableStringBuilder {
        PhoneEditable(CharSequence source) {
            super(source);
        }
        
        @Override
        public String toString() {
            // Only the spaces that format inserted are removed, leaving the bare digits.
            return super.toString().replace(" ", "");
        }
    }
}
