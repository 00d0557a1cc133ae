/*
 * 用链式调用收集Activity、请求码和权限，再由request发起请求；调用顺序为with、setRequestCode、permissions，最后request。系统结果需由Activity在onRequestPermissionsResult中转交给这里的静态同名方法，它按结果选出一种注解。无论立即授权还是系统回调，最后都经invokeAnnotated在目标Activity的类层级中，反射调用注解值等于请求码的方法。实例只保存这次请求的参数，不保存结果。
 */
package com.fenvero.dingdudu.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.briribex.common.log.LogUtil;
import com.fenvero.dingdudu.EcPermission;
import com.fenvero.dingdudu.permission.annotation.OnMPermissionDenied;
import com.fenvero.dingdudu.permission.annotation.OnMPermissionGranted;
import com.fenvero.dingdudu.permission.annotation.OnMPermissionNeverAskAgain;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 动态权限请求：结果交给目标Activity中以请求码标注的方法
 * （OnMPermissionGranted、OnMPermissionDenied、OnMPermissionNeverAskAgain）
 */
public class MPermission {
    private static final String TAG = "MPermission";

    private Activity activity;
    private int requestCode;
    /**
     * 未调用permissions时用空数组而不是null。
     */
    private String[] permissions = new String[0];

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * 已全部授权时立即调用授权方法，否则向系统请求未授权的权限
     */
    public void request() {
        // denied为空时直接调用授权方法，不弹出系统对话框。
        List<String> denied = EcPermission.filterDeniedPermission(activity, permissions);
        if (denied.isEmpty()) {
            invokeAnnotated(activity, OnMPermissionGranted.class, requestCode);
        } else {
            // 只请求denied中的权限，因此系统回调里的permissions和grantResults只含这些项；请求码原样传入，回调时用它匹配注解方法。
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    /**
     * 由Activity的onRequestPermissionsResult转交：全部授予调用授权方法；有被拒绝且不再询问的调用
     * NeverAskAgain方法，否则调用拒绝方法
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        boolean neverAskAgain = false;
        // grantResults与permissions按下标对应；grantResults为空时循环不执行，granted保持true，走授权分支。
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // 被拒权限的shouldShowRequestPermissionRationale返回false时记为不再询问。
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        // 优先级为授权、不再询问、拒绝：例如两项中一项普通拒绝、另一项被拒且不再显示说明，只调用NeverAskAgain方法，不调用Denied方法。
        if (granted) {
            invokeAnnotated(activity, OnMPermissionGranted.class, requestCode);
        } else if (neverAskAgain) {
            invokeAnnotated(activity, OnMPermissionNeverAskAgain.class, requestCode);
        } else {
            invokeAnnotated(activity, OnMPermissionDenied.class, requestCode);
        }
    }

    /**
     * 打印各权限的授权状态
     *
     * @param isBefore 请求前为true，请求后为false
     */
    public static void printMPermissionResult(boolean isBefore, Activity activity, String[] permissions) {
        // 状态由checkSelfPermission即时查询，与请求结果无关；isBefore只决定日志前缀。
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            LogUtil.i(TAG, (isBefore ? "before" : "after") + " request: " + permission + " granted=" + granted);
        }
    }

    private static void invokeAnnotated(Object target, Class<? extends Annotation> type, int requestCode) {
        // 从运行时类逐级向上直到Object，检查各类自己声明的方法（含private）；所有注解类型和请求码都匹配的方法都会被调用，没有匹配时什么都不做。子类覆盖了同样带注解的父类方法时，两次invoke都会派发到子类实现。
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation != null && requestCodeOf(annotation) == requestCode) {
                    try {
                        // invoke不传参数，标注方法必须无参，否则抛出未被捕获的IllegalArgumentException。
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // 把标注方法自身抛出的异常解包后以RuntimeException重新抛出。
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }

    /**
     * 前两种注解直接取value；其余一律按OnMPermissionNeverAskAgain强转，所以type只能是这三种注解之一，否则抛ClassCastException。
     */
    private static int requestCodeOf(Annotation annotation) {
        if (annotation instanceof OnMPermissionGranted) {
            return ((OnMPermissionGranted) annotation).value();
        }
        if (annotation instanceof OnMPermissionDenied) {
            return ((OnMPermissionDenied) annotation).value();
        }
        return ((OnMPermissionNeverAskAgain) annotation).value();
    }
}
