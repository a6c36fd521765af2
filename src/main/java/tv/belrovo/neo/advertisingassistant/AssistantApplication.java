/*
 * Sets up the xUtils runtime with the application context once per process, before any component
 * sends a request.
 */
package tv.belrovo.neo.advertisingassistant;

import android.app.Application;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils（上报失败原因等请求使用）
 */
public class AssistantApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
