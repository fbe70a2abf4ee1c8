package cn.rallenex.spokespersonmall.smproductlist;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import cn.rallenex.rmt.BaseActivity;

@EActivity
public class SMProductListActivity extends BaseActivity {
    @Extra
    protected int merchantId;
    @Extra
    protected int spokespersonId;
    @Extra
    protected int mallId;
}
