package cn.rallenex.my;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.rallenex.bean.BankCard;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The user's bank cards, and a form that binds a new one: the bank is picked from the server's
 * list, then card number and holder.
 */
public class ListBankCardActivity extends BaseActivity {
    private BGARecyclerViewAdapter<BankCard> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_bank_card);
        setToolBarWithBack(getString(R.string.money_wallet_bank_cards));
        RecyclerView rv = (RecyclerView) findViewById(R.id.bankCardRV);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BGARecyclerViewAdapter<BankCard>(rv, R.layout.item_bank_card) {
            @Override
            protected void fillData(BGAViewHolderHelper helper, int position, BankCard model) {
                helper.setText(R.id.bankCardTV, model.getBankName() + "（" + model.getCardLastFourNo() + "）");
            }
        };
        rv.setAdapter(adapter);
        loadCards();
    }

    private void loadCards() {
        HttpClientUtils.getUserBankCards(new HttpFinishedCallBack<GeneralListRsp<BankCard>>() {
            @Override
            public void finished(GeneralListRsp<BankCard> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    adapter.setDatas(result.getData());
                }
            }
        });
    }

    public void clickSelectBank(View view) {
        HttpClientUtils.getBanks(new HttpFinishedCallBack<GeneralListRsp<String>>() {
            @Override
            public void finished(GeneralListRsp<String> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    new MaterialDialog.Builder(ListBankCardActivity.this)
                            .title(R.string.money_select_bank)
                            .items(result.getData())
                            .itemsCallback((dialog, itemView, which, text) -> getET(R.id.bankET).setText(text))
                            .show();
                }
            }
        });
    }

    public void clickBind(View view) {
        HttpClientUtils.bindBankCard(getET(R.id.bankET).getText().toString(), getET(R.id.cardNoET).getText().toString(),
                getET(R.id.holderET).getText().toString(), new HttpFinishedCallBack<GeneralRsp>() {
                    @Override
                    public void finished(GeneralRsp result) {
                        if (result.getStatus().equals("failed")) {
                            AppShow.toastShow(result.getErrorMessage());
                        } else {
                            AppShow.toastShow(R.string.money_bind_bank_card_success);
                            getET(R.id.cardNoET).setText("");
                            loadCards();
                        }
                    }
                });
    }

    private EditText getET(int id) {
        return (EditText) findViewById(id);
    }
}
