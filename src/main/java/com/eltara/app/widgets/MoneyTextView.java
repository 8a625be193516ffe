package com.eltara.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.NumberFormat;

/**
 * Text view that shows an amount in the default locale's currency format, e.g. 1200.5 as
 * "$1,200.50" in the US; negative amounts keep their sign.
 */
public class MoneyTextView extends AppCompatTextView {

    public MoneyTextView(final Context context) {
        super(context);
    }

    public MoneyTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAmount(float amount) {
        setText(NumberFormat.getCurrencyInstance().format(amount));
    }
}
