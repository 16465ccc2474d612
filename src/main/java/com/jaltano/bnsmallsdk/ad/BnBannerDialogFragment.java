/*
 * A dialog fragment that sits at the bottom of the screen on a transparent background and offers a
 * FrameLayout where callers can place a banner. onCreateDialog sets the window flags, size and
 * gravity, and onCreateView inflates bn_dialog_banner and finds the container. onStart then makes
 * the dialog cancel when touched outside. getContentView returns null until onCreateView has run.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.R;

/**
 * 自定义BannerDialog弹出框
 */
public class BnBannerDialogFragment extends DialogFragment {

    protected View contentView;
    private FrameLayout flContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept between calls, so a re-created view reuses the same inflated layout
        // and container instead of inflating new ones.
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.bn_dialog_banner, container, false);
            flContent = contentView.findViewById(R.id.bn_fl_content);
        }
        initView();
        return contentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(null != dialog.getWindow()){
            // With NOT_FOCUSABLE the window never takes key input focus and touches outside it
            // pass to the windows behind. SHOW_WHEN_LOCKED and TURN_SCREEN_ON let it appear over
            // the lock screen and wake the display.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The width fills the screen and the height wraps the content, so together with BOTTOM
            // gravity the dialog forms a strip along the bottom edge.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        return dialog;
    }

    private void initView(){

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            getDialog().getWindow();
        }
    }

    public ViewGroup getContentView() {
        return flContent;
    }

    @Override
    public void onStart() {
        super.onStart();
        initDialog();
    }

    private void initDialog() {
        // This is set in onStart, once the dialog already exists, so a touch outside the content
        // closes it.
        getDialog().setCanceledOnTouchOutside(true);
    }
}
