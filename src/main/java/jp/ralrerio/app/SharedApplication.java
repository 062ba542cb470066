/*
 * Holds a static reference to the application object and runs ContextInstaller on itself once the
 * framework attaches the base context.
 */
package jp.ralrerio.app;

import android.app.Application;
import android.content.Context;

import bootstrap.ContextInstaller;

public class SharedApplication extends Application {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Class loading already builds one instance here, and the constructor of each later instance,
     * such as the one the framework creates, overwrites this field.
     */
    private static SharedApplication instance = new SharedApplication();
    public static SharedApplication getInstance(){
        return instance;
    }

    public SharedApplication(){
        instance = this;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextInstaller.install(this);
    }
}
