/*
 * Single-method callback interface with no arguments and no result.
 */
package com.jaltano.bnsmallsdk.widget;

public interface OnDismissListener {

    void dismiss();
}
