/*
 * Base fragment that inflates the layout a subclass names, wires up the title bar, then hands
 * control to the subclass's onCreate. onAttach stores the host as a BaseActivity, and request
 * sending, finishing and back navigation are all delegated to it. The area and date popups are
 * built once per fragment and reused, and they report back through the empty onAreaChangeFinished
 * and onDataFinished hooks that subclasses override. Lifecycle order matters: onCreateView sets
 * currentView, which findViewById uses, and onActivityCreated then runs initTitle before onCreate.
 */
package com.fenvero.dingdudu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briribex.activity.application.ApplicationBase;
import com.briribex.common.area.AreaCaptureCallback;
import com.briribex.common.area.AreaCaptureMode;
import com.briribex.common.area.AreaCaptureView;
import com.briribex.common.conn.Request;
import com.briribex.common.conn.Response;
import com.briribex.common.datepicker.DatePickerView;
import com.briribex.data.bean.CityBean;
import com.fenvero.dingdudu.R;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements DatePickerView.OnDataChangeFinishedListenr,
        AreaCaptureCallback {

    /**
     * Static, so one flag is shared by every fragment instance of every subclass.
     */
    protected static boolean isVisiable = false;
    protected BaseActivity activity;

    private View currentView;

    // Title bar attribute
    protected Button btnTitleBack, btnTitleRight;
    protected TextView titleTextView;

    // popView
    private AreaCaptureView areaCaptureView;

    // DatePickerView
    private DatePickerView datePickerView;


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseActivity; every delegate
        // below relies on this field.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        int layoutId = getLayoutIdByAbs();
        // Example: getLayoutId() returning 0 becomes -1 here, so nothing is inflated and the base
        // Fragment's default, which returns null, is used.
        if (layoutId != -1) {
            currentView = inflater.inflate(layoutId, container, false);
            return currentView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        // initTitle runs first so the title views are bound before subclass setup; the application
        // context is passed, and the global one is used if no activity is attached.
        onCreate(activity == null ? ApplicationBase.getInstance().getApplicationContext() : activity
                .getApplicationContext(), savedInstanceState);
    }

    private int getLayoutIdByAbs() {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            layoutId = -1;
        }
        return layoutId;
    }

    /**
     * Fragment中调用BaseActivity中的findViewById 替换方法
     *
     * @param nResId R值
     * @return View对象
     */
    protected View findViewById(final int nResId) {
        // Searches the fragment's own view once it has been inflated, otherwise the whole activity
        // window.
        return currentView != null ? currentView.findViewById(nResId) : activity.findViewById(nResId);
    }


    @Override
    public void onDataFinished(String formatDate, int year, int monthOfYear, int dayOfMonth, int hour, int minute, int second) {

    }


    @Override
    public void onAreaChangeFinished(CityBean provinceBean, CityBean cityBean, CityBean areaBean) {

    }

    /**
     * 接收响应信息
     *
     * @param what   操作标记
     * @param action
     * @param obj
     */
    public void onReceive(int what, int action, Object obj) {
        // Sub-class realize it ，if you need
    }

    public abstract void DealData(Response response);


    /**
     * 初始化抬头
     */
    protected void initTitle() {
        // Either may be null when the layout lacks these ids; only the back button is configured
        // here.
        btnTitleBack = (Button) findViewById(R.id.leftBtn);
        btnTitleRight = (Button) findViewById(R.id.rightBtn);


        if (btnTitleBack != null) {
            btnTitleBack.setBackgroundResource(R.drawable.btn_arrow_left);
            btnTitleBack.setVisibility(View.VISIBLE);
            btnTitleBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    onReturnBack();
                }
            });

        }
        // Passes the subclass's title to the one-argument overload; a null title leaves the
        // existing text.
        setTitle(setTitle());

    }

    /**
     * 设定标题内容
     *
     * @param strTitle
     */
    public void setTitle(final String strTitle) {
        if (strTitle == null) {
            return;
        }

        titleTextView = (TextView) findViewById(R.id.title_text);
        if (titleTextView != null) {
            titleTextView.setText(strTitle);
        }
    }

    /**
     * 设置抬头文字
     *
     * @return
     */
    public abstract String setTitle();

    /**
     * 加载layoutID
     *
     * @return
     */
    public abstract int getLayoutId();

    /**
     * 发送数据请求
     *
     * @param request 请求的bean
     */
    public void sendData(Request request) {
        sendData(request, true);
    }

    /**
     * 发送数据请求
     *
     * @param request   请求的bean
     * @param isShowDlg 是否显示进度条对话框
     */
    public void sendData(Request request, boolean isShowDlg) {
        // Runs through the host activity; the one-argument form above always shows the progress
        // dialog.
        activity.sendData(request, isShowDlg);
    }

    /**
     * 返回事件
     *
     * @return
     */
    protected boolean onReturnBack() {
        // Always returns false after asking the activity to finish.
        activity.onFinish();
        return false;
    }

    /**
     * 返回事件
     */
    protected void onFinish() {
        activity.onFinish();
    }


    /**
     * The defaults report no back history and do nothing; subclasses override both together.
     */
    public boolean canGoBack() {

        return false;
    }

    public void goBack() {


    }

    /**
     * 缓存任务
     *
     * @param task
     */

    public abstract void cacheTask(Response task);


    public abstract void onCreate(final Context context,
                                  Bundle savedInstanceState);


    /**
     * 选择地址
     *
     * @param parentView
     * @param areaCaptureMode 动态，固定，过滤
     * @param paramMap        需要过滤的数据列表
     */
    public void showAreaPop(View parentView, AreaCaptureMode areaCaptureMode, Map<String, Object> paramMap) {
        // One popup per fragment is created lazily and reused; the callback, filter map and mode
        // are set again on each call, so every call replaces the previous arguments.
        if (areaCaptureView == null) {
            areaCaptureView = new AreaCaptureView(activity, this);
        }
        areaCaptureView.setAreaCaptureCallback(this);
        areaCaptureView.setParamMap(paramMap);

        areaCaptureView.setAreaCaptureMode(areaCaptureMode);
        areaCaptureView.showAreaPop(parentView, areaCaptureMode);
    }


    /**
     * 选择日期
     *
     * @param parentView
     */
    public void showDatePicker(View parentView, String formatDate) {
        // Same lazy reuse as the area popup; the chosen date comes back through onDataFinished.
        if (datePickerView == null) {
            datePickerView = new DatePickerView(activity, this);
        }
        datePickerView.setOnDataChangeFinishedListenr(this);
        datePickerView.showDatePop(parentView, formatDate);

    }

    /**
     * 读取图片
     *
     * @param drawableId
     * @return
     */
    protected BitmapDrawable getBitDrawable(int drawableId) {
        // Precondition: the resource must be a BitmapDrawable, otherwise the cast throws.
        return (BitmapDrawable) getResources().getDrawable(drawableId);
    }

    protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener okEvent, DialogInterface.OnClickListener cancelEvent) {
        // Built on the fragment's context, so the fragment must be attached. The dialog can't be
        // dismissed with back or an outside touch, and the cancel button appears only when a
        // listener is given.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, okEvent);
        if (cancelEvent != null) {
            builder.setNegativeButton(R.string.cancel, cancelEvent);
        }
        builder.setCancelable(false);
        builder.show();
    }

}
