package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for ProgressActivity's ProgressLinearLayout, which no registry here serves: a
 * LinearLayout that shows its content, or a loading or error view in its place.
 */
public class ProgressLinearLayout extends LinearLayout {

    private final ProgressStates states = new ProgressStates(this);

    public ProgressLinearLayout(Context context) {
        super(context);
    }

    /**
     * The library's own progress attributes in attrs are not read here; only LinearLayout gets
     * them.
     */
    public ProgressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        states.showContent();
    }

    public void showLoading() {
        states.showLoading();
    }

    public void showError(int iconId, String title, String description, String buttonText, View.OnClickListener onClickListener) {
        states.showState(iconId, title, description, buttonText, onClickListener);
    }

    public void showError(Drawable icon, String title, String description, String buttonText, View.OnClickListener onClickListener) {
        states.showState(icon, title, description, buttonText, onClickListener);
    }
}
