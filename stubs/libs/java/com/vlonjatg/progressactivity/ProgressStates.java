package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for ProgressActivity (com.vlonjatg.android:progress-activity), which no
 * registry here serves. It switches one layout between its content children and a loading, empty
 * or error view: the content children are hidden while a state view shows, and get their own
 * visibility back on showContent.
 */
class ProgressStates {

    private final ViewGroup layout;
    private final Map<View, Integer> contentVisibility = new HashMap<>();
    private View stateView;

    ProgressStates(ViewGroup layout) {
        this.layout = layout;
    }

    void showContent() {
        removeStateView();
        for (Map.Entry<View, Integer> entry : contentVisibility.entrySet()) {
            entry.getKey().setVisibility(entry.getValue());
        }
        contentVisibility.clear();
    }

    void showLoading() {
        ProgressBar progressBar = new ProgressBar(layout.getContext());
        show(progressBar);
    }

    void showState(int iconId, String title, String description, String buttonText, View.OnClickListener listener) {
        showState(ContextCompat.getDrawable(layout.getContext(), iconId), title, description, buttonText, listener);
    }

    /**
     * The state view is built in code with default styling here, and none of the library's
     * attributes for icon size, text colour or background are applied.
     */
    void showState(Drawable icon, String title, String description, String buttonText, View.OnClickListener listener) {
        Context context = layout.getContext();
        LinearLayout stateLayout = new LinearLayout(context);
        stateLayout.setOrientation(LinearLayout.VERTICAL);
        stateLayout.setGravity(Gravity.CENTER);

        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        stateLayout.addView(iconView);
        addText(stateLayout, title, 18);
        addText(stateLayout, description, 14);
        if (buttonText != null) {
            Button button = new Button(context);
            button.setText(buttonText);
            button.setOnClickListener(listener);
            stateLayout.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        show(stateLayout);
    }

    private void addText(LinearLayout stateLayout, String text, int size) {
        if (text != null && !text.isEmpty()) {
            TextView textView = new TextView(stateLayout.getContext());
            textView.setText(text);
            textView.setTextSize(size);
            textView.setGravity(Gravity.CENTER);
            stateLayout.addView(textView);
        }
    }

    private void show(View view) {
        removeStateView();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (!contentVisibility.containsKey(child)) {
                contentVisibility.put(child, child.getVisibility());
            }
            child.setVisibility(View.GONE);
        }
        if (view instanceof ProgressBar) {
            LinearLayout centre = new LinearLayout(layout.getContext());
            centre.setGravity(Gravity.CENTER);
            centre.addView(view);
            view = centre;
        }
        stateView = view;
        layout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeStateView() {
        if (stateView != null) {
            layout.removeView(stateView);
            stateView = null;
        }
    }
}
