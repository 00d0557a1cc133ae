/*
 * Popup window that closes on an outside touch and can dim the host Activity while shown. okPanel
 * builds the bottom panel the pickers share: a confirm button above the supplied views. Callers
 * set the parent view and then call showAsLocation, which dims the window; dismiss restores full
 * opacity.
 */
package com.briribex.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 弹出窗口：显示时可使背景变暗，默认在Activity底部弹出
 */
public class MyPopupWindow extends PopupWindow {
    private Activity activity;
    private View parentView;
    private boolean dimBackGroud = false;

    public MyPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        // Focusable plus outside-touchable with a non-null background lets taps outside the popup
        // or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 底部选择面板：白底，顶部"确定"按钮关闭窗口后调用onOk，其下依次为views；显示时背景变暗
     */
    public static MyPopupWindow okPanel(Activity activity, final Runnable onOk, View... views) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        final MyPopupWindow pop = new MyPopupWindow(activity);
        Button okButton = new Button(activity);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores the window alpha before onOk runs, so the callback
                // sees an undimmed Activity.
                pop.dismiss();
                onOk.run();
            }
        });
        content.addView(okButton);
        for (View view : views) {
            content.addView(view);
        }
        pop.setDimBackGroud(true);
        pop.setContentView(content);
        // Full width, with the height fitted to the content.
        pop.setWindowSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return pop;
    }

    public void setDimBackGroud(boolean dimBackGroud) {
        this.dimBackGroud = dimBackGroud;
    }

    public void setWindowSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        setTouchInterceptor(listener);
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void showAsLocation(int gravity, int x, int y) {
        // Without a parent view, the Activity's decor view anchors the popup.
        View parent = parentView != null ? parentView : activity.getWindow().getDecorView();
        showAtLocation(parent, gravity, x, y);
        if (dimBackGroud) {
            setBackgroundAlpha(0.5f);
        }
    }

    @Override
    public void dismiss() {
        // Overriding dismiss also covers closes triggered by outside touches, so the dimming is
        // undone however the popup closes.
        super.dismiss();
        if (dimBackGroud) {
            setBackgroundAlpha(1f);
        }
    }

    private void setBackgroundAlpha(float alpha) {
        // Alpha applies to the whole Activity window: 0.5 while shown, 1 afterwards.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
