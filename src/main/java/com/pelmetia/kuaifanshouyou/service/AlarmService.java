/*
 * Posts a server-opening reminder notification each time the service is started with an intent
 * carrying a game name, server number, alarm id and time. onCreate prepares one shared builder
 * with icons, ticker, vibration, default sound and auto-cancel. Each onStartCommand then sets only
 * the title and text before posting.
 */
package com.pelmetia.kuaifanshouyou.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

/**
 * 开服提醒服务
 */
public class AlarmService extends Service {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The vibration pattern starts with a 0 ms delay and then alternates on and off durations
        // in milliseconds.
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.syz_kf_ic_small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setTicker(StrUtils.getStringFormResource(R.string.syz_kf_alarm))
                .setVibrate(
                        new long[] { 0, 200, 300, 1000, 300, 200, 1000, 300,
                                200, 1000, 300, 200, 1000 })
                .setSound(
                        RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, posts nothing.
        if (intent != null) {
            String gameName = intent.getStringExtra("gameName");
            // Missing serId or alarmId default to 1, so reminders with the same alarmId replace
            // each other's notification.
            int id = intent.getIntExtra("serId", 1);
            int alarmid = intent.getIntExtra("alarmId", 1);
            String time = intent.getStringExtra("time");
            // For example, serId 3 and time 20:00 produce text naming server 3 and 20:00 after the
            // game name.
            builder.setContentTitle(
                    StrUtils.getStringFormResource(R.string.syz_kf_alarm))
                    .setContentText(
                            gameName + " 第" + id + "服"
                                    + "将在"
                                    + time + "开启");
            notificationManager.notify(alarmid, builder.build());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
