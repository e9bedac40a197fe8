/*
 * Base dialog fragment whose subclasses supply only the view. Window options are kept in fields
 * and pushed to the dialog by apply, which every setter and onStart call. Setters used before the
 * dialog exists only store their value, and onStart applies them all once the dialog is shown.
 */
package com.evdanix.tool_core.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;

/**
 * Untitled, transparent-window dialog fragment; the setters apply in onStart and at once when the
 * dialog already exists.
 */
public abstract class BaseDialogHelper extends DialogFragment {

    private int gravity = Gravity.CENTER;
    private boolean dimEnabled = true;
    private boolean canceledOnTouchOutside = true;
    private boolean canceledBack = true;
    private int animations = 0;
    /** Share of the screen width; 0 = WRAP_CONTENT. */
    private float widthRatio = 0f;

    public abstract View createView(Context context, LayoutInflater inflater, ViewGroup container);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireContext hands the subclass a non-null context, since views are created only while
        // the fragment is attached.
        return createView(requireContext(), inflater, container);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Returning true consumes the key, so with canceledBack false the back key is swallowed
        // even when touch-outside has made the dialog cancelable.
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !canceledBack);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist by now, so values set earlier through the setters take
        // effect here.
        apply();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        apply();
    }

    public void setDimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
        apply();
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        apply();
    }

    public void setCanceledBack(boolean canceledBack) {
        this.canceledBack = canceledBack;
        apply();
    }

    public void setAnimations(@StyleRes int animations) {
        this.animations = animations;
        apply();
    }

    public void setWidth(float ratio) {
        this.widthRatio = ratio;
        apply();
    }

    private void apply() {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        dialog.setCancelable(canceledBack);
        // true also makes the dialog cancelable; the key listener still eats back then
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window == null) return;
        // A transparent window background leaves the inflated layout's own background as the only
        // visible frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (dimEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = gravity;
        // For example, widthRatio 0.8 on a screen 1080 px wide gives 864 px, while 0 or a negative
        // ratio keeps WRAP_CONTENT.
        lp.width = widthRatio > 0
                ? (int) (getResources().getDisplayMetrics().widthPixels * widthRatio)
                : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 0 keeps the window's current animation style.
        if (animations != 0) lp.windowAnimations = animations;
        window.setAttributes(lp);
    }
}
