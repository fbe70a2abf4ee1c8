/*
 * Filters typed or pasted nickname text, keeping letters and digits and cutting it off at the
 * length limit.
 */
package cn.rallenex.widget.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Nicknames: letters (Chinese included) and digits only, at most MAX_LENGTH characters.
 */
public class NickNameFilter implements InputFilter {

    private static final int MAX_LENGTH = 16;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // With 15 characters kept and "a!b" typed, room is 1 and only "a" is kept; returning null
        // accepts the input unchanged.
        int room = MAX_LENGTH - (dest.length() - (dend - dstart));
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end && kept.length() < room; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c)) kept.append(c);
        }
        return kept.length() == end - start ? null : kept;
    }
}
