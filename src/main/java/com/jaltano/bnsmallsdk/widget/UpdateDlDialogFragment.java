/*
 * Downloads the apk at the given url while showing its progress, then hands the result to a
 * DownloadResult. init creates the UpdateModel and starts the download immediately, so setData and
 * setDownloadResult must be called before show. The download callbacks post their UI work to the
 * main looper. The isDismiss flag, set in onDismiss, suppresses progress and failure reports after
 * the dialog is gone, but complete is always delivered. The stop button pauses and resumes by
 * cancelling the UpdateModel and calling downLoad again.
 */
package com.jaltano.bnsmallsdk.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.small.DownloadResult;
import com.jaltano.bnsmallsdk.small.UpdateModel;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * 更新下载弹框界面
 **/
public class UpdateDlDialogFragment extends BaseDialogFragment {

    private UpdateModel updateModel;

    private String url;

    private ProgressBar pbContent;
    private TextView tvProgress;
    private Button btnStop;
    private Button btnClose;

    /**
     * Read by the download callbacks so they stop touching the UI once the dialog is dismissed.
     */
    private boolean isDismiss;

    /**
     * True while paused; flipped by btnStop and mirrored into UpdateModel.setStop.
     */
    private boolean cancel;
    /**
     * Total size in bytes, as reported by start. It is converted to whole megabytes for display.
     */
    private long maxlength;
    private DownloadResult downloadResult;

    public static UpdateDlDialogFragment newInstance() {
        Bundle args = new Bundle();
        UpdateDlDialogFragment fragment = new UpdateDlDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_dialog_fragment_update_download);
    }

    @Override
    protected void init() {
        super.init();
        // A fresh UpdateModel is created on every init, so onDismiss and the pause button cancel
        // only this dialog's download.
        updateModel = new UpdateModel(getActivity());
        isDismiss = false;
        initView();
        initListener();
        downLoad();
    }

    private void initView() {
        pbContent = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_pb_content));
        tvProgress = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_tv_progress));
        btnStop = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_stop));
        btnClose = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_close));
    }

    private void initListener() {
        btnStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pausing cancels the running download; resuming restarts it through downLoad with
                // the same url and listener logic.
                if (!cancel) {
                    cancel = true;
                    updateModel.setStop(cancel);
                    updateModel.cancel();
                    btnStop.setText("开始");
                } else {
                    cancel = false;
                    updateModel.setStop(cancel);
                    downLoad();
                    btnStop.setText("暂停");
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setData(String url) {
        this.url = url;
    }

    private void downLoad() {
        // Only null is caught here. The toast is followed by dismiss, so no download starts.
        if (url == null) {
            Toast.makeText(getActivity(), "更新链接获取失败，请稍后再重试", Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }
        updateModel.update(url, new DownloadListener() {
            @Override
            public void start(long length) {
                maxlength = length;
                // Integer division gives whole megabytes. For example, 52,428,800 bytes gives a
                // max of 50, and a file under 1 MB gives 0.
                pbContent.setMax((int) (maxlength / (1024 * 1024)));
            }

            @Override
            public void loading(final int progress) {
                if (isDismiss) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pbContent.setProgress(progress);
                        // Progress is shown against the total in MB. For example, progress 12 of a
                        // 50 MB file reads "12/50MB".
                        tvProgress.setText(progress + "/" + maxlength / (1024 * 1024) + "MB");
                    }
                });
            }

            @Override
            public void complete(final String path) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // There is no isDismiss check here, so a finished download still reaches
                        // dlSuccess. The result is delivered before this dialog dismisses itself.
                        if (downloadResult != null) {
                            downloadResult.dlSuccess(path);
                        }
                        dismissAllowingStateLoss();
                    }
                });

            }

            @Override
            public void fail(int code, final String msg) {
                if (isDismiss) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadResult != null) {
                            downloadResult.dlFail(msg);
                        }
                        dismissAllowingStateLoss();
                    }
                });
            }

            @Override
            public void loadfail(final String msg) {
                if (isDismiss) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadResult != null) {
                            downloadResult.dlFail(msg);
                        }
                        dismissAllowingStateLoss();
                    }
                });
            }
        });
    }

    public void setDownloadResult(DownloadResult downloadResult) {
        this.downloadResult = downloadResult;
    }

    @Override
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.style.yh_dim_dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Marks the dialog dismissed before cancelling, so callbacks that arrive during
        // cancellation return early.
        super.onDismiss(dialog);
        isDismiss = true;
        updateModel.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissAllowingStateLoss();
    }
}
