/*
 * Binds the three views of one mutual-friend row to the holder's fields and clears them again.
 * bind looks up each view by its resource id and casts it to the field's type, and unbind nulls
 * the same three fields.
 */
package cn.rallenex.friend.v2;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.rallenex.rmt.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class MutualFriendActivity$ViewHolder$$ViewBinder<T extends MutualFriendActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the row layout, so the row layout must
    // define all three ids.
    view = finder.findRequiredView(source, R.id.sdv_head_logo, "field 'sdv_head_logo'");
    target.sdv_head_logo = finder.castView(view, R.id.sdv_head_logo, "field 'sdv_head_logo'");
    view = finder.findRequiredView(source, R.id.tv_nick_name, "field 'tv_nick_name'");
    target.tv_nick_name = finder.castView(view, R.id.tv_nick_name, "field 'tv_nick_name'");
    view = finder.findRequiredView(source, R.id.tv_job_info, "field 'tv_job_info'");
    target.tv_job_info = finder.castView(view, R.id.tv_job_info, "field 'tv_job_info'");
  }

  /**
   * Only the field references are dropped; the views themselves are left as they are.
   */
  @Override
  public void unbind(T target) {
    target.sdv_head_logo = null;
    target.tv_nick_name = null;
    target.tv_job_info = null;
  }
}
