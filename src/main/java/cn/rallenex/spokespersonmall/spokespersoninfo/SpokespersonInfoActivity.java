package cn.rallenex.spokespersonmall.spokespersoninfo;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import cn.rallenex.rmt.BaseActivity;

@EActivity
public class SpokespersonInfoActivity extends BaseActivity {
    @Extra
    protected int mallId;
    @Extra
    protected int spokespersonId;
    @Extra
    protected String nickName;
    @Extra
    protected boolean isSelectSpokes;
}
