/* Stand-in for the Facebook SDK's LikeView: a Like button for an object; tapping it starts com.facebook.FacebookActivity's
 * like dialog for a result under CallbackManagerImpl.RequestCodeOffset.Like.toRequestCode() (64209), answered in the
 * like dialog's protocol. It must sit in a window whose context is (or wraps) an Activity. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;

public class LikeView extends FrameLayout {

    private String objectId;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button button = new Button(context);
        button.setText("Like");
        button.setOnClickListener(v -> like());
        addView(button);
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
    }

    public void setLikeViewStyle(Style likeViewStyle) {
    }

    private void like() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity activity = (Activity) context;
        activity.startActivityForResult(FacebookActivity.intent(activity, FacebookActivity.ACTION_LIKE)
                        .putExtra(FacebookActivity.EXTRA_OBJECT_ID, objectId),
                CallbackManagerImpl.RequestCodeOffset.Like.toRequestCode());
    }

    public enum ObjectType {
        PAGE
    }

    public enum Style {
        BUTTON
    }
}
