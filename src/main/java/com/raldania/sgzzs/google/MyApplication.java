/*
 * Restarts the app when it returns to the foreground after at least two minutes in the background.
 * onBackground stores the current time under backTimeKey, and onForeground compares it with the
 * time now. Once the gap is long enough, it finishes MainActivity and relaunches the package's
 * launch activity with a REBOOT extra.
 */
package com.raldania.sgzzs.google;

import android.content.Intent;

import com.velritec.fgsdk.module.activity.ActivityStack;
import com.velritec.fgsdk.ui.AppStateMonitor;
import com.velritec.fgsdk.ui.FGApplication;
import com.velritec.fgsdk.utils.PreferenceStore;

public class MyApplication extends FGApplication {
    private String backTimeKey = "backTime";

    private PreferenceStore cacheStore;
    @Override
    protected void initTPParams() {
         AppStateMonitor monitor = new AppStateMonitor();
         cacheStore = new PreferenceStore(this);
         monitor.register(this, new AppStateMonitor.StateListener() {
            @Override
            public void onForeground() {
                // 返回前台
                if(cacheStore != null) {
                    if (cacheStore.getValue(backTimeKey) != null) {
                        long current = System.currentTimeMillis();
                        // Example: gone to background at 1000000 ms and back at 1120000 ms gives
                        // 120000, so the restart runs; a gap of 119999 does not.
                        long backTime = Long.parseLong(cacheStore.getValue(backTimeKey));
                        // 60 * 1000 * 2 = 120000 ms.
                        if (current - backTime >= 60 * 1000 * 2) {
                            // Removed first, so a later foreground event with no new background
                            // time does nothing.
                            cacheStore.removeValue(backTimeKey);
                            ActivityStack.getActivity(MainActivity.class.getName()).finish();
                            Intent intent = MyApplication.this.getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(MyApplication.this.getBaseContext().getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("REBOOT", "reboot");
                            MyApplication.this.startActivity(intent);
                        }
                    }
                }
            }
            @Override
            public void onBackground() {
                // Stored as a decimal string so onForeground can read it back with Long.parseLong.
                new PreferenceStore(MyApplication.this).putValue(backTimeKey, System.currentTimeMillis() + "");//标记应用进入后台的时间
            }
        });

    }


}
