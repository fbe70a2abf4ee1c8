/*
 * Shows a popup holding a single message. The base class supplies the layout id and calls
 * initViews with the root, where ButterKnife binds tv_msg and a tap anywhere on the root dismisses
 * the popup. The listener passed to the constructor runs on every dismissal.
 */
package cn.rallenex.rmt;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.rallenex.rmt.view.base.BasePopupWindow;

public class GoldCoinsGetPopup extends BasePopupWindow {

    @Bind(R.id.tv_msg)
    protected TextView tv_msg;

    public GoldCoinsGetPopup(Context context, PopupWindow.OnDismissListener onDismissListener) {
        super(context);
        setOnDismissListener(onDismissListener);
    }

    /**
     * 获取弹窗的layout
     */
    @Override
    protected int getLayoutId() {
        return R.layout.gold_coins_get_popup;
    }

    /**
     * 父类的initViews()之前要做的事情
     */
    @Override
    protected void beforeInitViews() {

    }

    /**
     * 初始化views，点击任意处关闭弹窗
     */
    @Override
    protected void initViews(View root) {
        ButterKnife.bind(this, root);
        root.setOnClickListener(this::onRootClick);
    }

    /**
     * tv_msg is null until initViews has bound it, so this must only be called after that.
     */
    public void setMsg(String msg){
        tv_msg.setText(msg);
    }

    void onRootClick(View view){
        dismiss();
    }
}
