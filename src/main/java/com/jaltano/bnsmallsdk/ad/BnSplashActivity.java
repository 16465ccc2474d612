/*
 * Splash ad page. It builds a bare container, takes the request out of its launch Intent and has
 * BnAdSDK render the splash into that container. Every result is forwarded to BnAdSDK. The page
 * closes itself on an error or a close result.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.small.Constant;

/**
 * 开屏广告页：在自己的容器中展示，结果交给BnAdSDK，结束（0或2）时关闭
 */
public class BnSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        Bundle bundle = getIntent().getBundleExtra(Constant.BN_BUNDLE);
        final BnAdEntity bnAdEntity = bundle == null ? null : (BnAdEntity) bundle.getSerializable(Constant.AD_DATA);
        // Without a request or its server data there is nothing to show, so failure is reported
        // and the page closes before any ad call.
        if (bnAdEntity == null || bnAdEntity.getAdObtainEntity() == null) {
            BnAdSDK.getInstance().getSplashResult(bnAdEntity, Constant.AD_ERROR, "获取开屏数据失败");
            finish();
            return;
        }
        BnAdSDK.getInstance().openSplashAd(bnAdEntity, container, new OnSplashResult() {
            @Override
            public void result(int code, String msg) {
                BnAdSDK.getInstance().getSplashResult(bnAdEntity, code, msg);
                // Show and click results leave the page open; only an error or a close ends it.
                if (code == Constant.AD_ERROR || code == Constant.AD_CLOSE) {
                    finish();
                }
            }
        });
    }
}
