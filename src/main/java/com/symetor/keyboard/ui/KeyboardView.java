/*
 * Builds the keyboard panel entirely from views created in code and reports presses through
 * OnKeyListener. The constructor adds the title and an empty keys container, then layoutKeys fills
 * that container. setKbType normalises the type and rebuilds every row. Character keys pass their
 * one-character label to onKey, the delete and done keys call onDelete and onDone, and the type
 * toggles rebuild the layout for another type. The shuffle flag only matters when a layout is
 * built.
 */
package com.symetor.keyboard.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.keyboard.KeyboardLog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The keys of the secure keyboard, drawn in code: a title, rows of keys for the current type
 * (letters, digits or symbols) and a row with the type toggles, delete and done. With shuffle on,
 * the digit keys take new places each time the keys are laid out.
 */
public class KeyboardView extends LinearLayout {
    public static final int TYPE_LETTER = 0;
    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_SYMBOL = 2;

    static final String LABEL_LETTER = "Abc";
    static final String LABEL_NUMBER = "123";
    static final String LABEL_SYMBOL = "符";
    static final String LABEL_DELETE = "删除";
    static final String LABEL_DONE = "完成";

    private static final String[] LETTER_ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] SYMBOL_ROWS = {"!@#$%^&*()", "-_=+[]{};:", "'\",.<>/?\\|"};
    /**
     * Shared by all instances, this is the source of randomness for the digit shuffle.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Receives the key presses. */
    public interface OnKeyListener {
        void onKey(String text);

        void onDelete();

        void onDone();
    }

    private final OnKeyListener listener;
    private final TextView titleView;
    private final LinearLayout keysView;
    private int kbType = TYPE_LETTER;
    /**
     * The constructor lays out letters, so this default first matters when the number keys are
     * laid out.
     */
    private boolean shuffle = true;

    public KeyboardView(Context context, String title, OnKeyListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0x2B, 0x2F, 0x36));
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        keysView = new LinearLayout(context);
        keysView.setOrientation(VERTICAL);
        addView(keysView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layoutKeys();
    }

    public int getKbType() {
        return kbType;
    }

    public void setKbType(int kbType) {
        // Any value other than TYPE_NUMBER or TYPE_SYMBOL, such as 7 or -1, falls back to
        // TYPE_LETTER. getKbType then reports the normalised value.
        this.kbType = kbType == TYPE_NUMBER || kbType == TYPE_SYMBOL ? kbType : TYPE_LETTER;
        layoutKeys();
    }

    public void setShuffle(boolean shuffle) {
        // No relayout happens here, so the new setting applies from the next layoutKeys call, for
        // example the next setKbType.
        this.shuffle = shuffle;
    }

    void layoutKeys() {
        // Every call rebuilds from scratch and drops the old buttons. Because of this, calling it
        // twice on the number type gives two independent shuffles.
        keysView.removeAllViews();
        if (kbType == TYPE_NUMBER) {
            List<String> digits = new ArrayList<String>();
            for (char c = '0'; c <= '9'; c++) {
                digits.add(String.valueOf(c));
            }
            if (shuffle) {
                Collections.shuffle(digits, RANDOM);
            }
            // The ten digits are split 3+3+3+1. With keyParams' equal weights, the single key in
            // the last row spans the full width.
            addRow(digits.subList(0, 3));
            addRow(digits.subList(3, 6));
            addRow(digits.subList(6, 9));
            addRow(digits.subList(9, 10));
        } else {
            for (String row : kbType == TYPE_SYMBOL ? SYMBOL_ROWS : LETTER_ROWS) {
                List<String> keys = new ArrayList<String>();
                for (int i = 0; i < row.length(); i++) {
                    keys.add(String.valueOf(row.charAt(i)));
                }
                addRow(keys);
            }
        }
        LinearLayout bottom = newRow();
        for (String label : new String[]{LABEL_LETTER, LABEL_NUMBER, LABEL_SYMBOL}) {
            // The toggle for the current type is skipped. On letters, for example, the bottom row
            // holds "123", "符", delete and done, four equal-width keys.
            if (!label.equals(typeLabel(kbType))) {
                bottom.addView(toggleKey(label), keyParams());
            }
        }
        bottom.addView(actionKey(LABEL_DELETE), keyParams());
        bottom.addView(actionKey(LABEL_DONE), keyParams());
        keysView.addView(bottom);
    }

    private void addRow(List<String> keys) {
        LinearLayout row = newRow();
        // Each anonymous listener captures its own final key, so a press reports that button's
        // label.
        for (final String key : keys) {
            Button button = newKey(key);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onKey(key);
                }
            });
            row.addView(button, keyParams());
        }
        keysView.addView(row);
    }

    private Button toggleKey(final String label) {
        Button button = newKey(label);
        button.setOnTouchListener(new KeyTypeToggleListener(this, label));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the pressed label back to its type, and any label other than the number or
                // symbol one selects letters. The view then re-lays itself out.
                setKbType(LABEL_NUMBER.equals(label) ? TYPE_NUMBER : LABEL_SYMBOL.equals(label) ? TYPE_SYMBOL : TYPE_LETTER);
            }
        });
        return button;
    }

    private Button actionKey(final String label) {
        Button button = newKey(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only two labels reach here, so anything other than delete is treated as done.
                if (LABEL_DELETE.equals(label)) {
                    listener.onDelete();
                } else {
                    KeyboardLog.log("done");
                    listener.onDone();
                }
            }
        });
        return button;
    }

    private Button newKey(String label) {
        Button button = new Button(getContext());
        button.setText(label);
        // Keeps lowercase letters and mixed labels such as "Abc" as written, instead of letting
        // the button's style upper-case them.
        button.setAllCaps(false);
        return button;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private static LayoutParams keyParams() {
        // A zero width with weight 1 splits a row's width equally among its keys. The ten
        // "qwertyuiop" keys each get a tenth of the width and the nine "asdfghjkl" keys a ninth,
        // so key widths differ between rows.
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }

    private static String typeLabel(int type) {
        // This is the inverse of toggleKey's mapping. Unknown types give the letter label,
        // matching setKbType's fallback.
        return type == TYPE_NUMBER ? LABEL_NUMBER : type == TYPE_SYMBOL ? LABEL_SYMBOL : LABEL_LETTER;
    }
}
