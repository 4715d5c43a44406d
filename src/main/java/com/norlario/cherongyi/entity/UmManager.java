/*
 * Sets up the Umeng SDK for analytics, push and sharing, and gives the app a single static entry
 * point to these features. init must run first, because it creates the push agent that initAlias
 * and clearAlias use. init also resolves the app label into name, which share later uses as
 * default text. Each incoming push builds a notification, vibrates, plays a sound and refreshes
 * four order list fragments. Tapping a notification reopens MainActivity. share stores its
 * activity in a static field so the share board callback can reach it, and destroy releases and
 * clears that field.
 */
package com.norlario.cherongyi.entity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.norlario.cherongyi.R;
import com.norlario.cherongyi.active.MainActivity;
import com.norlario.cherongyi.active.item3_order.state0.OrderState0Fragment;
import com.norlario.cherongyi.active.item3_order.state1.OrderState1Fragment;
import com.norlario.cherongyi.active.item3_order.state2.OrderState2Fragment;
import com.norlario.cherongyi.active.item3_order.state2.OrderState3Fragment;
import com.norlario.cherongyi.model.UserModel;
import com.norlario.cherongyi.util.LogUtil;
import com.norlario.cherongyi.util.SysUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class UmManager {


    /**
     * App label read in init; stays "" until then, and also if the label lookup throws.
     */
    public static String name = "";

    private static PushAgent pushAgent;
    /**
     * Written by every share call and read inside the share board callback; destroy releases the
     * share API for it and sets it back to null.
     */
    private static Activity activity;

    /**
     * Call once with the application before any other method here, since pushAgent is only
     * assigned inside this method.
     */
    public static void init(Application application) {
        //初始化组件化基础库
        UMConfigure.init(application, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        try {
            PackageManager pm = application.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
            // If the label is a literal string rather than a resource, labelRes is 0 and getString
            // throws; the catch below then leaves name as "".
            int labelRes = pi.applicationInfo.labelRes;
            name = application.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pushAgent = PushAgent.getInstance(application);
//注册推送服务
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                LogUtil.d("注册成功：deviceToken：-------->  " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.e("注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });


        //自定义消息处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Channels exist only from API 26, and the builder below posts to this same
                // "cherongyi" id, so the channel must exist before the notification is shown
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel notificationChannel = new NotificationChannel("cherongyi", "车容易", NotificationManager.IMPORTANCE_HIGH);

                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "cherongyi");

                builder.setSmallIcon(R.mipmap.logo).
                        setWhen(System.currentTimeMillis()).
                        setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo)).
                        setContentTitle(msg.title).
                        setContentText(msg.text).
                        setAutoCancel(true);


                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Pattern is wait 0 ms, vibrate 350 ms, pause 150 ms, vibrate 350 ms, about 850 ms
                // in total; -1 means the pattern plays once with no repeat.
                vibrator.vibrate(new long[]{0, 350, 150, 350}, -1);

                MediaPlayer player = MediaPlayer.create(context, R.raw.tic_01);
                // Releasing on completion frees the player once the sound ends, so each incoming
                // message's player does not stay allocated after playback.
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
                // Every incoming push refreshes all four order state lists as a side effect, even
                // before the notification is shown.
                OrderState0Fragment.Companion.refresh();
                OrderState1Fragment.Companion.refresh();
                OrderState2Fragment.Companion.refresh();
                OrderState3Fragment.Companion.refresh();
                return builder.build();
            }
        };
        pushAgent.setMessageHandler(messageHandler);

        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                LogUtil.d("handleMessage");

                // NEW_TASK is needed because the context may not be an activity; CLEAR_TASK drops
                // the existing task, so MainActivity starts fresh with index 2. Both click paths
                // do the same thing.
                Intent intent = new Intent(context, MainActivity.class).putExtra("index", 2).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                LogUtil.d("dealWithCustomAction");
                Intent intent = new Intent(context, MainActivity.class).putExtra("index", 2).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Binds the current user id as an alias of type "userId", so pushes can target this user; it
     * needs init to have run and a user id to be set.
     */
    public static void initAlias(UTrack.ICallBack callBack) {
        pushAgent.setAlias(UserModel.INSTANCE.getUserId(), "userId", callBack);
    }

    public static void clearAlias(UTrack.ICallBack callBack) {
        pushAgent.deleteAlias(UserModel.INSTANCE.getUserId(), "userId", callBack);
    }


    public static void share(Activity activity, String title, String content, String url, int imgId) {

        UmManager.activity = activity;
        // Empty or null title falls back to the app label, and empty content falls back to fixed
        // text built around that label.
        if (title == null || title.isEmpty()) title = "" + name;
        if (content == null || content.isEmpty()) content = "来自" + name + "的分享";
        // Copies are needed because title and content are reassigned above, so they are not
        // effectively final and the anonymous listener could not capture them.
        String thisTitle = title;
        String thisContent = content;
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.MORE)
                .addButton("复制文本", "复制文本", "umeng_socialize_copy", "umeng_socialize_copy")
                .addButton("复制链接", "复制链接", "umeng_socialize_copyurl", "umeng_socialize_copyurl")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The two custom buttons are recognised by their label, so these strings
                        // must match the first argument given to addButton.
                        if (snsPlatform.mShowWord.equals("复制文本")) {
                            // Copied text is three lines: title, content, then url.
                            SysUtil.copyToClipboard(UmManager.activity, thisTitle + "\n" + thisContent + "\n" + url);
                            Toast.makeText(UmManager.activity, "文本已复制到剪切板", Toast.LENGTH_LONG).show();
                        } else if (snsPlatform.mShowWord.equals("复制链接")) {
                            SysUtil.copyToClipboard(UmManager.activity, url);
                            Toast.makeText(UmManager.activity, "链接已复制到剪切板", Toast.LENGTH_LONG).show();
                        } else {
                            // Any other platform gets the url wrapped as a web page, with the
                            // title, the description and a thumbnail from imgId, and is shared
                            // straight to the chosen platform.
                            UMWeb web = new UMWeb(url);
                            web.setTitle(thisTitle);//标题
                            web.setDescription(thisContent);//描述
                            web.setThumb(new UMImage(UmManager.activity, imgId));  //缩略图


                            new ShareAction(UmManager.activity)
                                    .withMedia(web)
                                    .setPlatform(share_media)
                                    .share();
                        }
                    }
                }).open();


    }

    /**
     * Call this after share has run, from the same screen; it releases the share API for the
     * stored activity and drops the static reference.
     */
    public static void destroy() {
        UMShareAPI.get(activity).release();
        activity = null;
    }
}
