/*
 * Polls the server for new user messages each time the service is started, stores them, and raises
 * one notification that opens MsgActivity. onStartCommand asks HttpUtils for messages after
 * AppContext.getMaxMsgId and passes the handler. The handler saves the returned list and counts it
 * into msgNum. If the count is positive, it updates the builder prepared in onCreate and posts it.
 */
package com.pelmetia.kuaifanshouyou.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.MsgActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.UserMsg;
import com.pelmetia.kuaifanshouyou.dao.MsgDao;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

import java.util.ArrayList;

/**
 * 轮询服务
 */
public class NotificationService extends Service {
    public static final String ACTION = "com.pelmetia.yxzg.service.NotificationService";
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Count for the current batch; reset to 0 after a notification is posted.
     */
    private int msgNum = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent msgIntent = new Intent(this, MsgActivity.class);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent to MsgActivity each
        // time the service is created.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 100, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(StrUtils.getStringFormResource(R.string.sy_a_notif_ticker, msgNum))
                .setContentTitle(StrUtils.getStringFormResource(R.string.sy_a_notif_title))
                .setContentText(StrUtils.getStringFormResource(R.string.sy_a_notif_ticker, msgNum))
                .setVibrate(new long[] { 0, 300, 200, 500 })
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HttpUtils.getInstance().getUserMsg(handler, AppContext.getMaxMsgId());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created on the main thread where the service is constructed, so saving and notifying run
     * there.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                ArrayList<UserMsg> msgList = (ArrayList<UserMsg>) msg.obj;
                if (msgList != null) {
                    MsgDao.saveMsg(msgList);
                    for (UserMsg userMsg : msgList) {
                        // Every message is saved, but style 4 ones are not counted: three messages
                        // with one of style 4 give msgNum 2.
                        msgNum++;
                        // 样式为4的消息不计入通知数
                        if (userMsg.getStyle() == 4) {
                            msgNum--;
                        }
                    }
                }
                // Set on every code 1 reply, even when the list is null or every message is style
                // 4.
                AppContext.hasNewMsg = true;
                if (msgNum > 0) {
                    builder.setTicker(
                            StrUtils.getStringFormResource(
                                    R.string.sy_a_notif_ticker, msgNum))
                            .setContentText(
                                    StrUtils.getStringFormResource(
                                            R.string.sy_a_notif_ticker, msgNum));
                    // The fixed id 1 makes each poll's notification replace the previous one
                    // instead of stacking.
                    notificationManager.notify(1, builder.build());
                    msgNum = 0;
                }
                break;
            }
        }
    };
}
