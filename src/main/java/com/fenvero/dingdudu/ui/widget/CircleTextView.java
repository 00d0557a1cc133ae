/*
 * 实现3秒倒计时圆圈：附加到窗口时用剩余毫秒创建TimerControl，每100毫秒的TimerOnTick更新剩余时间、文字和圆弧，TimerOnFinish把剩余时间置0并通知监听器。文字和圆弧都只由millisLeft算出。从窗口移除时取消计时器但保留millisLeft，因此重新附加会从剩余时间继续，而不是重新从3秒开始。
 */
package com.fenvero.dingdudu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvero.dingdudu.utils.TimerControl;
import com.fenvero.dingdudu.utils.TimerControlInterface;

/**
 * 启动页倒计时圆圈：显示后开始倒计时，圆弧和秒数随之减少，结束时通知CircleFinishListener；
 * 从窗口移除时停止
 */
public class CircleTextView extends TextView implements TimerControlInterface {
    private static final long COUNT_DOWN_MILLIS = 3000;
    private static final long TICK_MILLIS = 100;

    private CircleFinishListener circleFinishListener;
    private TimerControl timerControl;
    /**
     * 剩余毫秒，范围0到COUNT_DOWN_MILLIS，初值为满的3000。
     */
    private long millisLeft = COUNT_DOWN_MILLIS;
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
        updateText();
    }

    public void setCircleFinishListener(CircleFinishListener circleFinishListener) {
        this.circleFinishListener = circleFinishListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        timerControl = new TimerControl(millisLeft, TICK_MILLIS, this);
        timerControl.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // 计时结束时timerControl已被置null，此处跳过cancel。
        if (timerControl != null) {
            timerControl.cancel();
            timerControl = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void TimerOnTick(long millisUntilFinished) {
        millisLeft = millisUntilFinished;
        updateText();
        invalidate();
    }

    @Override
    public void TimerOnFinish() {
        // 先置null，使之后的onDetachedFromWindow不再cancel已结束的计时器。
        timerControl = null;
        millisLeft = 0;
        updateText();
        invalidate();
        if (circleFinishListener != null) {
            circleFinishListener.onCircleFinish();
        }
    }

    private void updateText() {
        // 向上取整到秒：2950毫秒得(2950+999)/1000=3，显示3s；剩1毫秒仍显示1s；只有0显示0s。
        setText((millisLeft + 999) / 1000 + "s");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 线宽取短边的1/12，例如120×120时为10；矩形四边各内缩一个线宽，使描边不被视图边缘裁掉。
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        arcPaint.setStrokeWidth(stroke);
        arcRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // 从12点方向（-90度）顺时针画，扫过角度与剩余比例成正比：剩1500毫秒时为360×1500/3000=180度。先画圆弧再调用super，文字画在圆弧之上。
        canvas.drawArc(arcRect, -90, 360f * millisLeft / COUNT_DOWN_MILLIS, false, arcPaint);
        super.onDraw(canvas);
    }

    /**
     * 倒计时结束回调
     */
    public interface CircleFinishListener {
        void onCircleFinish();
    }
}
