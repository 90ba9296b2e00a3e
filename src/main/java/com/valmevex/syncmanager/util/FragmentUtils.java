/*
 * Wraps android.app FragmentManager transactions that put a fragment into a container view of an
 * activity. Adding commits right away without a back stack entry. Both replace variants record the
 * transaction on the back stack, so Back restores the previous fragment. The Bundle variant
 * attaches the arguments before building the transaction.
 */
package com.valmevex.syncmanager.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

public class FragmentUtils {
    /**
     * 向Activity中添加Fragment片段
     * @param activity  ：activity
     * @param fragment  ：要添加的fragment
     * @param frameId   ：用于存放Fragment的容器的Id
     */
    public static void addFragment(Activity activity, Fragment fragment, int frameId) {
        // This is the framework fragment manager, so the fragment passed in must be an
        // android.app.Fragment.
        FragmentManager fragmentManager = activity.getFragmentManager();
        android.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    /**
     * 在Activity中用Fragment替换Fragment
     * @param activity
     * @param fragment
     * @param frameId
     */
    public static void replaceFragment(Activity activity, Fragment fragment, int frameId) {
        //得到FragmentTransaction的实例
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        //添加新的Fragment
        transaction.replace(frameId, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        //调用addToBackStack()将transaction添加到返回栈中，
        // 这样按下Back返回键就会回到上一个Fragment
        transaction.addToBackStack(null);
        //提交执行
        transaction.commit();
    }

    /**
     * 在Activity中用Fragment替换Fragment，并带有参数
     */
    public static void replaceFragment(Activity activity, Fragment fragment, int frameId, Bundle bundle) {
        // Arguments must be set before the fragment is attached to a manager, which is why this
        // runs before the transaction is built.
        fragment.setArguments(bundle);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(frameId, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
