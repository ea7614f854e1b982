/* Stand-in for the Facebook SDK's AppInviteDialog: shows the invite (app link and, when given, preview image) through
 * com.facebook.FacebookActivity; the result comes back under the request code given to registerCallback (see FacebookDialogBase). */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public AppInviteDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected Intent request(AppInviteContent content) {
        Intent intent = FacebookActivity.intent(activity, FacebookActivity.ACTION_APP_INVITE)
                .putExtra(FacebookActivity.EXTRA_LINK, content.getApplinkUrl());
        if (content.getPreviewImageUrl() != null) {
            intent.putExtra(FacebookActivity.EXTRA_PREVIEW_IMAGE, content.getPreviewImageUrl());
        }
        return intent;
    }

    @Override
    protected Result result(Intent data) {
        return new Result();
    }

    public static final class Result {
        Result() {}
    }
}
