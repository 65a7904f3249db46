/*
 * Totals how long the app is in use per day and per user, in milliseconds, and stores the total in
 * preferences under "AppActiveTimeStat" plus the date and user id. resume starts a main-looper
 * timer that adds intervalMs on each tick and saves the total. pause stops the ticks and saves.
 * When the day changes, the next tick reloads the new day's total first. Once the total reaches 30
 * minutes, reportOnline sends the "online" task update at most once per date for the current user.
 */
package com.melmerel.android.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melmerel.android.logic.api.API_Active;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.event.EventManager;

public class AppActiveTimeStat {


    /**
     * This is in milliseconds and capped at one day's worth.
     */
    long activeTime;
    int intervalMs=5000;
    String date;
    // The user whose count is loaded; it is saved under this user even after UserMgr switches.
    int userId;
    boolean active;
    private static AppActiveTimeStat instance;
    // 活跃期间每隔 intervalMs 累加一次当天的在线时长
    Handler timer = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(!active){
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    if(active) {
                        // A changed date reloads the new day's stored total, usually 0, and the
                        // current user id before adding, so the tick counts toward the new day.
                        if (!new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())).equals(date)) {
                            loadToday();
                        }
                        activeTime += intervalMs;
                        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one full day.
                        activeTime = Math.min(activeTime, 24 * 60 * 60 * 1000l);
                        saveActiveTime();
                        // 30 * 60 * 1000 = 1,800,000 ms, which is 360 ticks of 5000 ms. After
                        // that, every tick calls reportOnline, and the stored date guard keeps it
                        // from reporting twice.
                        if (activeTime >= 30 * 60 * 1000l) {
                            reportOnline();
                        }
                        if(active) {
                            // A tick reschedules itself only while still active, so after pause no
                            // further ticks are queued.
                            timer.sendEmptyMessageDelayed(0, intervalMs);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    public static AppActiveTimeStat getInstance(){
        if(instance==null){
            instance=new AppActiveTimeStat();
        }
        return instance;
    }
    private AppActiveTimeStat(){
        active=false;
        loadToday();
    }

    public long getActiveTime(){
        return activeTime;
    }

    public void resume(){
        synchronized (instance){
            active=true;
            // Removing any pending tick first means repeated resume calls still leave only one
            // tick scheduled.
            timer.removeMessages(0);
            timer.sendEmptyMessageDelayed(0,intervalMs);
        }
    }

    public void pause(){
        synchronized (instance){
            active=false;
            timer.removeMessages(0);
            // Saving here keeps the total up to the last tick; time since that tick is not
            // counted.
            saveActiveTime();
        }
    }

    public void loadToday(){
        date=new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        userId=UserMgr.getInstance().getUserId();
        // A missing key starts the day at 0.
        activeTime= PreferenceHelper.getInstance().getLong("AppActiveTimeStat"+date+userId,0l);
    }

    public void saveActiveTime(){
        DLOG.debug("AppActiveTimeStat","date="+date+"  time="+activeTime);
        PreferenceHelper.getInstance().putLong("AppActiveTimeStat"+date+userId,activeTime);
        PreferenceHelper.getInstance().commit();
    }

    public void reportOnline(){
        try {
            // This key uses UserMgr's current user rather than the userId field. When it already
            // holds today's date, the report is skipped.
            String lastDate=PreferenceHelper.getInstance().getString("taskonline"+date+UserMgr.getInstance().getUserId(),"");
            if(TextUtils.isEmpty(date)){
                date=new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            }
            if(!date.equals(lastDate)){
                API_Active.updateTask("online",0,null);
                EventManager.getInstance().sendEvent(393217,0,0,null);
                PreferenceHelper.getInstance().putString("taskonline"+date+UserMgr.getInstance().getUserId(),date);
                PreferenceHelper.getInstance().commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
