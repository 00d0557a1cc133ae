/*
 * 以dialog_alert_base布局构建无系统标题栏的对话框，构造时一次取得标题、内容和两个按钮的视图，之后各setter只修改这些视图。按钮只有经addPositiveButton或addNegativeButton设置文字和监听后才被设为VISIBLE。
 */
package com.fenvero.dingdudu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvero.dingdudu.R;

/**
 * 应用统一样式的提示对话框：标题、内容、确定和取消按钮（未添加的按钮不显示）
 */
public class AlertDialogBase extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public AlertDialogBase(Context context) {
        super(context);
        // requestWindowFeature必须在setContentView之前调用，否则Dialog会抛AndroidRuntimeException。
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert_base);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        positiveButton = findViewById(R.id.dialog_positive);
        negativeButton = findViewById(R.id.dialog_negative);
    }

    @Override
    public void setTitle(int titleId) {
        // 覆盖后只把文字写进布局中的dialog_title，不设置窗口标题；setTitle(CharSequence)未覆盖，仍走Dialog默认实现。
        titleView.setText(titleId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void addPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void addNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    /**
     * 按钮只执行传入的listener，不会自动关闭对话框，需要在listener里自行dismiss；重复添加同一按钮会覆盖之前的文字和监听。
     */
    private static void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
