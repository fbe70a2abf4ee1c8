/*
 * Welcome screen that runs a three-page slideshow on a timer while signing in with the stored
 * credentials. The timer and the login callbacks share mPosition and loginState, and toActivity
 * moves on only after the last page has been reached and the login outcome is known. Login goes to
 * the app server, then to the chat service, saving the returned user data on success. Missing
 * credentials wait for the slideshow and then open LoginActivity, while a network, server or chat
 * failure opens LoginActivity at once.
 */
package cn.rallenex.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.LoginRspData;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.MainActivity;
import cn.rallenex.rmt.MainApplication;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;
import cn.rallenex.util.CheckNetworkAvailable;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 欢迎页
 */
@EActivity(R.layout.activity_logo)
public class LogoActivity extends BaseActivity {
    
    /**
     * One slide per drawable; the timer's mPosition > 2 test assumes this length of three.
     */
    private static final int[] pics = new int[]{R.drawable.logo_view1, R.drawable.logo_view2, R.drawable.logo_view3};
    
    @ViewById(R.id.logo_viewpager)
    protected ViewPager mViewPager;
    
    private List<View> views = new ArrayList<>();
    
    private PagerAdapter mAdapter;
    
    /**
     * Index of the current slide, written by the timer and by onPageScrolled, so swipes also move
     * the timer's count.
     */
    private int mPosition = 0;
    
    @AfterViews
    protected void afterViews() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View v = null;
        ImageView iv = null;
        // Each slide is inflated once from logo_image and kept in views for the adapter.
        for (int i = 0; i < pics.length; i++) {
            v = mInflater.inflate(R.layout.logo_image, null);
            iv = (ImageView) v.findViewById(R.id.iv_logo_img);
            iv.setImageResource(pics[i]);
            views.add(v);
        }
        mAdapter = new MyViewPagerAdapter(views);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPosition = position;
            }
            
            @Override
            public void onPageSelected(int position) {
            
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            
            }
        });
        
        // The first tick comes after one second. Later ticks come every 500 ms: mPosition goes 1,
        // 2, then 3 at about two seconds, which calls toActivity and stops the timer.
        vhandler.postDelayed(vRun, 1 * 1000);
        MainApplication.appIsHealth = true;
        login();
    }
    
    @Override
    protected boolean isCheckProcessName() {
        return false;
    }
    
    @Override
    protected void onDestroy() {
        // Removes the pending tick so the slideshow does not keep running after this screen is
        // gone.
        super.onDestroy();
        vhandler.removeCallbacks(vRun);
    }
    
    private Handler vhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Shows the page the runnable just counted to, then schedules the next tick.
            mViewPager.setCurrentItem(mPosition);
            vhandler.postDelayed(vRun, 500);
            return false;
        }
    });
    private Runnable vRun = new Runnable() {
        @Override
        public void run() {
            // Once mPosition passes the last index 2 the timer calls toActivity and stops
            // reposting; if login is still pending, the login callback does the navigation later.
            mPosition++;
            if (mPosition > 2) {
                toActivity();
            } else {
                vhandler.sendEmptyMessage(0);
            }
        }
    };
    
    /**
     * Set to 0 only when no credentials are stored and to 1 after a successful chat login;
     * failures go straight to LoginActivity instead.
     */
    private int loginState = -1;//-1 initial,1:sucess,0:failed
    
    private void login() {
        // With no network the login screen opens at once, without waiting for the slideshow.
        if (!CheckNetworkAvailable.isNetworkAvailable()) {
            AppShow.toastShow(R.string.network_error);
            toLoginActivity();
            return;
        }
        final String account = MySharedPrefs.getAccount();
        final String password = MySharedPrefs.getPassword();
        // Start time for the elapsed milliseconds logged when the chat login succeeds.
        currentTimeMillis = System.currentTimeMillis();
        if (account.equals("") || password.equals("")) {
            // No credentials: the timer's toActivity call opens the login screen once the last
            // slide is reached.
            loginState = 0;
        } else {
            //请求登录服务
            HttpClientUtils.login(account, password, new HttpFinishedCallBack<GeneralRsp<LoginRspData>>() {
                @Override
                public void finished(GeneralRsp<LoginRspData> result) {
                    // A server failure opens the login screen at once.
                    if (result.getStatus().equals("failed")) {
                        AppShow.hideAllProgress();
                        AppShow.toastShow(result.getErrorMessage());
                        toLoginActivity();
                    } else {
                        //保存账号、密码和登录成功的信息
                        MySharedPrefs.putLoginInfo(account, password);
                        //保存服务器返回的UserId
                        MySharedPrefs.setUserId(result.getData().getUserId());
                        //保存服务器返回的Token
                        MySharedPrefs.setToken(result.getData().getToken());
                        //保存服务器返回的昵称
                        MySharedPrefs.setNickName(result.getData().getNickName());
                        //保存服务器返回的rmtId
                        MySharedPrefs.setRmtId(result.getData().getRmtId());
                        //保存用户头像路径
                        MySharedPrefs.setHeadImgPath(result.getData().getImageUrl());
                        loginEMChat(result.getData().getUserId(), result.getData().getEaseMobPassword());
                    }
                }
            });
        }
    }
    
    private long currentTimeMillis;
    
    private void loginEMChat(int myUserId, String easeMobPassword) {
        EMChatManager.getInstance().login(myUserId + "", easeMobPassword, new EMCallBack() { //回调
            @Override
            public void onSuccess() {
                AppShow.hideAllProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long timeMillis = System.currentTimeMillis();
                        long dvalue = timeMillis - currentTimeMillis;
                        Log.i("LogoActivity", "" + dvalue);
                        // loginState is set before toActivity. If the slides have not finished,
                        // toActivity does nothing and the timer's later call opens MainActivity.
                        loginState = 1;
                        AppLog.v("登陆聊天服务器成功！");
                        toActivity();
                    }
                });
            }
            
            @Override
            public void onProgress(int progress, String status) {
            
            }
            
            @Override
            public void onError(int code, final String message) {
                AppShow.hideAllProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppShow.toastShow(R.string.login_emchat_failed);
                        AppLog.e("登陆聊天服务器失败:" + message, null);
                        // A chat login failure also opens the login screen at once.
                        toLoginActivity();
                    }
                });
            }
        });
    }
    
    private void toActivity() {
        // Both conditions must hold; with loginState still -1 nothing happens, so whichever of
        // timer and login finishes last does the navigation.
        if (loginState == 1 && mPosition >= 2) {
            toMainActivity();
        } else if (loginState == 0 && mPosition >= 2) {
            toLoginActivity();
        }
    }
    
    private void toMainActivity() {
        // Resetting to -1 makes any later toActivity call do nothing, so only one screen is
        // started.
        loginState = -1;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
    
    private void toLoginActivity() {
        loginState = -1;
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
    
    /**
     * Pages are the prebuilt slide views. instantiateItem adds the view and returns it as the page
     * key, so isViewFromObject compares by identity.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        
        private List<View> mListViews;
        
        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added for this position.
            container.removeView(mListViews.get(position));
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }
        
        @Override
        public int getCount() {
            return mListViews.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
    }
    
}
