package com.briribex.common.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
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
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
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
        View parent = parentView != null ? parentView : activity.getWindow().getDecorView();
        showAtLocation(parent, gravity, x, y);
        if (dimBackGroud) {
            setBackgroundAlpha(0.5f);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dimBackGroud) {
            setBackgroundAlpha(1f);
        }
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
