package cn.rallenex.mall;

import android.content.Context;
import android.view.View;

import cn.rallenex.rmt.R;
import cn.rallenex.rmt.view.base.BasePopupWindow;

public class DatePickerMMddHHmmPopupWindow extends BasePopupWindow {

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    public DatePickerMMddHHmmPopupWindow(Context context, OnTimeSelectedListener listener) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gold_coins_get_popup;
    }

    @Override
    protected void initViews(View root) {
    }

    public void setTitle(String title) {
    }

    public void setTime(String time) {
    }
}
