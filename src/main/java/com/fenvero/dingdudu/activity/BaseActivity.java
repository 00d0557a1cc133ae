/*
 * Template for the app's screens: onCreate applies full screen if requested, inflates
 * getLayoutId(), wires the title bar and then hands over to the subclass's onCreate(Context,
 * Bundle). sendData runs a Request on a new thread and posts the Response to the UI thread, first
 * to this Activity's DealData and then to each attached BaseFragment's. Every receiver sees every
 * response, so each must check response.getRequest().
 */
package com.fenvero.dingdudu.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briribex.common.conn.Request;
import com.briribex.common.conn.Response;
import com.fenvero.dingdudu.R;

/**
 * Activity基类：全屏设置、加载getLayoutId()、初始化抬头，然后调用onCreate(Context, Bundle)；
 * sendData在后台执行请求并把Response交给UI线程上本Activity及其BaseFragment的DealData
 */
public abstract class BaseActivity extends FragmentActivity {

    // Title bar attribute
    protected Button btnTitleBack, btnTitleRight;
    /**
     * The title views stay null when the layout lacks their ids; initTitle checks before using
     * them.
     */
    protected TextView titleTextView;

    /**
     * Bound to the main looper so background threads can post responses back to the UI.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getFullScreen()) {
            // Window features must be requested before setContentView or Android throws, so this
            // step comes before the layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutId());
        // Runs after setContentView because it looks up views in the inflated layout, and before
        // the subclass hook so the title is ready there.
        initTitle();
        onCreate(this, savedInstanceState);
    }

    /**
     * 初始化抬头：返回按钮关闭页面，标题为setTitle()
     */
    protected void initTitle() {
        btnTitleBack = findViewById(R.id.leftBtn);
        btnTitleRight = findViewById(R.id.rightBtn);
        if (btnTitleBack != null) {
            btnTitleBack.setBackgroundResource(R.drawable.btn_arrow_left);
            btnTitleBack.setVisibility(View.VISIBLE);
            btnTitleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish();
                }
            });
        }
        titleTextView = findViewById(R.id.title_text);
        String title = setTitle();
        if (titleTextView != null && title != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * 是否全屏
     */
    public boolean getFullScreen() {
        return false;
    }

    /**
     * 加载layoutID
     */
    public abstract int getLayoutId();

    public abstract void onCreate(Context context, Bundle savedInstanceState);

    /**
     * 设置抬头文字，null为不设置
     */
    public abstract String setTitle();

    /**
     * 接收sendData的应答
     */
    public abstract void DealData(Response response);

    /**
     * 最小宽度至少600dp
     */
    public boolean isPad() {
        // Smallest width ignores orientation, so the answer does not change when the device
        // rotates.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * 屏幕尺寸为large及以上
     */
    public boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; large and xlarge pass, while normal and small
        // do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 返回事件
     */
    public void onFinish() {
        finish();
    }

    /**
     * 释放ImageView上的图片
     */
    public void removeBitmapDrawable(ImageView imageView) {
        if (imageView.getDrawable() != null) {
            // Detaching the callback first stops the old drawable from referring back to the view.
            imageView.getDrawable().setCallback(null);
        }
        imageView.setImageDrawable(null);
    }

    /**
     * 发送数据请求：在后台线程执行，应答在UI线程交给DealData
     *
     * @param request   请求的bean
     * @param isShowDlg 是否显示进度条对话框
     */
    public void sendData(final Request request, boolean isShowDlg) {
        // The dialog is created on the calling thread, so with isShowDlg set, sendData must be
        // called from the UI thread.
        final ProgressDialog progressDialog = isShowDlg ? ProgressDialog.show(this, null, "加载中...") : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call kept off the UI thread; on I/O failure execute returns a code -1
                // Response instead of throwing, so a response is still posted.
                final Response response = request.execute();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // No lifecycle check happens here; receivers such as WebBaseActivity test
                        // isFinishing themselves.
                        DealData(response);
                        // Only fragments listed by the support manager that extend BaseFragment
                        // receive the response, after the Activity.
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof BaseFragment) {
                                ((BaseFragment) fragment).DealData(response);
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
