/*
 * Base for the SDK's dialogs. onCreate applies a no-title style, onCreateView inflates the
 * subclass layout into contentView, and onActivityCreated blocks outside-touch cancelling and then
 * calls init. Because of that order, a subclass's init can look up views in contentView.
 */
package com.jaltano.bnsmallsdk.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * 弹框基类：子类给出布局，在init中查找控件
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Null until onCreateView runs; subclasses read it in init.
     */
    protected View contentView;

    protected abstract int getLayoutId();

    /**
     * Does nothing by default; subclasses override it to bind views once the dialog exists.
     */
    protected void init() {
    }

    protected int getStyleId() {
        // Resolves the style id by name at runtime through UIManager; subclasses may return
        // another style.
        return UIManager.getStyle(getActivity(), BnR.style.yh_base_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getStyleId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only taps outside the dialog are blocked; the back key can still cancel it.
        getDialog().setCanceledOnTouchOutside(false);
        init();
    }

    protected void onClose() {
        // Allows state loss, so closing works even after the Activity has saved its state.
        dismissAllowingStateLoss();
    }
}
