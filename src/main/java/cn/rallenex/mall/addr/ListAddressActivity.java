package cn.rallenex.mall.addr;

import cn.rallenex.rmt.BaseActivity;

public class ListAddressActivity extends BaseActivity {
}
