/*
 * Android InputFilter that strips every typed or pasted character other than ASCII digits, ASCII
 * letters and space before the text reaches the field.
 */
package com.taltatix.eclients.helpers;

import android.text.InputFilter;
import android.text.Spanned;

public class AlphaNumericInputFilter implements InputFilter  {

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Only keep characters that are alphanumeric or a space
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ("0123456789AZERTYUIOPQSDFGHJKLMWXCVBNqwertzuiopasdfghjklyxcvbnm ".contains(String.valueOf(c))) {
                builder.append(c);
            }
        }

        // Returning null keeps the input as typed; otherwise the filtered text replaces it, so
        // pasting "a-b" inserts "ab".
        if (builder.length() == (end - start)) {
            return null;
        }

        return builder.toString();
    }
}
