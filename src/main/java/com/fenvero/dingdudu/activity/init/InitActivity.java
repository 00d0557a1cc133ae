/*
 * Splash screen that, on a fresh launch, requests five storage, phone-state and location
 * permissions, shows a tablet or phone background image, and listens for the circle view to
 * finish. Both the circle view finishing and the permission grant lead to handlerDeal and then
 * goMain, which opens OpenWebActivity with index.html. A denial only shows a toast, which leaves
 * the circle view as the only way forward.
 */
package com.fenvero.dingdudu.activity.init;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.briribex.activity.application.ApplicationBase;
import com.briribex.common.conn.Response;
import com.briribex.org.widget.webview.utils.EcWebTag;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvero.dingdudu.R;
import com.fenvero.dingdudu.activity.BaseActivity;
import com.fenvero.dingdudu.activity.web.OpenWebActivity;
import com.fenvero.dingdudu.data.localdata.AppConfig;
import com.fenvero.dingdudu.permission.MPermission;
import com.fenvero.dingdudu.permission.annotation.OnMPermissionDenied;
import com.fenvero.dingdudu.permission.annotation.OnMPermissionGranted;
import com.fenvero.dingdudu.permission.annotation.OnMPermissionNeverAskAgain;
import com.fenvero.dingdudu.ui.widget.CircleTextView;

public class InitActivity extends BaseActivity implements CircleTextView.CircleFinishListener {

    private ImageView logo;
    private SimpleDraweeView logobg;
    private LinearLayout thirdlogo;
    private Handler mUiHandler = new Handler();
    private CircleTextView circleTextView;

    // 动态权限管理，做普通权限请求
    private final int BASIC_PERMISSION_REQUEST_CODE = 100;
    /**
     * Request code 100 is a compile-time constant, which is why the annotations below can use this
     * instance field.
     */
    private final String[] BASIC_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_init;
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, an existing task was brought
        // forward, so this copy finishes at once and none of the setup below runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {// 防止从系统最近
            finish();
        } else {


            // 初始化动态权限校验
            requestBasicPermission();

            logobg = findViewById(R.id.logobg);

            circleTextView = findViewById(R.id.init_circle_view);
            circleTextView.setBackgroundColor(getResources().getColor(R.color.gray3));
            circleTextView.setCircleFinishListener(this);

            if (null != logobg) {
                if (isPad() && isTablet(this)) {
                    logobg.setImageURI(Uri.parse("res://" + getPackageName()
                            + "/" + R.drawable.pic_two));
                } else {
                    logobg.setImageURI(Uri.parse("res://" + getPackageName()
                            + "/" + R.drawable.pic_one));
                }
            }

            thirdlogo = findViewById(R.id.thirdlogo);
            logo = findViewById(R.id.falogo);

        }
    }

    private void handlerDeal() {
        // 1、取出是否是第一次登录的参数
        AppConfig.getIsFirst();
        goMain();

    }

    /**
     * 跳转至主界面
     */
    private void goMain() {
        // The grant and the countdown both come here; only the first opens the page.
        if (isFinishing()) {
            return;
        }
        Intent i = new Intent(this, OpenWebActivity.class);
        i.putExtra(EcWebTag.TAG_URL, "index.html");
        startActivity(i);
        // onFinish is inherited from BaseActivity; the isFinishing check above blocks a second
        // call only once this activity has begun finishing.
        onFinish();
    }

    @Override
    public String setTitle() {
        return null;
    }

    @Override
    public void DealData(Response response) {

    }

    @Override
    public boolean getFullScreen() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both image views are passed to removeBitmapDrawable and their references dropped after
        // super.onDestroy; thirdlogo and circleTextView are left as they are.
        if (null != logobg) {

            removeBitmapDrawable(logobg);

            logobg = null;
        }
        if (null != logo) {
            removeBitmapDrawable(logo);
            logo = null;
        }

    }

    @Override
    public void onCircleFinish() {
        handlerDeal();
    }


    /**
     * 做普通权限请求
     */
    private void requestBasicPermission() {
        // 优化测试权限调用
        MPermission.printMPermissionResult(true, InitActivity.this, BASIC_PERMISSIONS);
        // The result arrives through onRequestPermissionsResult below, which must forward to
        // MPermission for the annotated methods to run.
        MPermission.with(InitActivity.this)
                .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(BASIC_PERMISSIONS)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        MPermission.printMPermissionResult(false, InitActivity.this, BASIC_PERMISSIONS);
        // 初始化全局加载图片配置
        ApplicationBase.getInstance().initPhotoImageLoader();
        // A zero delay still posts to the main looper, so handlerDeal runs after this callback
        // returns, not inside it.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlerDeal();
            }
        }, 0);
    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        // No navigation happens here; the screen moves on only when the circle view finishes.
        Toast.makeText(this, "未全部授权，部分功能可能无法正常运行！", Toast.LENGTH_SHORT).show();
        MPermission.printMPermissionResult(false, InitActivity.this, BASIC_PERMISSIONS);
    }
}
