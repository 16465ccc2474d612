/*
 * Shows an update prompt whose body is HTML rendered in a BnWebView, and runs the update flow from
 * its buttons. The update button checks the network and url. A url that FileUtils.judgeFormat does
 * not treat as an apk opens in a browser. An apk url first clears stale files from the "update"
 * folder, then opens UpdateDlDialogFragment, which reports back through dlSuccess or dlFail.
 * Success launches the package installer, and install or download failures show AlertDialogs
 * offering a retry or the browser. setData must run before init, since initView and initWeb read
 * type, msg and url.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.DownloadResult;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 更新引导界面
 **/
public class UpdateDialogFragment extends BaseDialogFragment implements DownloadResult, BnWebView.OnHttpInterceptListener, BnWebView.OnBnInterceptListener {

    /**
     * Only "1" is tested anywhere; any other value, including null, gets the optional behaviour
     * (close instead of exit).
     */
    private String type; //1强制 2非强制
    private String msg;
    /**
     * Serves three roles: the download source, the browser target in intentToWeb, and, hashed with
     * md5, the name of the apk file kept by deleteOdld.
     */
    private String url;
    /**
     * Called from onDismiss after the web view has been destroyed.
     */
    private OnDismissListener onDismissListener;

    private FrameLayout flWeb;
    private Button btnUpdate;
    private Button btnClose;
    private BnWebView bnWebView;

