package com.velvonex.sdk.iapi.common;

/**
 * A screen that shows and hides a progress dialog.
 */
public interface IDialog {

    void showMyDialog(String message);

    void showMyDialog(int stringId);

    void hideMyDialog();
}
