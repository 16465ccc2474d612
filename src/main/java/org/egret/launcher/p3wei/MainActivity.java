/*
 * Hosts an Egret runtime game and bridges it to BnSmallSdk. Startup is gated on an SDK permission
 * request on Android M and later. initView then builds the launcher views, registers named
 * external interfaces, sets a progress callback that starts the runtime once the game begins
 * loading, and loads the runtime. Most script calls go from a registered interface to the matching
 * sdk method, which parses JSON and hands it to a private helper that calls the SDK. The SDK
 * result then comes back as JSON with a code and returns to the script through the same-named
 * *CallBack method. Lifecycle events are forwarded to the SDK after super runs.
 */
package org.egret.launcher.p3wei;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class MainActivity extends NativeActivity implements BnEgretSDK, BnEgretCallBack {

    /**
     * Passed to launcher.loadRuntime at the end of initView.
     */
    private final String token = "YOUR_EGRET_RUNTIME_TOKEN";
    private final boolean showFPS = false;
    /**
     * Set from the inflated layout in initView; stays null until the startup gate passes.
     */
    private FrameLayout rootLayout = null;

	private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmallLog.show("MainActivity","onCreate ");
        // On Android M and later, startup waits on the SDK's permission request, which is given an
        // empty list. Earlier versions go straight to the SDK's onCreate and initView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BnSmallSdk.getInstance().onRequestRunPermission(this, new ArrayList<String>(), new ICallBack() {
                @Override
                public void result(int i, JSONObject jsonObject) {
                    SmallLog.show("MainActivity","request permission result " + i);
                    // Only result code 1 continues; any other code skips both the SDK's onCreate
                    // and initView, so the launcher is never set up.
                    if (i == 1) {
                        BnSmallSdk.getInstance().onCreate(MainActivity.this);
                        initView();
                    }
                }
            });
        } else {
            BnSmallSdk.getInstance().onCreate(this);
            initView();
        }
    }

    private void initView() {
        // The layout must be set before findViewById, otherwise rootLayout would be null when
        // handed to initViews.
        setContentView(R.layout.activity_main);
        this.rootLayout = this.findViewById(R.id.rootLayout);
        this.launcher.initViews(this.rootLayout, R.drawable.splash,0);
        // The interfaces and the progress callback are both in place before loadRuntime is called
        // at the end.
        this.setExternalInterfaces();
        this.launcher.closeLoadingViewAutomatically = 0;
        this.launcher.clearGameCache = 0;
        this.launcher.logLevel = 2;
        // Only the loadingGame key triggers an action, which is starting the runtime. Other keys,
        // including unknown ones, only log, and value is ignored.
        this.progressCallback = new NativeCallback() {
            @Override
            public void onCallback(String key, int value) {
                switch(key) {
                    case "loadingRuntime":
                        Log.v("BN_SMALL", "GAME NativeLauncher.LoadingRuntime");
                        break;
                    case "loadRuntimeFailed":
                        Log.v("BN_SMALL", "GAME NativeLauncher.LoadRuntimeFailed");
                        break;
                    case "loadingGame":
                        Log.v("BN_SMALL", "GAME NativeLauncher.LoadingGame");
                        MainActivity.this.launcher.startRuntime(false);
                        break;
                    case "gameStarted":
                        Log.v("BN_SMALL", "GAME NativeLauncher.GameStarted");
                        break;
                    default:
                        Log.v("BN_SMALL", "GAME default");
                        break;
                }

            }
        };
        this.launcher.loadRuntime(this.token);
    }

    private void setExternalInterfaces()
    {
        // Logs the script's message and answers through the script's callJS interface with fixed
        // text.
        this.launcher.setExternalInterface("callNative", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                Log.d("Egret Launcher", message);
                MainActivity.this.launcher.callExternalInterface("callJS", "message from native");
            }
        });

        // Each registration from here on logs the raw message and passes it to the sdk method of
        // the same name. sdkGetData, sdkNetworkState and sdkGetServiceTime use the message for
        // logging only.
        this.launcher.setExternalInterface("sdkInit", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                SmallLog.show("MainActivity","init " + message);
                MainActivity.this.sdkInit(message);
            }
        });

        //分享
        this.launcher.setExternalInterface("sdkShare", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                SmallLog.show("MainActivity","share " + message);
                MainActivity.this.sdkShare(message);
            }
        });

        this.launcher.setExternalInterface("sdkAd", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                SmallLog.show("MainActivity","sdkAd " + message);
                MainActivity.this.sdkAd(message);
            }
        });

        this.launcher.setExternalInterface("sdkCustomAction", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                SmallLog.show("MainActivity","sdkCustomAction " + message);
                MainActivity.this.sdkCustomAction(message);
            }
        });

        this.launcher.setExternalInterface("sdkShake", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                SmallLog.show("MainActivity","sdkShake " + message);
                MainActivity.this.sdkShake(message);
            }
        });

        this.launcher.setExternalInterface("sdkSaveData", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                SmallLog.show("MainActivity","sdkSaveData " + message);
                MainActivity.this.sdkSaveData(message);
            }
        });

        this.launcher.setExternalInterface("sdkGetData", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                SmallLog.show("MainActivity","sdkGetData " + message);
                MainActivity.this.sdkGetData();
            }
        });

        this.launcher.setExternalInterface("sdkNetworkState", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                SmallLog.show("MainActivity","sdkNetworkState " + message);
                MainActivity.this.sdkNetworkState();
            }
        });

        this.launcher.setExternalInterface("sdkGetServiceTime", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                SmallLog.show("MainActivity","sdkGetServiceTime " + message);
                MainActivity.this.sdkGetServiceTime();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Like every lifecycle override below, this calls super first and then forwards the same
        // arguments to the SDK singleton.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SmallLog.show("MainActivity","onRequestPermissionsResult " + requestCode);
        BnSmallSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SmallLog.show("MainActivity","onStart ");
        BnSmallSdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmallLog.show("MainActivity","onResume ");
        BnSmallSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SmallLog.show("MainActivity","onPause ");
        BnSmallSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SmallLog.show("MainActivity","onStop ");
        BnSmallSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmallLog.show("MainActivity","onDestroy ");
        BnSmallSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SmallLog.show("MainActivity","onRestart ");
        BnSmallSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SmallLog.show("MainActivity","onNewIntent ");
        BnSmallSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SmallLog.show("MainActivity","onWindowFocusChanged ");
        BnSmallSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SmallLog.show("MainActivity","onActivityResult ");
		BnSmallSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed here whatever the SDK decides, so the default back handling
        // never runs for them.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			BnSmallSdk.getInstance().exit(this, new ICallBack() {
				@Override
				public void result(int i, JSONObject jsonObject) {
					//退出游戏
					if (i == 1) {
						// Reached only for exit code 1. The script is notified first, then the
						// activity finishes, and 300 ms later System.exit ends the process. Any
						// other code leaves the game running.
						sdkWillTerminalCallBack();
						MainActivity.this.finish();
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								System.exit(0);
							}
						},300);
					}
				}
			});
			return true;

        }
        // Every other key and action falls through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each *CallBack sends data to the script interface of the same name. A null value means the
     * request or the SDK result could not be turned into JSON text.
     */
    @Override
    public void sdkInitCallBack(final String data) {
	    this.launcher.callExternalInterface("sdkInit", data);
    }

    @Override
    public void sdkShareCallBack(final String data){
	    this.launcher.callExternalInterface("sdkShare", data);
    }

    @Override
    public void sdkAdCallBack(final String data){
	    this.launcher.callExternalInterface("sdkAd", data);
    }

    @Override
    public void sdkSaveDataCallBack(final String data){
	    this.launcher.callExternalInterface("sdkSaveData", data);
    }

    @Override
    public void sdkGetDataCallBack(final String data){
	    this.launcher.callExternalInterface("sdkGetData", data);
    }

    @Override
    public void sdkWillTerminalCallBack(){
	    // Always sends null; it only signals to the script that the app is about to close.
	    this.launcher.callExternalInterface("sdkWillTerminal", null);
    }

    @Override
    public void sdkNetworkStateCallBack(final String data){
	    this.launcher.callExternalInterface("sdkNetworkState", data);
    }

    @Override
    public void sdkGetServiceTimeCallBack(final String data){
	    this.launcher.callExternalInterface("sdkGetServiceTime", data);
    }

    @Override
    public void sdkInit(String data) {
        // Expects input such as {"gameVersion":"1.0.2"}, which calls init("1.0.2"). Invalid JSON,
        // a missing key or a non-string value throws, and the script receives null.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String gameVersion = (String) jsonObject.get("gameVersion");
	    	init(gameVersion);
        } catch (Exception ee) {
            SmallLog.show("MainActivity", "sdkInit filter data error, " + ee.getMessage());
            ee.printStackTrace();
	    	sdkInitCallBack(null);
        }
    }

    @Override
    public void sdkShare(String data) {
        // extra is optional and stays null when absent. An extra that is present but not a string
        // fails the cast, and the script receives null. Failures here print only a stack trace,
        // with no SmallLog line.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String extra = null;
            if (jsonObject.has("extra")) {
                extra = (String) jsonObject.get("extra");
            }
            share(extra);
        } catch (Exception ee) {
            ee.printStackTrace();
	    	sdkShareCallBack(null);
        }
    }

    @Override
    public void sdkAd(final String data) {
        // ad_id must be a string. Every key, ad_id included, is then copied into params with its
        // JSON value type kept. For example, {"ad_id":"a1","slot":2} gives adId a1 and params
        // {ad_id=a1, slot=2}.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String adId = (String) jsonObject.get("ad_id");
            HashMap<String, Object> params = new HashMap();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, jsonObject.get(key));
            }
	    	showAd(adId, params);
        } catch (Exception ee) {
            SmallLog.show("MainActivity", "sdkAd filter data error, " + ee.getMessage());
            ee.printStackTrace();
	    	sdkAdCallBack(null);
        }
    }

    @Override
    public void sdkCustomAction(String data) {
        // No reply goes back to the script for custom actions, not even on a parse failure.
        try {
            JSONObject jsonObject = new JSONObject(data);
	    	uploadGame(jsonObject);
        } catch (Exception ee) {
            SmallLog.show("MainActivity", "sdkCustomAction filter data error, " + ee.getMessage());
            ee.printStackTrace();
        }
    }

    @Override
    public void sdkShake(String data) {
        // Both fields must be JSON strings, as in {"time":"500","strength":"2"}. A numeric time
        // fails the cast and is only logged, and no reply is ever sent.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String time = (String) jsonObject.get("time");
            String strength = (String) jsonObject.get("strength");
	    	shake(time, strength);
        } catch (Exception ee) {
            SmallLog.show("MainActivity", "sdkShake filter data error, " + ee.getMessage());
            ee.printStackTrace();
        }
    }

    @Override
    public void sdkSaveData(String data) {
        try {
            // Parsing and re-serializing checks that data is a JSON object and passes compact text
            // on, so { "lv" : 3 } becomes {"lv":3}. Invalid input replies null without calling the
            // SDK.
            JSONObject endData = new JSONObject(data);
	    	saveGameData(endData.toString());
        } catch (Exception ee) {
            SmallLog.show("MainActivity", "sdkSaveData filter data error, " + ee.getMessage());
            ee.printStackTrace();
	    	sdkSaveDataCallBack(null);
        }
    }

    @Override
    public void sdkGetData() {
	    // The script's message is not used; the request alone triggers the load.
	    getGameData();
    }

    //初始化
    private void init(String gameVersion) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("gameVersion", gameVersion);
        // This result handler, repeated in the helpers below, puts the SDK's code into its JSON
        // under "code" and replies with the text. Code 1 with {"uid":"x"} gives text holding uid x
        // and code 1. An existing code key is overwritten, and a null jsonObject makes put throw,
        // so the script receives null.
        BnSmallSdk.getInstance().init(this, data, new ICallBack() {
            @Override
            public void result(int i, JSONObject jsonObject) {
                String message = null;
                try {
                    jsonObject.put("code", i);
                    message = jsonObject.toString();
                    SmallLog.show("MainActivity", "init result " + message);
		    		sdkInitCallBack(message);
                } catch (Exception ee) {
                    SmallLog.show("MainActivity", "init result error " + ee.getMessage());
                    ee.printStackTrace();
		    		sdkInitCallBack(null);
                }
            }
        });
    }

    //分享
    private void share(String extra) {
        // extra may be null here when the script sent none; the reply goes back under sdkShare.
        BnSmallSdk.getInstance().share(extra, new ICallBack() {
            @Override
            public void result(int i, JSONObject jsonObject) {
                String message = null;
                try {
                    jsonObject.put("code", i);
                    message = jsonObject.toString();
                    SmallLog.show("MainActivity", "share result " + message);
		    		sdkShareCallBack(message);
                } catch (Exception ee) {
                    SmallLog.show("MainActivity", "share result error " + ee.getMessage());
                    ee.printStackTrace();
		    		sdkShareCallBack(null);
                }
            }
        });
    }

    //展示广告
    private void showAd(final String adId, HashMap<String, Object> params) {
        // Logs the full params map, ad_id included, before the request is made.
        SmallLog.show("MainActivity","showAd " + params.toString());
        BnSmallSdk.getInstance().showAd(adId, params, new ICallBack() {
            @Override
            public void result(final int i, final JSONObject jsonObject) {
                String message = null;
                try {
                    jsonObject.put("code", i);
                    message = jsonObject.toString();
                    SmallLog.show("MainActivity", "showAd result " + message);
		    		sdkAdCallBack(message);
                } catch (Exception ee) {
                    SmallLog.show("MainActivity", "showAd result error " + ee.getMessage());
                    ee.printStackTrace();
		    		sdkAdCallBack(null);
                }
            }
        });
    }

    //上传游戏事件
    private void uploadGame(JSONObject jsonObject) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // event is required. A missing key throws into the outer catch, and an empty string
            // logs and returns without uploading.
            String eventName = (String) jsonObject.get("event");
            if (TextUtils.isEmpty(eventName)) {
                SmallLog.show("MainActivity", "uploadGame error, event is null");
                return;
            }
            params.put("event", eventName);
            // rid, rn and rl are copied only when present and not JSON null, and they keep their
            // JSON types.
            if (jsonObject.has("rid") && !jsonObject.isNull("rid")) {
                params.put("rid", jsonObject.get("rid"));
            }
            if (jsonObject.has("rn") && !jsonObject.isNull("rn")) {
                params.put("rn", jsonObject.get("rn"));
            }
            if (jsonObject.has("rl") && !jsonObject.isNull("rl")) {
                params.put("rl", jsonObject.get("rl"));
            }
            // extra must be a JSON object, and getString turns each of its values into text, so 5
            // becomes "5". A non-object extra is dropped by the inner catch, and the upload still
            // goes ahead without it.
            if (jsonObject.has("extra")) {
                try {
                    HashMap<String, String> tempData = new HashMap<>();
                    JSONObject tempObject = (JSONObject)jsonObject.get("extra");
                    Iterator<String> tempIterator = tempObject.keys();
                    while (tempIterator.hasNext()) {
                        String key = tempIterator.next();
                        tempData.put(key, tempObject.getString(key));
                    }
                    params.put("extra", tempData);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            SmallLog.show("MainActivity", "will uploadGame");
            // params always holds event and may also hold rid, rn, rl and extra.
            BnSmallSdk.getInstance().uploadGame(params);
        } catch (Exception ee) {
            SmallLog.show("MainActivity", "uploadGame error, " + ee.getMessage());
            ee.printStackTrace();
        }
    }

    //游戏中触发震动
    public void shake(String time, String strength){
        try {
            // time must be decimal integer text, so "500" becomes 500. Other text throws and is
            // only logged, while strength is passed on unchanged.
            int value = Integer.parseInt(time);
            SmallLog.show("MainActivity", "will shake " + value);
            BnSmallSdk.getInstance().shake(value, strength);
        } catch (Exception ee) {
            SmallLog.show("MainActivity", "snake error " + ee.getMessage());
            ee.printStackTrace();
        }
    }

    //保存游戏数据
    private void saveGameData(String data){
        // Replies under sdkSaveData using the same code-merging handler as init.
        BnSmallSdk.getInstance().saveGameData(data, new ICallBack() {
            @Override
            public void result(int i, JSONObject jsonObject) {
                String message = null;
                try {
                    jsonObject.put("code", i);
                    message = jsonObject.toString();
                    SmallLog.show("MainActivity", "saveGameData result is " + message);
		    		sdkSaveDataCallBack(message);
                } catch (Exception ee) {
                    SmallLog.show("MainActivity", "saveGameData error " + ee.getMessage());
                    ee.printStackTrace();
		    		sdkSaveDataCallBack(null);
                }
            }
        });
    }

    private void getGameData(){
        // Replies under sdkGetData with whatever the SDK returns plus its code.
        BnSmallSdk.getInstance().getGameData(new ICallBack() {
            @Override
            public void result(int i, JSONObject jsonObject) {
                String message = null;
                try {
                    jsonObject.put("code", i);
                    message = jsonObject.toString();
                    SmallLog.show("MainActivity", "getGameData result is " + message);
		    		sdkGetDataCallBack(message);
                } catch (Exception ee) {
                    SmallLog.show("MainActivity", "getGameData error " + ee.getMessage());
                    ee.printStackTrace();
		    		sdkGetDataCallBack(null);
                }
            }
        });
    }

    //游戏内主动请求网络状态
    @Override
    public void sdkNetworkState() {
        // Passes the activity to the SDK; the reply goes back under sdkNetworkState.
        BnSmallSdk.getInstance().sdkNetworkState(this, new ICallBack() {
            @Override
            public void result(int i, JSONObject jsonObject) {
                String message = null;
                try {
                    jsonObject.put("code", i);
                    message = jsonObject.toString();
                    SmallLog.show("MainActivity", "sdkNetworkState result is " + message);
		    		sdkNetworkStateCallBack(message);
                } catch (Exception ee) {
                    SmallLog.show("MainActivity", "sdkNetworkState error " + ee.getMessage());
                    ee.printStackTrace();
		    		sdkNetworkStateCallBack(null);
                }
            }
        });
    }

    //游戏内主动请求一次服务器时间
    @Override
    public void sdkGetServiceTime() {
        // Requested without any input from the script; the reply goes back under
        // sdkGetServiceTime.
        BnSmallSdk.getInstance().sdkGetServiceTime(new ICallBack() {
            @Override
            public void result(int i, JSONObject jsonObject) {
                String message = null;
                try {
                    jsonObject.put("code", i);
                    message = jsonObject.toString();
                    SmallLog.show("MainActivity", "sdkGetServiceTime result is " + message);
		    		sdkGetServiceTimeCallBack(message);
                } catch (Exception ee) {
                    SmallLog.show("MainActivity", "sdkGetServiceTime error " + ee.getMessage());
                    ee.printStackTrace();
		    		sdkGetServiceTimeCallBack(null);
                }
            }
        });
    }
}
