/*
 * Shows one upload-progress notification and updates it in place, all through static state.
 * getInstance stores the Context and the NotificationManager, and creatNotification builds the
 * RemoteViews and PendingIntent that setProgress reuses. Both post under id 0, so each call
 * replaces the notification on screen. Calls must come in that order, since creatNotification
 * needs the context and manager and setProgress needs the view and intent set by it.
 */
package com.pelvania.paike.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelvania.paike.R;
import com.pelvania.paike.activity.MySpaceActivity;

public class NotifyManager {

    private static final String TAG = "HttpRequester";
   private static NotificationManager manager ;
   private static NotifyManager instance;
   private static Context context;
   private static RemoteViews view ;
   private static PendingIntent mPendingIntent ;
   private static Intent intent ;
   
    /**
     * The NotificationManager is fetched only while no instance exists yet, but a new instance is
     * built on each call, so the static context always becomes the latest one passed in.
     */
    public  static NotifyManager getInstance(Context context){
        
        if (instance == null) 
        {
            manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        
        instance = new NotifyManager(context);
        return instance;
        
    }


    public NotifyManager(Context context){
        
        NotifyManager.context = context;
    }
    
    public NotificationManager getNotificationManager(){
        if (manager == null) {
            manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        
        return manager;
    }
    
    public  static Notification creatNotification(){
        Notification notify = new Notification();
        notify.icon = R.drawable.icon_top;
        intent = new Intent(context, MySpaceActivity.class);
        mPendingIntent = PendingIntent.getActivity(context,  0, intent, 0);
        view = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        // This needs a user saved in PreferencesManager, since getUser returns null otherwise and
        // the nickname is read from its result.
        view.setTextViewText(R.id.progress_username, PreferencesManager.getInstance().getUser().getNickName());
        view.setTextViewText(R.id.progress_text, 0 + "M/" + 0 + "M");
        view.setProgressBar(R.id.content_view_progress, 100, 0, false);      
        notify.contentView = view;
        notify.contentIntent = mPendingIntent;
        manager.notify(0, notify);
        return notify;
    }
    
    
    /** speeding：每秒上传的 KB 数 */
    public static void setProgress(Notification notify,int totalsize,int currentsize,String speeding){
        LogUtils.i(TAG, totalsize+"---------"+currentsize);
        view.setTextViewText(R.id.progress_text, String.format("%.1fM/%.1fM", currentsize / 1048576f, totalsize / 1048576f));
        // The percent is computed as a long so that currentsize * 100 cannot overflow an int:
        // 5242880 of 20971520 bytes gives 25. totalsize must be nonzero, or the division throws
        // ArithmeticException.
        view.setProgressBar(R.id.content_view_progress, 100, (int) (currentsize * 100L / totalsize), false);
        view.setTextViewText(R.id.netspeed, speeding + "k");
        notify.contentIntent = mPendingIntent;
        notify.contentView = view;
        manager.notify(0, notify);
    }
}
