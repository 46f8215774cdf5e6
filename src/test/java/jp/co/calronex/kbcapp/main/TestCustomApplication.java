package jp.co.calronex.kbcapp.main;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric picks this class by its name for the manifest's CustomApplication. Robolectric does not run the
 * manifest's content providers before the Application as Android does, so this does first what the two that the
 * app relies on would do (androidx.startup's WorkManager initializer, here with a synchronous executor, and
 * FirebaseInitProvider), then the app's own onCreate.
 */
public class TestCustomApplication extends CustomApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        WorkManagerTestInitHelper.initializeTestWorkManager(this,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        super.onCreate();
    }
}
