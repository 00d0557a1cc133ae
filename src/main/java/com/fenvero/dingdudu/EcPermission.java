/*
 * Runtime permission helper: requestPermissions drops permissions that are already granted,
 * reports success to the listener at once if none remain, and otherwise asks the Activity to show
 * the system dialog. The Activity must forward its onRequestPermissionsResult to the static method
 * here, which checks the saved request code and reports whether every result was granted. The
 * request code and listener are static, so only the latest request is tracked, and a second call
 * replaces the first listener.
 */
package com.fenvero.dingdudu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：动态请求权限的管理工具类
 */
public class EcPermission {
    /**
     * -1 means no system request has been made yet; afterwards it keeps the last code and is never
     * reset.
     */
    private static int nRequestCode = -1;
    private static OnEcPermissionListener mOnEcPermissionListener;

    /**
     * 校验动态权限
     * @param context Context
     * @param requestCode 权限请求code值，由调用者指定
     * @param permissions 需要请求的权限
     * @param onEcPermissionListener OnEcPermissionListener
     */
    @SuppressLint("NewApi")
    public static void requestPermissions(Context context,
                                          int requestCode,
                                          String[] permissions,
                                          OnEcPermissionListener onEcPermissionListener){
        // 只有Activity才能请求权限
        if (!(context instanceof Activity)) {
            // A non-Activity context returns here without calling the listener at all.
            return;
        }

        mOnEcPermissionListener = onEcPermissionListener;
        // 1. 筛选未获得权限的集合
        List<String> needGrantedPer = filterDeniedPermission(context, permissions);
        if(needGrantedPer == null || needGrantedPer.size() <= 0){// 2、已经全部获取权限
            if(mOnEcPermissionListener != null){
                mOnEcPermissionListener.onPermissionResult(true);
            }
            return;
        }

        // 3、未全部获取权限，就遍历请求系统权限对话框
        nRequestCode = requestCode;
        ((Activity) context).requestPermissions(needGrantedPer.toArray(new String[needGrantedPer.size()]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults){
        // 尚未发起过权限请求
        if(nRequestCode == -1){
            return;
        }

        // Results carrying any other request code are ignored, so different callers need distinct
        // codes.
        if(requestCode == nRequestCode){
            if(mOnEcPermissionListener != null){
                if(verifyPermissions(grantResults)){
                    mOnEcPermissionListener.onPermissionResult(true);
                }else{
                    mOnEcPermissionListener.onPermissionResult(false);
                }
            }
        }
    }

    /**
     * Example: {0, -1} returns false because -1 is PERMISSION_DENIED; an empty array returns true.
     */
    private static boolean verifyPermissions(int[] grantResult) {
        for (int result : grantResult) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 从权限列表中，筛选出未获得权限
     * @param context Context
     * @param permissions 请求够的权限列表
     * @return 返回未授权的权限集合
     */
    public static List<String> filterDeniedPermission(Context context, String[] permissions){
        // Never returns null; an empty list means every permission is already held.
        List<String> deniedPermissions = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(perm);
            }
        }
        return deniedPermissions;
    }


    public interface OnEcPermissionListener{
        void onPermissionResult(boolean hasPermission);
    }
}
