/*
 * Dialog that lists share targets in a grid. Clicking one marks the choice, closes the dialog and
 * hands the type and extra to BnShareSdk. Closing the dialog in any other way reports a cancel
 * once through the listener. setData must run before the dialog is shown, because onCreateView
 * reads the list.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnListAdapter;
import com.jaltano.bnsmallsdk.BnListViewHolder;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.List;

/**
 * 分享方式选择框；没有选择就关闭时回调失败
 */
public class BnShareDialogFragment extends DialogFragment {

    /**
     * Indexed by the entry type, so types 0 to 3 map to the four icons in this order.
     */
    private static final String[] ICONS = {BnR.drawable.bn_share_wx, BnR.drawable.bn_share_pyq, BnR.drawable.bn_share_qq, BnR.drawable.bn_share_qzone};

    private String extra;
    private List<ShareViewEntity> list;
    private OnShareLitsener onShareLitsener;
    /**
     * Makes sure at most one result comes from this dialog: a chosen share or a cancel, never
     * both.
     */
    private boolean chosen = false;

    public void setData(String extra, List<ShareViewEntity> list) {
        this.extra = extra;
        this.list = list;
    }

    public void setOnShareLitsener(OnShareLitsener onShareLitsener) {
        this.onShareLitsener = onShareLitsener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflater.inflate(UIManager.getLayout(activity, BnR.layout.bn_dialog_share_main), container, false);
        GridView gridView = view.findViewById(UIManager.getID(activity, BnR.id.bn_gv));
        gridView.setAdapter(new ShareAdapter(activity, list, gridView));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Set before dismissing, because the dismiss triggers onDismiss, which would
                // otherwise also report a cancel.
                chosen = true;
                dismissAllowingStateLoss();
                // The chosen share reports its own result through the same listener.
                BnShareSdk.getInstance().share(activity, list.get(position).type, extra, onShareLitsener);
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a close without a choice reports a cancel; the flag is set so a repeated dismiss
        // cannot report it twice.
        if (!chosen && onShareLitsener != null) {
            chosen = true;
            onShareLitsener.result(null, Constant.CODE_ERROR, extra, "取消分享");
        }
    }

    /**
     * Grid adapter for the share entries; each cell uses a ShareViewHolder.
     */
    private static class ShareAdapter extends BnListAdapter<ShareViewEntity, ShareViewHolder> {

        ShareAdapter(Context context, List<ShareViewEntity> datalist, ViewGroup group) {
            super(context, datalist, group);
        }

        @Override
        protected ShareViewHolder onCreateViewHodel() {
            return new ShareViewHolder(context, group);
        }
    }

    /**
     * Binds one share entry to the item layout, with an icon and a name.
     */
    private static class ShareViewHolder extends BnListViewHolder<ShareViewEntity> {

        private ImageView ivIcon;
        private TextView tvName;

        ShareViewHolder(Context context, ViewGroup parent) {
            super(context, UIManager.getLayout(context, BnR.layout.bn_item_share), parent);
        }

        @Override
        public void initView() {
            // View ids are resolved by name at runtime through UIManager.
            ivIcon = itemView.findViewById(UIManager.getID(context, BnR.id.bn_iv));
            tvName = itemView.findViewById(UIManager.getID(context, BnR.id.bn_tv));
        }

        @Override
        public void setData(ShareViewEntity data) {
            tvName.setText(data.name);
            // A type outside 0 to 3 would throw ArrayIndexOutOfBoundsException here.
            ivIcon.setImageResource(UIManager.getDrawable(context, ICONS[data.type]));
        }
    }
}
