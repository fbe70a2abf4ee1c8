package cn.rallenex.spokespersonmall.spokespersons;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import cn.rallenex.rmt.BaseActivity;

@EActivity
public class SpokespersonListActivity extends BaseActivity {
    @Extra
    protected int mallId;
}