    /**
     * The arguments bundle stays empty; the update data is passed through setData instead.
     */
    public static UpdateDialogFragment newInstance() {
        Bundle args = new Bundle();
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_dialog_fragment_update);
    }

    @Override
    protected void init() {
        // initView must run before initWeb, because initWeb adds the web view to flWeb and sets
        // listeners on the buttons that initView looks up.
        super.init();
        initView();
        initWeb();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setData(String type, String msg, String url) {
        this.type = type;
        this.msg = msg;
        this.url = url;
    }

    private void initView() {
        flWeb = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_fl_web));
        btnUpdate = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_update));
        btnClose = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_close));

        // A forced update ("1") labels the second button as quitting the game; otherwise it is
        // labelled as postponing.
        if ("1".equals(type)) {
            btnClose.setText("退出游戏");
        } else {
            btnClose.setText("下次再说");
        }
    }

    private void initWeb() {
        bnWebView = new BnWebView(getActivity());
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setScrollShow(false);
        bnWebView.setOnHttpInterceptListener(this);
        flWeb.addView(bnWebView.getWebView());
        // An empty or null msg falls back to a fixed red HTML notice, so the web area is never
        // blank.
        if (!TextUtils.isEmpty(msg)) {
            bnWebView.loadData(msg);
        } else {
            bnWebView.loadData("<p style='color:#FF0000'>当前有新版本需要更新，请前往进行下载更新。</p>");
        }

        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                update();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(type)) {
                    exitGame();
                } else {
                    onClose();
                }
            }
        });

        // Consuming back-key down events means the back key cannot dismiss the prompt, so it
        // closes only through the buttons or a web close intercept. Other keys return false and
        // are handled normally.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void update() {
        // The network check comes first, so offline users get a toast and nothing else happens,
        // not even the browser fallback.
        if (!DeviceInfoManager.getInstance().isHaveNetwork()) {
            ToastUtils.show("当前无网络，请检查网络是否连接");
            return;
        }
        if (!TextUtils.isEmpty(url)){
            // Only urls that judgeFormat accepts as "apk" are downloaded in-app; any other url,
            // such as a web page, is handed to the browser.
            if (!FileUtils.judgeFormat(url, "apk")) {
                intentToWeb();
            } else {
                //检查内部是否有旧版本下载数据，有则删除
                deleteOdld();
                //开启下载
                showProgressDialog();
            }
        } else {
            ToastUtils.show("获取下载链接失败，请从官网进行下载");
        }
    }

    /**
     * Registers this fragment as the DownloadResult, so the progress dialog's outcome returns to
     * dlSuccess or dlFail.
     */
    private void showProgressDialog() {
        UpdateDlDialogFragment updateDlDialogFragment = UpdateDlDialogFragment.newInstance();
        if (updateDlDialogFragment.isAdded()) {
            return;
        }
        updateDlDialogFragment.setData(url);
        updateDlDialogFragment.setDownloadResult(this);
        updateDlDialogFragment.show(getActivity().getFragmentManager(), "update_loading_dialog");
    }

    /**
     * Deletes every file in the "update" folder whose name differs from md5(url), so only a file
     * named after the current url's hash survives. Any exception, such as a missing folder, is
     * only logged.
     */
    private void deleteOdld() {
        try {
            String path = FileUtils.getOutsideFilePath(getActivity(), "update");
            File file = new File(path);
            File[] files = file.listFiles();
            if (files.length > 0) {
                for (File f : files) {
                    SmallLog.show("UpdateDialogFragment", "get native apk file name: " + f);
                    if (!f.getName().equals(HashUtils.md5(url))) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "delete native apk old file error: " + e.getMessage());
        }
    }

    @Override
    public void dlSuccess(String path) {
        installApk(path);
    }

    @Override
    public void dlFail(String msg) {
        // The download's error text is dropped; the user always sees the same fixed message with
        // retry and browser options.
        showDialogFromDownload("更新失败");
    }

    /**
     * Tries to open the installer up to twice. The first attempt uses a fixed FileProvider
     * authority. If that throws and targetSdk is 24 or more, it retries with the host app's
     * package name + ".fileProvider". If both fail, or the first fails below 24, it shows the
     * install-error dialog.
     */
    private void installApk(String path) {
        SmallLog.show("UpdateDialogFragment", "installApk intent to install APK");
        int targetSdkVersion = getActivity().getApplicationInfo().targetSdkVersion;
        Intent intent = null;
        File apkFile = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            apkFile = new File(path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (targetSdkVersion >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.jaltano.demo.fileProvider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                SmallLog.show("UpdateDialogFragment", "the VERSION is < 24");
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            }
            startActivityForResult(intent, Constant.INSTALL_REQUEST);
        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "into install error：" + e.toString());
            e.printStackTrace();
            try {
                // 改用本应用自己的 FileProvider authority 重新构造
                intent = new Intent(Intent.ACTION_VIEW);
                apkFile = new File(path);
                // Below N the fallback builds nothing and simply falls through to the error
                // dialog.
                if (targetSdkVersion >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String authority = getActivity().getPackageName() + ".fileProvider";
                    Uri uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), authority, apkFile);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivityForResult(intent, Constant.INSTALL_REQUEST);
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            showDialogFromAnalysis("未知原因无法安装");
        }
    }

    /**
     * Opens the system screen where the user can allow installs from unknown sources; this action
     * exists from API 26.
     */
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //注意这个是8.0新API
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SmallLog.show("UpdateDialogFragment", "installApk The result of install APK:" + resultCode);
        // The installer's RESULT_FIRST_USER result is read as a damaged package. Other results,
        // including cancel, are only logged.
        if (requestCode == Constant.INSTALL_REQUEST && resultCode == Activity.RESULT_FIRST_USER) {
            showDialogFromAnalysis("安装包损坏");
        }
    }

    /**
     * 显示更新错误提示框，引导用户等操作
     */
    private void showDialogFromAnalysis(String msg) {
        // The positive button opens the url in a browser. The negative button wipes the whole
        // "update" folder and restarts the download.
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage(msg);
        b.setPositiveButton("跳转网页", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intentToWeb();
            }
        }).setNegativeButton("重新下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The files are deleted before the network check, so an offline retry still
                // removes the downloaded apk.
                deleteOldFile();
                if (!DeviceInfoManager.getInstance().isHaveNetwork()) {
                    ToastUtils.show("当前无网络，请检查网络是否连接");
                    return;
                }
                showProgressDialog();
            }
        }).show();
    }

    /**
     * Unlike deleteOdld, this removes every file in the folder, including one named after
     * md5(url). It is skipped when the path is empty.
     */
    private void deleteOldFile() {
        SmallLog.show("UpdateDialogFragment", "remove old apk");
        String oldApkPath = FileUtils.getOutsideFilePath(getActivity(), "update");
        if (!TextUtils.isEmpty(oldApkPath)) {
            FileUtils.deleteFiles(oldApkPath);
        }
    }

    /**
     * 显示更新错误提示框，引导用户等操作
     */
    private void showDialogFromDownload(String msg) {
        // Here the retry keeps the existing files, and the browser is the negative choice.
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage(msg);
        b.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!DeviceInfoManager.getInstance().isHaveNetwork()) {
                    ToastUtils.show("当前无网络，请检查网络是否连接");
                    return;
                }
                showProgressDialog();
            }
        }).setNegativeButton("跳转网页", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intentToWeb();
            }
        }).show();
    }

    /**
     * The raw url is passed to ACTION_VIEW. If no app can handle it, the exception is only logged.
     */
    private void intentToWeb() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "into web error: " + e.getMessage());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (bnWebView != null && bnWebView.getWebView() != null) {
            bnWebView.getWebView().destroy();
        }
        if (onDismissListener != null) {
            onDismissListener.dismiss();
        }
    }

    /**
     * The type argument from the web page is ignored; the fragment's own type field decides
     * between exiting and closing.
     */
    @Override
    public void interceptClos(int type) {
        if ("1".equals(this.type)) {
            exitGame();
        } else {
            onClose();
        }
    }

    /**
     * Posts System.exit(0) to the main looper 300 ms later instead of exiting at once, so the
     * current click handling finishes first.
     */
    private void exitGame() {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interceptGo(String url, String nextUrl) {
        // Re-registers the listeners and scroll setting on the same BnWebView before each
        // navigation.
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setScrollShow(false);
        bnWebView.setOnHttpInterceptListener(this);
        if (!TextUtils.isEmpty(nextUrl)) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", URLDecoder.decode(nextUrl, "UTF-8"));
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"), extraHeaders);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (!TextUtils.isEmpty(url)) {
            try {
                bnWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void interceptChgpwd(String url) {

    }

    @Override
    public void interceptHttp(String url) {

    }

    @Override
    public void interceptFromWxMini(String[] data) {

    }


}
