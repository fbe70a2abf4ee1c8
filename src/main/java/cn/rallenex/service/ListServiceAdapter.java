/*
 * Binds each Contact row of the service list. The nickname is set at once; ImageCacheUtils
 * resolves the avatar to a path, and Glide loads it when that callback returns.
 */
package cn.rallenex.service;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.rallenex.bean.Contact;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.ImageCacheUtils;

import com.bumptech.glide.Glide;

public class ListServiceAdapter extends BGARecyclerViewAdapter<Contact> {

    public ListServiceAdapter(RecyclerView recyclerView) {
        // Every row inflates layout_item_service, and the RecyclerView is handed to the base
        // adapter.
        super(recyclerView, R.layout.layout_item_service);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, Contact model) {
        helper.setText(R.id.nicknameTV,model.getNickName());

        final ImageView headImgIV = helper.getView(R.id.headImgIV);
        // Joining the id to "" never yields an empty string, so every row requests its avatar.
        if(!TextUtils.isEmpty(""+model.getUserId())){
            // Passes the image URL and user id; the path arrives later through the callback, not
            // as a return value.
            ImageCacheUtils.getInstance().getImageFilePathByUserId(model.getImageUrl(), model.getUserId(), "", new HttpFinishedCallBack<String>() {
                @Override
                public void finished(String result) {
                    AppLog.v("msgadapter imagepath-->" + result);
                    // A failed Glide call is only printed, and the row keeps its nickname without
                    // a new image.
                    try{
                        Glide.with(headImgIV.getContext())
                                .load(result)
                                .centerCrop()
                                .placeholder(R.drawable.icon_item_chat)
                                .dontAnimate()
                                .into(headImgIV);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
