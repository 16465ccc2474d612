/*
 * Requests from the game to the SDK; MainActivity implements most of them by parsing a JSON
 * message and calling BnSmallSdk.
 */
package org.egret.launcher.p3wei;

public interface BnEgretSDK {

    void sdkInit(String data);

    void sdkShare(String data);

    void sdkAd(String data);

    void sdkNetworkState();

    void sdkGetServiceTime();

    void sdkCustomAction(String data);

    void sdkShake(String data);

    void sdkSaveData(String data);

    void sdkGetData();

}
