/*
 * Shows short toasts while keeping at most one toast record, reusing it for quick successive
 * messages instead of stacking new ones. showText and showResToast both route into showToast. On
 * each call, showToast decides whether to cancel the recorded toast, update its content, or build
 * and show a fresh one. Each new toast passes through hookToastHandler. On API levels N and N_MR1,
 * that method swaps the toast's internal Handler for a SafeToastHandler that swallows exceptions
 * thrown while handling its messages.
 */
package com.cyberex.offline.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 显示自定义Toast工具，该类提供对Toast的统一管理，同时支持更改Toast样式。
 */
public class ToastUtils {

    /**
     * 内部静态类，实现对Toast信息弹出的管理
     */
    private static class ToastRecord {

        //将Toast属于私有变量存放
        private Toast toast;
        //记录该Toast是否有自定义的view
        private boolean hasCustomView;
        //记录该Toast开始的时间
        private long startTime;
        //Toast的构造器
        public ToastRecord(Toast toast, boolean hasCustomView, long startTime) {
            //记录Toast消息
            this.toast = toast;
            //标记是否有自定义样式
            this.hasCustomView = hasCustomView;
            //记录Toast开始时间
            this.startTime = startTime;
        }

    }

    /**
     * 当前还在显示的Toast记录。超时或者当前Toast带有自定义view而新的Toast没有时，
     * 当前Toast会被取消；否则复用当前Toast并更新其内容。
     */
    private static ToastRecord currentToast;

    //设置默认的Toast显示时间。
    private static long defaultDuration = 2000L;

    /**
     * 用于确定当前系统版本是否为Android 7.0或7.1
     */
    private static boolean isBuggyToastSdk() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    }

    /**
     * 展示Toast信息
     * @param context Context
     * @param customView 自定义的view，可以为空
     * @param message 信息，可以为空
     * @param duration 展示信息的时间
     * @param gravity 展示的位置
     * @param x x轴
     * @param y y轴
     */
    private static void showToast(Context context, View customView, CharSequence message, long duration, int gravity, int x, int y) {
        //如果上下文信息不存在，直接退出
        if (context == null) {
            return;
        }
        //如果两个参数都为空，那么直接退出
        if (customView == null && (message == null || message.length() < 1)) {
            return;
        }
        // Exceptions from creating, showing or updating the toast are swallowed, so a failure only
        // means no message appears.
        try {
            //如果信息存在，并且满足一定的可替换条件，随即将其删除
            if (currentToast != null && ((System.currentTimeMillis() - currentToast.startTime > duration)
                    || (currentToast.hasCustomView && (customView == null)))) {
                //直接隐藏Toast信息
                currentToast.toast.cancel();
                //将当前信息记录清空
                currentToast = null;
            }
            // Example with duration 2000: a toast created at t=0 and a new call at t=1500 reuse
            // the record and only swap its text. A call at t=2500 cancels it and creates a new
            // one. startTime is not refreshed on reuse, so the window counts from creation.
            if (currentToast == null) {
                Toast toast = null;
                //如果存在自定义的view，使用该view创建Toast
                if (customView  != null) {
                    toast = new Toast(context);
                    toast.setView(customView );
                    toast.setDuration(Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                }
                hookToastHandler(toast);
                // Gravity 0 keeps the platform's default placement; showText always passes 0.
                if (gravity != 0) {
                    //设置显示的位置
                    toast.setGravity(gravity, x, y);
                }
                //创建一个Toast记录信息
                currentToast = new ToastRecord(toast, customView != null, System.currentTimeMillis());
                //显示Toast信息
                toast.show();
            } else {
                //复用当前的Toast，更新其内容
                 if (customView  != null) {
                    // A text toast can switch to a custom view in place, while the reverse case
                    // was cancelled above. show is not called again here, only the content
                    // changes.
                    currentToast.hasCustomView = true;
                    currentToast.toast.setView(customView);
                } else {
                    currentToast.toast.setText(message);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 在Android 7.0/7.1上替换Toast内部的Handler，捕获其中的异常。
     * @param toast 要处理的Toast
     */
    private static void hookToastHandler(Toast toast) {
        if (toast == null) {
            return;
        }
        // The fields mTN and mHandler are reached through reflection; if either is missing or
        // inaccessible, the exception is ignored and the toast keeps its original handler.
        if (isBuggyToastSdk()) {
            Object mTN;
            try {
                Field mTNField = Toast.class.getDeclaredField("mTN");
                mTNField.setAccessible(true);
                mTN = mTNField.get(toast);

                Field mHandlerField = mTNField.getType().getDeclaredField("mHandler");
                mHandlerField.setAccessible(true);
                Handler mHandler = (Handler) mHandlerField.get(mTN);

                mHandlerField.set(mTN, new SafeToastHandler(mHandler));
            } catch (Exception e) {

            }
        }
    }

    /**
     * 对应资源文件中的字符串显示
     * @param context Context
     * @param resId 字符串资源id
     */
    public static void showResToast(Context context, int resId) {
        // context must be non-null here, because the string is resolved before showToast's own
        // null check.
        showText(context, context.getString(resId));
    }

    /**
     * 显示Toast信息
     * @param context Context
     * @param text 字符序列
     */
    public static void showText(Context context, CharSequence text) {
        showToast(context, null, text, defaultDuration, 0, 0, 0);
    }

    /**
     * 对Handler的异常捕获，这样就可以保证Toast正常的显示
     */
    private static class SafeToastHandler extends Handler {

        /**
         * The toast's original handler, which does the real work.
         */
        private Handler target;

        SafeToastHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // The target's dispatchMessage routes the message on to its own handleMessage, so
                // exceptions raised there are caught here.
                this.target.dispatchMessage(msg);
            } catch (Exception e) {
                //避免死机
            }
        }
        @Override
        public void handleMessage(Message msg) {
            // Reached only when handleMessage is called on the wrapper directly; this path has no
            // try block.
            this.target.handleMessage(msg);
        }
    }
}
