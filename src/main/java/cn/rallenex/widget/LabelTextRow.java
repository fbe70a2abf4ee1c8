/*
 * A horizontal, clickable row that inflates its two text views into itself, takes the label once
 * from the XML attribute, and lets code read and write the value text.
 */
package cn.rallenex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallenex.rmt.R;

/**
 * A profile row: the label from the "label" attribute on the left, the value (id row_value) on the right.
 */
public class LabelTextRow extends LinearLayout {

    private final TextView labelTV;
    private final TextView valueTV;

    public LabelTextRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are in dp converted by screen density; at density 2.0 the minimum height is 96 px
        // and the side padding is 32 px.
        float dp = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * dp));
        setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        setClickable(true);
        inflate(context, R.layout.widget_label_text_row, this);
        labelTV = (TextView) findViewById(R.id.row_label);
        valueTV = (TextView) findViewById(R.id.row_value);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelTextRow);
        labelTV.setText(a.getString(R.styleable.LabelTextRow_label));
        // The TypedArray is recycled once the label has been read, as the framework requires.
        a.recycle();
    }

    public void setText(CharSequence text) {
        valueTV.setText(text);
    }

    public CharSequence getText() {
        return valueTV.getText();
    }

    public String getLabel() {
        return labelTV.getText().toString();
    }
}
