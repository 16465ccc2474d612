/*
 * Result callbacks from the SDK to the game; MainActivity forwards each one to the script
 * interface with the matching name.
 */
package org.egret.launcher.p3wei;

public interface BnEgretCallBack {

    void sdkInitCallBack(String data);

    void sdkShareCallBack(String data);

    void sdkAdCallBack(String data);

    void sdkSaveDataCallBack(String data);

    void sdkGetDataCallBack(String data);

    void sdkWillTerminalCallBack();

    void sdkNetworkStateCallBack(String data);

    void sdkGetServiceTimeCallBack(String data);
}
