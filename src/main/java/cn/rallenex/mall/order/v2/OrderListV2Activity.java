package cn.rallenex.mall.order.v2;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import cn.rallenex.rmt.BaseActivity;

@EActivity
public class OrderListV2Activity extends BaseActivity {
    @Extra
    protected int viewType;
}
