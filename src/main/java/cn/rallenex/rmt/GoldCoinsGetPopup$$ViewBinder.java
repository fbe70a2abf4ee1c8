/*
 * Looks up tv_msg in the popup's inflated root and assigns it to the target's field, failing if
 * the view is absent. unbind sets the field back to null.
 */
package cn.rallenex.rmt;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class GoldCoinsGetPopup$$ViewBinder<T extends GoldCoinsGetPopup> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_msg, "field 'tv_msg'");
    target.tv_msg = finder.castView(view, R.id.tv_msg, "field 'tv_msg'");
  }

  @Override public void unbind(T target) {
    target.tv_msg = null;
  }
}
