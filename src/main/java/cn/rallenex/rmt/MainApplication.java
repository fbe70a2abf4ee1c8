/*
 * Sets up process-wide services at startup and exposes them through statics: the context, a
 * main-thread Handler, the version name, the device id, cache directories and app broadcasts.
 * onCreate fixes the order: the utilities get the context, crash handling and the HTTP client
 * follow, then the version and device id are saved to shared preferences. The chat SDK starts only
 * in the main process, and Fresco is set up last with an OkHttp client. Every static helper reads
 * context, which is assigned in onCreate, so none can run before it.
 */
package cn.rallenex.rmt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.rallenex.bean.Province;
import cn.rallenex.chat.ChatMsg;
import cn.rallenex.crash.CrashConstants;
import cn.rallenex.crash.CrashHandler;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.db.ormlite.AssetsDBFileMoveManager;
import cn.rallenex.net.OkHttpClientFactory;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.util.ActivityManagerUtils;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;
import cn.rallenex.util.CheckNetworkAvailable;
import cn.rallenex.util.FileUtils;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnNotificationClickListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class MainApplication extends Application {


    /*应用版本号*/
    private static String versionName = "";

    /**
     * setVersionName sets this to true when the stored version differs from the installed one, as
     * on first install or after an upgrade.
     */
    public static boolean isFirstRun = false;

    /**
     * Assigned in onCreate. Static helpers such as the broadcast senders throw
     * NullPointerException if they run before that.
     */
    private static Context context;

    /*app是否是健康状态*/
    public static boolean appIsHealth = false;

    /*省市区地址基本信息*/
    public static ArrayList<Province> addrBaseInfo;

    /**
     * Created in onCreate on the main thread, so posted work runs on the UI thread.
     */
    private static Handler handler;


    @Override
    public void onCreate() {
        super.onCreate();
        //提示工具类
        AppShow.setContext(this);
        //判断网络连通
        CheckNetworkAvailable.setContext(this);
        //检测asset资产中的数据库文件
        AssetsDBFileMoveManager.init(this);
        //友盟统计关闭调试模式
        MobclickAgent.setDebugMode(false);
        //初始化应用数据，监听Activity生命周期
        AppData.init(this);
        registerActivityLifecycleCallbacks(activityLifecycle);
        // Must be assigned before HttpClientUtils.init, setDeviceId and initEMChat, which all read
        // the static field rather than this.
        context = this;
        handler = new Handler();
        //初始化crash
        initCrash();
        //初始化网络请求
        HttpClientUtils.init(context);
        //提供获取版本号的方法
        setVersionName();
        //获取用户唯一标识
        setDeviceId();
        //初始化Chat
        initEMChat();
        /**
         * Fresco 使用 OkHttp 作为网络层
         */
        ImagePipelineConfig imagePipelineConfig = OkHttpImagePipelineConfigFactory
                .newBuilder(getApplicationContext(), OkHttpClientFactory.getInstance().getLongTimeHttpClient())
                .setDownsampleEnabled(true)
                .build();
        // Fresco must be initialised before any of its drawee views inflate, which is why it runs
        // here in application start.
        Fresco.initialize(getApplicationContext(), imagePipelineConfig);
    }

    /**
     * The process name is compared with the package name. Any other process, such as a separate
     * service process, skips initialisation so the SDK is not set up twice.
     */
    private void initEMChat() {
        //初始化环信聊天SDK,判断是否为service进程
        if (!OsUtils.getProcessName(this).equals("cn.rallenex.rmt")) {
            AppLog.e("enter the service process!防止环信SDK被初始化2次", null);
        } else {
            //初始化sdk
            EMChat.getInstance().init(context);
            //关闭调试模式
            EMChat.getInstance().setDebugMode(false);
            EMChatOptions emChatOptions = EMChatManager.getInstance().getChatOptions();
            // 默认添加好友时，是不需要验证的，改成需要验证
            emChatOptions.setAcceptInvitationAlways(false);
            // A tap on any chat notification opens MainActivity, whatever message it was for.
            emChatOptions.setOnNotificationClickListener(
                    new OnNotificationClickListener() {
                        @Override
                        public Intent onNotificationClick(EMMessage message) {
                            Intent intent = new Intent(context, MainActivity.class);
                            return intent;
                        }
                    }
            );
            AppLog.v("环信SDK被初始化");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the secondary dex files are loaded before onCreate touches
        // classes that may live in them.
        MultiDex.install(this);
    }

    /**
     * 弹出提示对话框
     */
    public static void showExitDialog() {
        //确认对话框
        new AlertDialogWrapper.Builder(ActivityManagerUtils.getInstance().getTopActivity())
                .setTitle(R.string.exit_hint)
                .setMessage(R.string.confirm_exit)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     *  事件: 发送聊天消息广播
     */
    public static void sendChatBroadcast(ChatMsg chatMsg, long localChatMsgId) {
        // setPackage limits delivery to receivers inside this app. The extra keys "chatMsg" and
        // "chatMsgId" must match what the receivers read.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.ChatMsg");
        intent.putExtra("chatMsg", chatMsg);
        intent.putExtra("chatMsgId", localChatMsgId);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     *  事件: 刷新聊天列表
     */
    public static void sendRefeshMsgListBrd() {
        // The action strings in these senders are the contract with their receivers and must match
        // exactly, including their spelling.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.RefeshMsgList");
        context.sendBroadcast(intent);
    }

    /**
     *  事件: 发送新消息广播
     */
    public static void sendNewMessageBrd() {
        Intent intent = new Intent();
        // Reuses the chat SDK's own new-message action, so receivers registered for SDK broadcasts
        // also get this one.
        intent.setAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
        context.sendBroadcast(intent);
    }

    /**
     *  事件: 发送未读数量修改的广播
     */
    public static void sendUnreadCountChageBrd() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.UnreadCountChage");
        context.sendBroadcast(intent);
    }

    /**
     *  事件: 联系人未读数量变更,发送广播
     */
    public static void sendContactUnreadNumChgBrd() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.ContactUnreadNumChg");
        context.sendBroadcast(intent);
    }

    //初始化crash
    private void initCrash() {
        // Crash constants are loaded from the context before the handler is initialised.
        CrashConstants.loadFromContext(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    //获取当前应用版本号
    private void setVersionName() {
        // Suppose the stored version is "1.2" and the installed one is "1.3": isFirstRun becomes
        // true and "1.3" is stored, so the next start finds them equal. If the package lookup
        // fails, versionName stays "".
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            String oldVersion = MySharedPrefs.getVersionName();
            if (!oldVersion.equals(versionName)) {
                isFirstRun = true;
                MySharedPrefs.setVersionName(versionName);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }


    public static String getVersionName() {
        return versionName;
    }



    public static Context getContext() {
        return context;
    }

    public static void killAllPid() {
        AppLog.i("退出程序，killAllPid");
        OsUtils.killAllPid(context);
    }

    public static Handler getHandler() {
        return handler;
    }

    public static String getUniqueDeviceId() {
        return MySharedPrefs.getDeviceId();
    }

    /**
     * 手机设备Id只在SharedPrefrence中保存一份，
     * 保存的Id： AndroidVerion 22及以下 imei，
     * 23及以上 uuid
     * 设备唯一标识
     */
    public void setDeviceId() {
        // The id is created only while none is stored. Later starts keep the saved value, so a
        // random UUID stays the same across launches.
        if (TextUtils.isEmpty(MySharedPrefs.getDeviceId())) {
            //获取系统服务(TELEPHONY_SERVICE,获取电话信息)
            String deviceId;
            if (android.os.Build.VERSION.SDK_INT/*API Version*/ < 23) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Reading the IMEI on these versions requires the phone-state permission in the
                // manifest.
                deviceId = tm.getDeviceId();
            } else {
                deviceId = UUID.randomUUID().toString();
            }
            // 没有电话功能的设备（如平板）取不到imei，也用uuid
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            MySharedPrefs.setDeviceId(deviceId);
        }
    }

    /**
     * 图片缓存目录
     *
     * @return 缓存目录，不带外斜杠
     */
    public static String getImageCacheDir() {
        // Choices in order. With external storage mounted, it uses the app's external Pictures
        // dir, or else a folder under the external root, created if missing. When storage is not
        // mounted, it uses an "images" folder in internal files, or else a fixed path. The
        // returned path never ends with a separator.
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = MainApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir != null) {
                path = dir.getAbsolutePath();
            } else {
                path = Environment.getExternalStorageDirectory().toString() + "/renmaituan/image";
                if (!FileUtils.isFileExist(path)) {
                    File file = new File(path);
                    file.mkdirs();
                }
            }
        } else {
            File dir = MainApplication.getContext().getFilesDir();
            if (dir != null) {
                path = dir.getAbsolutePath() + File.separator + "images";
                // mkdirs returns false when the folder already exists, so calling it without an
                // existence check is harmless.
                new File(path).mkdirs();
            } else {
                path = "/System/cn.rallenex.rmt/rmt/image";
                if (!FileUtils.isFileExist(path)) {
                    File file = new File(path);
                    file.mkdirs();
                }
            }
        }
        return path;
    }

    /**
     * 录制语音码之后保存语音码文件的路径
     */
    public static String getAudioCacheDir() {
        // Same fallback order as getImageCacheDir, with the Music dir and "audio"/"audios" folder
        // names.
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = MainApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            if (dir != null) {
                path = dir.getAbsolutePath();
            } else {
                path = Environment.getExternalStorageDirectory().toString() + "/renmaituan/audio";
                if (!FileUtils.isFileExist(path)) {
                    File file = new File(path);
                    file.mkdirs();
                }
            }
        } else {
            File dir = MainApplication.getContext().getFilesDir();
            if (dir != null) {
                path = dir.getAbsolutePath() + File.separator + "audios";
                new File(path).mkdirs();
            } else {
                path = "/System/cn.rallenex.rmt/rmt/audio";
                if (!FileUtils.isFileExist(path)) {
                    File file = new File(path);
                    file.mkdirs();
                }
            }
        }
        return path;
    }

    /**
     * Initialised when the instance is constructed, so it already exists when onCreate registers
     * it.
     */
    private ActivityLifecycleImp activityLifecycle = new ActivityLifecycleImp();

    public static Activity getCurrentActivity() {
        // The cast holds because context is set to this MainApplication instance in onCreate.
        return ((MainApplication) context).activityLifecycle.getCurrent();
    }
}
