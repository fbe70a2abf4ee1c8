package cn.rallenex.vip;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import cn.rallenex.rmt.BaseActivity;

@EActivity
public class VipExamineActivity extends BaseActivity {
    @Extra
    protected int applyStatus;
}
