/*
 * Abstract base for SDK screens. Subclasses provide initVariable, initView and initListener,
 * onCreate fetches the account action, navigation is launched from the game's context, and
 * progress dialogs go through DialogHelper's shared dialog unless a subclass overrides them.
 */
package com.velvonex.sdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.sdk.framework.configuration.ActionClassConfiguration;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.common.IDialog;
import com.velvonex.sdk.ui.pay.DialogHelper;

public abstract class BaseActivity extends Activity implements IDialog {
    protected IAction action;

    protected static final String ACTION_PARAMS = "action_params";

    public abstract void initVariable();

    public abstract void initView();

    public abstract void initListener();

    public <T> void handlerResult(int statusCode, T data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action is stored here because startActivity reads its request code, so it must be
        // set before any navigation.
        action = ActionClassConfiguration.newInstance().getAccountAction();
    }

    /**
     * The game context, cast to Activity, starts the screen so that results return to the game
     * with the action's request code. The bundle is nested under ACTION_PARAMS, and this screen
     * then finishes.
     */
    public void startActivity(Class tClass, Bundle bundle) {

        Context context = ActionClassConfiguration.newInstance().getAccountAction().getGameContext();
        Intent intent = new Intent();
        intent.setClass(context,tClass);
        intent.putExtra(ACTION_PARAMS, bundle);
        ((Activity)context).startActivityForResult(intent,action.getActionRequestCode());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void showMyDialog(String message) {
        DialogHelper.showProgressDialog(this, message);
    }

    @Override
    public void showMyDialog(int stringId) {
        DialogHelper.showProgressDialog(this, stringId);
    }

    @Override
    public void hideMyDialog() {
        DialogHelper.hideProgressDialog();
    }
}
