/*
 * A dialog fragment that wraps a MaterialDialog list built from the items in data. It preselects
 * the indexes in initIndex and passes the chosen indexes to an optional result listener.
 * showDialog sets its fields right before show, and the dialog is built from them when the
 * fragment creates it.
 */
package cn.rallenex.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import cn.rallenex.rmt.R;

/**
 * Single or multi choice list over data (shown with toString); reports the chosen indexes into data.
 * Single choice answers on the tap, multi choice on confirm.
 */
public class ProfileListDialog<T> extends DialogFragment {

    public interface OnResultListener {
        void onResult(int[] indexes);
    }

    private boolean multiChoice;
    private ArrayList<T> data;
    private int[] initIndex;
    private OnResultListener resultListener;

    public static <T> ProfileListDialog<T> showDialog(FragmentManager fm, boolean multiChoice, ArrayList<T> data, int[] initIndex) {
        ProfileListDialog<T> d = new ProfileListDialog<>();
        d.multiChoice = multiChoice;
        d.data = data;
        d.initIndex = initIndex;
        d.show(fm, "ProfileListDialog");
        return d;
    }

    public void setResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(getActivity()).items(data);
        if (multiChoice) {
            // MaterialDialog takes Integer[] for preselection; a null initIndex preselects
            // nothing, and {2, 5} becomes the boxed {2, 5}.
            Integer[] selected = new Integer[initIndex == null ? 0 : initIndex.length];
            for (int i = 0; i < selected.length; i++) selected[i] = initIndex[i];
            b.itemsCallbackMultiChoice(selected, (dialog, which, text) -> {
                // The chosen Integer indexes are unboxed into the int[] that the listener expects.
                int[] result = new int[which.length];
                for (int i = 0; i < which.length; i++) result[i] = which[i];
                deliver(result);
                return true;
            }).positiveText(R.string.confirm).negativeText(R.string.cancel);
        } else {
            // In single choice only the first entry of initIndex is preselected; with none, -1
            // leaves every item unselected.
            b.itemsCallbackSingleChoice(initIndex != null && initIndex.length > 0 ? initIndex[0] : -1, (dialog, itemView, which, text) -> {
                deliver(new int[]{which});
                return true;
            });
        }
        return b.build();
    }

    /**
     * With no listener set, the result is dropped.
     */
    private void deliver(int[] result) {
        if (resultListener != null) resultListener.onResult(result);
    }
}
