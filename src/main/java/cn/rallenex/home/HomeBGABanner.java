package cn.rallenex.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import java.util.List;

/**
 * The home banner: BGABanner 2.x under the older names HomeFragment calls (setViews and a nested
 * TransitionEffect).
 */
public class HomeBGABanner extends BGABanner {

    public enum TransitionEffect { Default }

    public HomeBGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        setTransitionEffect(cn.bingoogolapple.bgabanner.transformer.TransitionEffect.valueOf(effect.name()));
    }

    public void setViews(List<View> views) {
        setData(views);
    }
}
