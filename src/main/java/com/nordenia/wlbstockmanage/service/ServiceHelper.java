/*
 * Hooks the application's start-service and stop-service callbacks to manage message handling. The
 * start callback registers one MessageReceiver for the notice and all-message broadcasts, starts
 * or stops NotificationService, and starts FloatWindowService according to its flags. The stop
 * callback undoes all three. MessageReceiver consumes each matching broadcast and refreshes the
 * matching local tables through NewMessageHelper. Only when new rows arrived does it set the app's
 * notification to open the notice list or the main activity.
 */
package com.nordenia.wlbstockmanage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.nordenia.wlbcompanyplatform.companyinfo.NoticesInfo;
import com.nordenia.wlbcompanyplatform.messages.NewMessageHelper;
import com.nordenia.wlbcompanyplatform.service.NotificationService;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.RemoteTableToLocalTableHelper;
import com.nordenia.wlbmiddleware.service.FloatWindowService;
import com.nordenia.wlbstockmanage.StockManageMainActivity;

public class ServiceHelper {
    /**
     * Receives both callbacks and is the object the receiver is registered with and unregistered
     * from.
     */
    WlbMiddlewareApplication industrytradeApplication;

    /**
     * A single receiver instance shared by both callbacks, so the stop callback unregisters the
     * same object the start callback registered.
     */
    private MessageReceiver receiver = new MessageReceiver();
    /**
     * Context used to start and stop FloatWindowService.
     */
    Context mContext;


    public ServiceHelper(WlbMiddlewareApplication _app, Context _context) {
        this.industrytradeApplication = _app;
        mContext = _context;
    }

    public void initService() {
        industrytradeApplication
                .setOnExecuteStartServiceListenner(new WlbMiddlewareApplication.OnExecuteStartServiceListenner() {

                    @Override
                    public void onExecuteChildStartService(boolean autostartsign, boolean autogetmessage,
                                                           boolean showwindow) {
                        // Priority 10 together with abortBroadcast in the receiver stops an
                        // ordered broadcast from reaching lower-priority receivers. Only senders
                        // holding the app's signature permission reach the receiver.
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.nordenia.industrytrade.service.MESSAGE_NOTICE");
                        filter.addAction("com.nordenia.industrytrade.service.MESSAGE_ALL");

                        //设置优先级
                        filter.setPriority(10);
                        industrytradeApplication.registerReceiver(receiver, filter, NotificationService.PERMISSION_MESSAGE,
                                null, Context.RECEIVER_NOT_EXPORTED);

                        //开启自动获取消息
                        startAutoMessage(autogetmessage);

                        //开启自定义菜单
                        startFloatWindowService(showwindow, mContext);

                    }
                });
        industrytradeApplication.setOnExecuteStopServiceListenner(new WlbMiddlewareApplication.OnExecuteStopServiceListenner() {

            @Override
            public void onExecuteChildStopService() {
                try {
                    // Throws IllegalArgumentException when the receiver is not registered, for
                    // example if stop runs before any start; that case is only logged.
                    industrytradeApplication.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e1) {
                    Log.i("IndustrytradeApplication>>", "注销广播出错");
                    e1.printStackTrace();
                }

                // The stop callback always stops NotificationService, whatever flags the start
                // callback received.
                startAutoMessage(false);

                //停止定制菜单的服务
                Intent intent = new Intent();
                // Stopped unconditionally, even when showwindow was false at start.
                intent.setClass(mContext, FloatWindowService.class);
                mContext.stopService(intent);
            }
        });
    }


    /**
     * 开启悬浮窗定制菜单服务
     */
    public static void startFloatWindowService(boolean showWindow, Context context) {
        // A false flag does nothing here; the service is stopped only by the stop callback.
        if (showWindow) {
            Intent intent = new Intent();
            intent.setClass(context, FloatWindowService.class);
            context.startService(intent);
        }
    }

    /**
     * Starts and stops the service through the application instance, not a caller's context.
     */
    public static void startAutoMessage(boolean autoMessage) {
        if (autoMessage) {
            NotificationService.actionStart(WlbMiddlewareApplication.getInstance());
        } else {
            NotificationService.actionStop(WlbMiddlewareApplication.getInstance());
        }
    }

    /**
     * 接收消息广播
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws here, and the catch below swallows it.
                String action = intent.getAction();
                if (action.equals("com.nordenia.industrytrade.service.MESSAGE_NOTICE")
                        || action.equals("com.nordenia.industrytrade.service.MESSAGE_ALL")) {
                    // Runs before any refresh, so the broadcast ends here even when the refresh
                    // later finds nothing new.
                    abortBroadcast();
                    // Title and message are captured in finals so the asynchronous onLoaded
                    // callback can use them.
                    final String title = intent.getStringExtra("title");
                    final String message = intent.getStringExtra("message");
                    if (action.equals("com.nordenia.industrytrade.service.MESSAGE_NOTICE")) {
                        final Class<?> activity = NoticesInfo.class;
                        // Id 1 goes with NoticesInfo here and id 0 with StockManageMainActivity
                        // below, both passed to setNotiType.
                        final int id = 1;
                        new NewMessageHelper(context).refreshNewMessage("GetNotice", "t_sys_notice", "notice", new RemoteTableToLocalTableHelper.OnLoadOver() {
                            @Override
                            public void onLoaded(int count) {
                                // The notification is set only when the refresh loaded at least
                                // one row; a count of zero leaves it unchanged.
                                if (count > 0) {
                                    WlbMiddlewareApplication.getInstance().setNotiType(title, message, activity, id);
                                }
                            }
                        });
                    } else if (action.equals("com.nordenia.industrytrade.service.MESSAGE_ALL")) {

                        final Class<?> activity = StockManageMainActivity.class;
                        final int id = 0;
                        new NewMessageHelper(context).refreshAllNewMessage(new RemoteTableToLocalTableHelper.OnLoadOver() {
                            @Override
                            public void onLoaded(int count) {
                                if (count > 0) {
                                    WlbMiddlewareApplication.getInstance().setNotiType(title, message, activity, id);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure, including one while starting a refresh, is only printed.
                e.printStackTrace();
            }
        }
    }
}
