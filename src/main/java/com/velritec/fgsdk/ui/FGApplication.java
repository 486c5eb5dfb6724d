/*
 * Base application that, on each process start, restores the stored language, lets the subclass
 * set channel third-party parameters and adjusts two framework internals through reflection.
 * onCreate runs these steps in that order, and configuration changes re-apply the language through
 * LanguageUtils.updateLanguage.
 */
package com.velritec.fgsdk.ui;

import android.app.Application;
import android.content.res.Configuration;

import com.velritec.fgsdk.utils.LanguageUtils;
import com.velritec.fgsdk.utils.PreferenceStore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class FGApplication extends Application {


    /**
     * 根据渠道进行第三方信息的初始化赋值；
     */
    protected abstract void initTPParams();


    /**
     * 对多语言进行设置；
     */
    private void initLanguage(){
        // A missing or empty LANGUAGE value becomes null before LanguageUtils.setLanguage;
        // otherwise it is lowercased, so "EN" becomes "en".
        String cacheLanguage = new PreferenceStore(getApplicationContext()).getValue("LANGUAGE");
        if(cacheLanguage == null || "".equals(cacheLanguage)){
            cacheLanguage = null;
        } else {
            cacheLanguage = cacheLanguage.toLowerCase();
        }
        LanguageUtils.setLanguage(this, cacheLanguage);
    }

    /**
     * 初始化其它扩展参数；
     */
    private void initExtras(){

    }

    /**
     * 为使用某些特定的方法或接口，对系统关联进行反射处理；
     */
    private void bypassHiddenApiCheck(){
        // 将Package的构造方法设置为可访问
        try {
            // Makes the String constructor of the framework's PackageParser$Package class
            // accessible; any failure, such as the class or constructor being absent, is printed
            // and ignored.
            Class<?> packageParserPackageClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = packageParserPackageClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            // Failures are only printed, so the second block still runs.
            e.printStackTrace();
        }

        // 通过反射修改mHiddenApiWarningShown的值为true
        try {
            // 获取ActivityThread类的Class对象
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            // 获取currentActivityThread方法
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);  // 设置为可访问
            // A static method, so it is invoked with a null receiver to get the running
            // ActivityThread.
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);  // 获取当前的ActivityThread对象

            // 获取mHiddenApiWarningShown字段
            Field mHiddenApiWarningShownField = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShownField.setAccessible(true);  // 设置为可访问

            // 修改mHiddenApiWarningShown为true
            mHiddenApiWarningShownField.setBoolean(currentActivityThread, true);

        } catch (Exception e) {
            // Any reflection failure here, such as a missing field, is printed and start-up goes
            // on.
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the language after a configuration change.
        LanguageUtils.updateLanguage();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //重启APP，恢复选择的语言环境
        initLanguage();
        //根据渠道进行第三方信息的初始化赋值；
        initTPParams();
        initExtras();
        // Runs last, after the subclass's initTPParams.
        bypassHiddenApiCheck();
    }
}
