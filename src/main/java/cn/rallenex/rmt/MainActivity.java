/*
 * Runs the app's main screen: a toolbar and navigation drawer around a home fragment, plus
 * start-up work for the chat SDK, address data, contacts and version checks. onCreate wires these
 * in order: the action bar is set before the drawer toggle and the home title need it, SDK data
 * loads on a background thread, and a broadcast receiver handles pass-through command messages.
 * That receiver turns contact requests into database rows and coin notices into queued popups. A
 * drawer choice is stored in menuId and acted on only after the drawer has fully closed. Leaving
 * the app goes through a double-back check and a confirm dialog, and onDestroy undoes the
 * receiver, the connection listener and the static instance.
 */
package cn.rallenex.rmt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallenex.barcode.BarcodeActivity;
import cn.rallenex.barcode.BusinessActivity_;
import cn.rallenex.bean.AddressBaseInfo;
import cn.rallenex.bean.Area;
import cn.rallenex.bean.City;
import cn.rallenex.bean.CmdMessage;
import cn.rallenex.bean.Contact;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.Province;
import cn.rallenex.db.DBManager;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.db.ormlite.dao.AreaDao;
import cn.rallenex.db.ormlite.dao.CityDao;
import cn.rallenex.db.ormlite.dao.ProvinceDao;
import cn.rallenex.db.ormlite.dao.ProvinceVersionDao;
import cn.rallenex.db.ormlite.model.AreaDB;
import cn.rallenex.db.ormlite.model.CityDB;
import cn.rallenex.db.ormlite.model.ProvinceDB;
import cn.rallenex.db.ormlite.model.ProvinceVersion;
import cn.rallenex.emoji.FaceConversionUtil;
import cn.rallenex.login.perfectuserinfo.PerfectUserInfoActivity_;
import cn.rallenex.money.MoneyCenterActivity;
import cn.rallenex.msg.MsgBean;
import cn.rallenex.mynew.profile.MyProfileActivity_;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.network.RequestUrl;
import cn.rallenex.rmt.popup.MsgPopupManager;
import cn.rallenex.service.ListServiceActivity;
import cn.rallenex.setting.SettingActivity;
import cn.rallenex.util.ActivityManagerUtils;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;
import cn.rallenex.util.CheckNetworkAvailable;
import cn.rallenex.util.GsonUtils;
import cn.rallenex.util.ImageCacheUtils;
import cn.rallenex.version.VersionUpdate;
import cn.rallenex.version.VersionUpdateListener;
import cn.rallenex.xzbar.ZbarActivity;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.bumptech.glide.Glide;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class MainActivity extends BaseActivity implements VersionUpdateListener {

    /**
     * Time in milliseconds of the last back press that started the exit window; 0 means the first
     * press can never fall inside the 2000 ms window.
     */
    private long exitTime = 0;

    /**
     * Static, so code outside this activity can reach the live main screen; read it only on the
     * main thread and expect null once that screen is destroyed.
     */
    public static MainActivity instance = null;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Id of the drawer entry chosen while the drawer was closing; 0 means nothing is pending. It
     * is set by the item and avatar click handlers and read and reset in onDrawerClosedEvent.
     */
    private int menuId = 0;
    private BroadcastReceiver cmdMessageReceiver;

    private GoldCoinsGetPopup goldCoinsGetPopup;
    /**
     * FIFO queue of platform coin-gift messages waiting for the popup; entries are appended by the
     * command receiver and taken from index 0 when shown.
     */
    private List<String> goldIconsGetMsgs = new ArrayList<>();
    /**
     * A PublishSubject only reaches observers subscribed at the moment it emits, so each emission
     * cancels the auto-dismiss timers already running but not the one started afterwards.
     */
    private PublishSubject<Void> timerStop = PublishSubject.create();//用于停止定时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String nickname = MySharedPrefs.getNickName();
        // The first-login screen is started on top of this one, but setup below still runs, so the
        // drawer and receivers exist when the user returns.
        if (TextUtils.isEmpty(nickname)) {
            //如果没有昵称的话，也是第一次登录
            PerfectUserInfoActivity_.intent(this).start();
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // Must come before initDrawerLayout and switchToHome, which hand mToolbar to the drawer
        // toggle and call getSupportActionBar().setTitle.
        setSupportActionBar(mToolbar);

        initEMData();
        initDrawerLayout();
        switchToHome();
        // Holds the most recently created MainActivity until it is destroyed.
        instance = this;

        initEmojData();

        startCheckVersion();

        initConnectionLst();
        initCMDRcvr();
        getBaseInfo();

        // The popup receives showGoldCoinsGetPopup as its callback, so later calls for the next
        // queued message can come from the popup side as well as from the receiver.
        goldCoinsGetPopup = new GoldCoinsGetPopup(this, this::showGoldCoinsGetPopup);

        getFriendLevel1AndSaveImage();
    }

    /**
     * 显示金币快递的弹窗
     */
    final void showGoldCoinsGetPopup() {
        // Shows nothing while a popup is already visible; the message waits in the queue until
        // this method is called again with the popup dismissed.
        if (goldIconsGetMsgs.size() > 0 && !goldCoinsGetPopup.isShowing()) {
            // Cancels any earlier 5-second timer first, so a stale timer cannot close the popup
            // that is about to open.
            timerStop.onNext(null);

            String msg = goldIconsGetMsgs.remove(0);
            goldCoinsGetPopup.setMsg(msg);
            goldCoinsGetPopup.showAtCenter(getWindow().getDecorView());
            // Closes the popup after 5000 ms on the main thread unless timerStop fires first; it
            // does not itself show the next queued message.
            Observable.timer(5 * 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(timerStop)
                    .subscribe(aLong -> {
                        goldCoinsGetPopup.dismiss();
                    });
        }
    }

    /**
     * Fetches the province/city/area tree, keeps the provinces in memory on MainApplication for
     * immediate use, and writes the full tree to the database off the main thread.
     */
    private void getBaseInfo() {
        HttpClientUtils.getAddrBaseInfo(new HttpFinishedCallBack<GeneralRsp<AddressBaseInfo>>() {
            @Override
            public void finished(GeneralRsp<AddressBaseInfo> result) {
                // Any status other than the exact string "failed" is treated as success; a null
                // data payload is also skipped.
                if (!result.getStatus().equals("failed")) {
                    if (result.getData() != null) {
                        MainApplication.addrBaseInfo = result.getData().getProvinces();
                        // Observable.empty completes at once, and observeOn moves that completion
                        // onto a new thread, so saveAddressToDb runs in the background without
                        // blocking the UI.
                        Observable.empty()
                                .observeOn(Schedulers.newThread())
                                .doOnCompleted(() -> saveAddressToDb(result.getData()))
                                .subscribe();
                    }
                }
            }
        });
    }

    /**
     * 保存地址信息到Db
     *
     * @param info 地址基础信息
     */
    private void saveAddressToDb(AddressBaseInfo info) {
        //step1:取版本号从DB
        ProvinceVersionDao pvDao = ProvinceVersionDao.getInstance(this);
        // The stored version decides whether the local tables need rewriting; when it equals the
        // server's version the whole write is skipped.
        String version = pvDao.getVersion();

        if (!version.equals(info.getVersion())) {
            ProvinceDao pDao = ProvinceDao.getInstance(this);
            CityDao cDao = CityDao.getInstance(this);
            AreaDao aDao = AreaDao.getInstance(this);
            // The new version is saved before the rows, so it is recorded even if a later save
            // throws partway through the loops.
            ProvinceVersion pv = new ProvinceVersion(info.getVersion());
            pvDao.save(pv);

            for (Province province : info.getProvinces()) {

                ProvinceDB pDB = new ProvinceDB(province.getProvinceId(),
                        province.getProvinceName());
                pDao.save(pDB);

                for (City city : province.getCities()) {

                    // City rows repeat their province id and name, so a city can be read without a
                    // join on the province table.
                    CityDB cDB = new CityDB(province.getProvinceId(), province.getProvinceName(),
                            city.getCityId(), city.getCityName());
                    cDao.save(cDB);

                    for (Area area : city.getAreas()) {

                        // Area rows carry both parent levels plus the zip code; for a tree of 2
                        // provinces with 3 cities each and 4 areas per city, this loop writes 24
                        // area rows after 2 province and 6 city rows.
                        AreaDB aDB = new AreaDB(province.getProvinceId(), province.getProvinceName(),
                                city.getCityId(), city.getCityName(), area.getAreaId(), area.getAreaName(),
                                area.getZipCode());
                        aDao.save(aDB);
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Fires each time the window regains focus, such as on returning from another activity, so
        // the latest-message broadcast is sent repeatedly, not once.
        if (hasFocus) {
            //获取最新消息
            MainApplication.sendNewMessageBrd();
        }
    }

    /**
     * 注册cmd message rcv处理消息
     */
    private void initCMDRcvr() {
        cmdMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The message, its CmdMessageBody cast and its attributes can all throw; the catch
                // below only prints the error, so a broken command is dropped and later ones still
                // work.
                EMMessage message = intent.getParcelableExtra("message");
                try {
                    CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
                    String aciton = cmdMsgBody.action;//获取自定义action

                    AppLog.i("接收到透传消息，message:" + message.toString() + ",action:" + aciton);

                    String msgType = message.getStringAttribute("MsgType");
                    String msg = message.getStringAttribute("msg");

                    AppLog.i("接收到透传消息，msgType:" + msgType + ",msg:" + msg);

                    // A command needs a non-empty action, MsgType and msg; if any is missing it is
                    // ignored without touching the database.
                    if (TextUtils.isEmpty(aciton) || TextUtils.isEmpty(msgType) ||
                            TextUtils.isEmpty(msg))
                        return;
                    switch (msgType) {
                        case "RequestContact"://通信录请求
                            DBManager dbm = new DBManager();
                            // msg is JSON for a CmdMessage; its type field picks the branch, and
                            // types other than "Request" and "Accept" write nothing but still
                            // trigger the unread broadcast.
                            CmdMessage reqMsg = GsonUtils.fromJson(msg, CmdMessage.class);
                            AppLog.v("透传消息的msgid-->" + reqMsg.getMessageId());
                            if (reqMsg.getType().equals("Request")) {
                                MsgBean msgBean = dbm.getMsgContactBean(reqMsg.getNickName());
                                // Requests are deduplicated by nickname: a second request from the
                                // same nickname leaves the existing row unchanged.
                                if (msgBean == null) {
                                    //如果不存在，表示第一次
                                    MsgBean mb = new MsgBean();
                                    mb.setMsgType(1);//消息类型
                                    mb.setNickName(reqMsg.getNickName());//昵称
                                    mb.setImageUrl(reqMsg.getImageUrl());//头像地址
                                    mb.setMsgId(reqMsg.getMessageId());//messageId
                                    mb.setLastInfo(reqMsg.getMessage());//最后保存的消息内容
                                    dbm.saveMsgBean(mb);
                                }
                            } else if (reqMsg.getType().equals("Accept")) {//表示同意操作
                                // Accept looks up by message id instead; an existing row is turned
                                // into type 2 and updated, otherwise a new type-2 row is saved.
                                MsgBean msgBean = dbm.getMsgBeanByMsgId(reqMsg.getMessageId());
                                boolean exists = msgBean != null;
                                if (!exists) {
                                    msgBean = new MsgBean();
                                }
                                msgBean.setMsgType(2);
                                msgBean.setNickName(reqMsg.getNickName());//昵称
                                msgBean.setImageUrl(reqMsg.getImageUrl());//头像地址
                                msgBean.setMsgId(reqMsg.getMessageId());//messageId
                                msgBean.setLastInfo(reqMsg.getMessage());//最后保存的消息内容
                                if (exists) {
                                    dbm.updateMsgBean(msgBean);
                                } else {
                                    dbm.saveMsgBean(msgBean);
                                }
                            }
                            // The DBManager is closed before the unread-count broadcast so
                            // listeners reading the database see the committed rows.
                            dbm.close();
                            //发出通讯录未读消息数改变广播
                            MainApplication.sendContactUnreadNumChgBrd();
                            break;

                        case "GoldCoins"://金币快递
                            //排队
                            MsgPopupManager.getInstance().putOrderCoinsMsg(msg);
                            break;
                        case "AccountBalance"://余额退款
                            MsgPopupManager.getInstance().putOrderBalanceMsg(msg);
                            break;

                        case "GoldCoinsNotification"://金币平台赠送
                            // Queue first, then try to show; if a popup is open, this message
                            // waits its turn.
                            goldIconsGetMsgs.add(msg);
                            showGoldCoinsGetPopup();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager.getInstance()
                .getCmdMessageBroadcastAction());
        // The Easemob command broadcast is ordered, so this priority sets where this receiver runs
        // relative to other receivers for the same action.
        cmdIntentFilter.setPriority(3);
        registerReceiver(cmdMessageReceiver, cmdIntentFilter);

        // Called after registerReceiver, so the receiver is already in place when the SDK is told
        // the app has finished initialising.
        EMChat.getInstance().setAppInited();
    }

    /**
     * 初始化EM数据
     */
    private void initEMData() {
        //从db加载会话列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                //加载群组列表
                EMGroupManager.getInstance().loadAllGroups();
                //加载会话成员
                EMChatManager.getInstance().loadAllConversations();
                //设置用户nick
                EMChatManager.getInstance().updateCurrentUserNick(MySharedPrefs.getNickName());
            }
        }).start();
    }

    /**
     * 连接监听
     */
    private EMConnectionListener myConnectionLst;

    private void initConnectionLst() {
        myConnectionLst = new EMConnectionListener() {
            @Override
            public void onConnected() {
                AppLog.i("聊天服务 连接状态 onConnected");
            }

            @Override
            public void onDisconnected(final int error) {
                AppLog.i("聊天服务 连接状态 onDisconnected");
                // Logout and the dialog are posted to the UI thread; the two error codes checked
                // pick different message strings, and every other code is only logged.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == -1023) {
                            //被删除
                            EMChatManager.getInstance().logout();
                            showConflictDlg(R.string.offline_user_removed);
                        } else if (error == -1014) {
                            //被登陆
                            EMChatManager.getInstance().logout();
                            showConflictDlg(R.string.offline_noti_content);
                        }
                    }
                });
            }
        };
        EMChatManager.getInstance().addConnectionListener(myConnectionLst);
    }

    /**
     * 展示通知内容
     *
     * @param errorMsg 错误消息
      */
    private void showConflictDlg(int errorMsg) {
        AppLog.i("showConflictDlg");
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder
                (ActivityManagerUtils.getInstance().getTopActivity());
        builder.setTitle(R.string.offline_noti).setCancelable(false)
                .setMessage(errorMsg).setNegativeButton(R.string.confirm, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitApp();
            }
        }).show();
    }

    private void initDrawerLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the layout; syncState sets the button's
        // icon to match the drawer's current open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string
                .drawer_close);
        //开启
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        // This second listener runs alongside the toggle; only its onDrawerClosed matters, where
        // pending navigation is carried out after the closing animation ends.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                onDrawerClosedEvent();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        setupDrawerContent(mNavigationView);
    }

    private void initEmojData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the emoji definitions on a background thread so the main thread does not
                // wait on file I/O.
                FaceConversionUtil.getInstace().getFileText(getApplication());
            }
        }).start();
    }

    private void startCheckVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 3 seconds off the main thread, then checks on the UI thread; an
                    // interrupt skips the check for this launch.
                    Thread.sleep(3000);
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkVersion();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so avatar and nickname changes made in other screens show when the
        // user comes back.
        setUpProfileImage();
        getNickNameTV().setText(MySharedPrefs.getNickName());
    }

    private void checkVersion(){
        // Without a network the check is skipped silently; there is no retry until the next
        // launch.
        if (CheckNetworkAvailable.isNetworkAvailable()) {
            HttpClientUtils.getAppVersion(new HttpFinishedCallBack<GeneralRsp<String>>() {
                @Override
                public void finished(GeneralRsp<String> result) {
                    // Hides every progress indicator before handling the result, whether it
                    // succeeded or failed.
                    AppShow.hideAllProgress();
                    if ("failed".equals(result.getStatus())) {
                        AppShow.toastShow(result.getErrorMessage());
                    } else {
                        try {
                            // Versions are compared part by part. For example, server "1.10" and
                            // client "1.9" give 10 > 9, which shows the update dialog. A part
                            // that is not a number throws NumberFormatException, which is logged,
                            // and no dialog appears.
                            String serverVersion = result.getData();
                            String clientVersion = MainApplication.getVersionName();
                            AppLog.v("检查新版本：" + "serverVersion:" + serverVersion + ",clientVersion"
                                    + clientVersion);
                            if (VersionUpdate.compareVersion(serverVersion, clientVersion) > 0) {
                                //弹出更新框
                                VersionUpdate versionUpdate = new VersionUpdate(MainActivity.this,
                                        RequestUrl.getApkDownloadUrl());
                                // With this activity as listener, a finished download ends this
                                // activity via downloadApkFinished, while cancel and failure do
                                // nothing.
                                versionUpdate.setVersionUpdateListener(MainActivity.this);
                                versionUpdate.showUpdataDialog(serverVersion + "");
                            }
                        } catch (NumberFormatException ne) {
                            AppLog.e("处理检测版本结果异常", ne);
                            ne.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private TextView getNickNameTV() {
        // The nickname and avatar views live in the drawer header at index 0, not in the activity
        // layout.
        return (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.nickNameTV);
    }

    private void switchToHome() {
        // commitAllowingStateLoss lets the replace go through even if state has already been
        // saved, at the cost of the change not being restored after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, new
                MainFragment()).commitAllowingStateLoss();
        getSupportActionBar().setTitle(R.string.title_home);
    }

    private void switchToService() {
        Intent intent = new Intent(this, ListServiceActivity.class);
        startActivity(intent);
    }

    private void switchToMoney() {
        Intent intent = new Intent(this, MoneyCenterActivity.class);
        startActivity(intent);
    }

    private void switchToMyInfo() {
        MyProfileActivity_.intent(this).start();
    }

    private void switchToScan() {
        Intent intent = new Intent();
        // Tells the scanner screen to use portrait mode.
        intent.putExtra("isLandSpace", false);
        intent.setClass(this, ZbarActivity.class);
        startActivity(intent);
    }

    private void switchToBarcode(){
        Intent intent = new Intent(this,BarcodeActivity.class);
        startActivity(intent);
    }

    private void switchToSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void switchToBusiness() {
        BusinessActivity_.intent(this).start();
    }

    public void onDrawerClosedEvent() {
        // The switch runs only for a pending choice, and menuId is reset afterwards so closing the
        // drawer again by swiping opens nothing. Unlisted ids are cleared without action.
        if (menuId != 0) {
            switch (menuId) {
                case R.id.profile_image:
                    switchToMyInfo();
                    break;
                case R.id.navigation_item_money:
                    switchToMoney();
                    break;
                case R.id.navigation_item_service:
                    switchToService();
                    break;
                case R.id.navigation_item_scan:
                    switchToScan();
                    break;
                case R.id.navigation_item_barcode:
                    switchToBarcode();
                    break;
                case R.id.navigation_item_business:
                    switchToBusiness();
                    break;
                case R.id.navigation_item_setting:
                    switchToSetting();
                    break;
            }
            menuId = 0;
        }
    }

    private void setUpProfileImage() {
        // Looks up the local cached path for the user's avatar from the stored URL and user id,
        // with an empty nickname, then loads it with Glide, showing the chat icon until it is
        // ready.
        ImageCacheUtils.getInstance().getImageFilePathByUserId(MySharedPrefs.getHeadImgPath(),
                MySharedPrefs.getUserId(), "", new HttpFinishedCallBack<String>() {
                    @Override
                    public void finished(String result) {
                        AppLog.v("mainactivity imagepath-->" + result);
                        try {
                            Glide.with(MainActivity.this)
                                    .load(result)
                                    .centerCrop()
                                    .placeholder(R.drawable.icon_item_chat)
                                    .dontAnimate()
                                    .into(getHeadImage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        getHeadImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar click reuses the drawer-item flow: store the id, close the drawer,
                // and let onDrawerClosedEvent open the profile.
                menuId = R.id.profile_image;

                mDrawerLayout.closeDrawers();
            }
        });
    }

    private ImageView getHeadImage() {
        return (ImageView) mNavigationView.getHeaderView(0).findViewById(R.id.profile_image);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView
                .OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuId = menuItem.getItemId();
                // Unchecking keeps no entry highlighted, because every entry opens another screen
                // instead of switching content here.
                menuItem.setChecked(false);
                mDrawerLayout.closeDrawers();
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the toolbar shows no options menu.
        return false;
    }

    public void doExitApp() {
        // Example: a press at 10000 ms stores it; a press at 11500 ms is 1500 ms later, not over
        // 2000, so the dialog opens. A press at 13000 ms instead is 3000 ms later and only
        // restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            exitTime = System.currentTimeMillis();
        } else {
            new AlertDialogWrapper.Builder(MainActivity.this).setTitle
                    (R.string.exit_hint).setMessage
                    (R.string.confirm_exit).setNegativeButton
                    (R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitApp();
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * 退出应用
     */
    private void exitApp() {
        AppLog.i("退出程序，exitApp");
        // Closes the tracked activities first, then kills the app's processes, then ends this
        // process with System.exit(0).
        ActivityManagerUtils.getInstance().removeAllActivity();
        MainApplication.killAllPid();
        System.exit(0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created in onCreate, so the null check covers destruction before
        // registration happened.
        if (cmdMessageReceiver != null) {
            unregisterReceiver(cmdMessageReceiver);
        }
        EMChatManager.getInstance().removeConnectionListener(myConnectionLst);
        // Only clears the static reference if it still points here, so a newer MainActivity's
        // reference is not wiped.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open left drawer; only with the drawer closed does it count toward
        // exiting.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            doExitApp();
        }
    }

    @Override
    public void cancelDownloadApk() {

    }

    @Override
    public void downloadApkFinished() {
        // After the new APK has downloaded, this screen is finished; the other two download
        // callbacks leave it open.
        finish();
    }

    @Override
    public void downloadApkFaild() {
    }

    /**
     * 把联系人获取到、对应的头像保存到db
     */
    private void getFriendLevel1AndSaveImage() {
        // Fetches the contacts with the arguments 1 and "", saves them all on a new thread, then
        // emits them one at a time on the main thread to fetch and cache avatar images.
        HttpClientUtils.getContacts(1, "", new HttpFinishedCallBack<GeneralListRsp<Contact>>() {
            @Override
            public void finished(GeneralListRsp<Contact> result) {
                if (!result.getStatus().equals("failed")) {
                    Observable.just(result.getData())
                            .observeOn(Schedulers.newThread())
                            .doOnNext(contacts -> {
                                DBManager dbm = new DBManager();
                                dbm.saveAllContact(contacts);
                                dbm.close();
                            })
                            .flatMap(contacts -> {
                                //下载图片
                                return Observable.from(contacts);
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(contact -> {
                                // Contacts without an image URL are skipped; for the rest only the
                                // cache lookup's side effect matters, and its result is ignored.
                                if (!TextUtils.isEmpty(contact.getImageUrl())) {
                                    ImageCacheUtils.getInstance().getImageFilePathByUserId(
                                            contact.getImageUrl(), contact.getUserId(),
                                            contact.getNickName(), new HttpFinishedCallBack<String>() {
                                                @Override
                                                public void finished(String result) {
                                                    //只需缓存图片，无需处理结果
                                                }
                                            });
                                }
                            })
                            .subscribe((contact -> {

                            }), (throwable -> {
                                // Errors from saving or image lookup end the stream and are only
                                // printed; contacts saved before the error stay in the database.
                                throwable.printStackTrace();
                            }));
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
