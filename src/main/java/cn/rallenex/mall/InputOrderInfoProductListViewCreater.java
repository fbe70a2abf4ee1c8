package cn.rallenex.mall;

import android.widget.LinearLayout;

import java.util.List;

import cn.rallenex.bean.OrderMall;

public class InputOrderInfoProductListViewCreater {
    private LinearLayout productLL;

    public InputOrderInfoProductListViewCreater(LinearLayout productLL) {
        this.productLL = productLL;
    }

    public void createFromMerchantList(List<OrderMall> malls) {
    }
}
