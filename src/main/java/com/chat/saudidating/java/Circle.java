/*
 * A CircleImageView under the app's own class name, with only the constructor that layout
 * inflation calls.
 */
package com.chat.saudidating.java;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/** The app's round photo view. */
public final class Circle extends CircleImageView {
    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
