/*
 * 运行时保留的方法注解；MPermission在有权限被拒、且都不属于不再询问时，反射调用value等于请求码的无参方法。
 */
package com.fenvero.dingdudu.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在请求码为value的权限请求有权限被拒绝时调用的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMPermissionDenied {
    int value();
}
