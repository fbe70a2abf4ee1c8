/*
 * Base for popups that fill the parent window with a transparent background, built from the
 * subclass's layout. The constructor inflates getLayoutId(), calls beforeInitViews, then calls
 * initViews on the root before it becomes the content view. These overrides therefore run before
 * the subclass constructor body and its field initializers.
 */
package cn.rallenex.rmt.view.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 全屏弹窗：构造时加载getLayoutId()的布局
 */
public abstract class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(getLayoutId(), null);
        beforeInitViews();
        initViews(root);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected abstract int getLayoutId();

    protected void beforeInitViews() {
    }

    protected abstract void initViews(View root);

    /**
     * Centers the popup in the window of the given view, with no offset.
     */
    public void showAtCenter(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
