/* Stand-in for the Facebook SDK's ShareDialog: shows link content through com.facebook.FacebookActivity, which posts
 * it; the result comes back under the request code given to registerCallback (see FacebookDialogBase). */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    @Override
    protected Intent request(ShareLinkContent content) {
        return FacebookActivity.intent(activity, FacebookActivity.ACTION_SHARE)
                .putExtra(FacebookActivity.EXTRA_LINK, String.valueOf(content.getContentUrl()));
    }

    @Override
    protected Sharer.Result result(Intent data) {
        return new Sharer.Result();
    }
}
