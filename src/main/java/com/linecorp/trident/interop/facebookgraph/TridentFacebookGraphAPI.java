/*
 * Builds and shows Facebook game-request and share dialogs from the Trident content objects. Each
 * call creates a fresh dialog and registers the given callback proxy with the callback manager, so
 * the dialog's result reaches that proxy. It then converts the content into the SDK's builder form
 * and shows the dialog. Errors raised while showing, and a share dialog that cannot be shown, are
 * reported through the same callback's onError. Both methods return true in every case, so callers
 * learn the outcome only through the callback.
 */
package com.linecorp.trident.interop.facebookgraph;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

public class TridentFacebookGraphAPI {

    private GameRequestDialog gameRequestDialog;
    private ShareDialog shareDialog;

    public boolean sendGameRequest(TridentFacebookGraphGameRequestContent content,
                                   CallbackManager callbackManager,
                                   TridentFacebookGraphSendGameRequestDelegateProxy callback,
                                   Activity activity) {
        // The dialog is kept in a field that each call replaces, so only the latest request's
        // dialog is referenced.
        gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, callback);
    	
        // SEND and ASKFOR keep the object id. TURN, NONE and any other value clear m_objectId on
        // the caller's content object itself before the builder reads it.
        GameRequestContent.ActionType actionType = null;
        switch (content.m_actionType){
        	case SEND:
        		actionType = GameRequestContent.ActionType.SEND;
        		break;
        	case ASKFOR:
        		actionType = GameRequestContent.ActionType.ASKFOR;
        		break;
        	case TURN:
        		actionType = GameRequestContent.ActionType.TURN;
        		content.m_objectId = null;
        		break;
        	case NONE :
        		actionType = null;
        		content.m_objectId = null;
        		break;
        	default:
        		actionType = null;
        		content.m_objectId = null;
        		break;
        	
        }
        

        GameRequestContent.Filters filters = null;
        // APP_NONE has no break and falls through to default. Both leave filters null, so only
        // APP_USERS and APP_NON_USERS set a filter.
        switch (content.m_filters) {
        	case APP_USERS:
        		filters = GameRequestContent.Filters.APP_USERS;
        		break;
        	case APP_NON_USERS:
        		filters = GameRequestContent.Filters.APP_NON_USERS;
        		break;
        	case APP_NONE:
        		filters = null;
        	default:
        		filters = null;
        }

        // Empty recipient and suggestion lists are replaced with null on the content object, so
        // the builder receives null rather than an empty list.
        if (content.m_users.size() == 0) { content.m_users = null; }
        if (content.m_suggestions.isEmpty()) { content.m_suggestions = null; }
        GameRequestContent gameRequest = new GameRequestContent.Builder()
                .setTitle(content.m_title)
                .setMessage(content.m_message)
                .setData(content.m_data)
                .setObjectId(content.m_objectId)
                .setFilters(filters)
                .setActionType(actionType)
                .setRecipients(content.m_users)
                .setSuggestions(content.m_suggestions)
                .build();
        
        // Only IllegalArgumentException and NullPointerException from show are caught. They are
        // wrapped in a FacebookException and passed to callback.onError, and any other exception
        // propagates to the caller.
        try {
            // Show the dialog
            gameRequestDialog.show(activity, gameRequest);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback.onError(new FacebookException("Failed to show game request dialog(IllegalArgumentException)", e));
        } catch (NullPointerException e) {
            e.printStackTrace();
            callback.onError(new FacebookException("Failed to show game request dialog(NullPointerException)", e));
        }

        return true;
    }

    public boolean postActivity(TridentFacebookGraphPostLinkContent content,
                                CallbackManager callbackManager,
                                TridentFacebookGraphPostActivityDelegateProxy callback,
                                int callbackID,
                                Activity activity) {
        shareDialog = new ShareDialog(activity);
        // callbackID is passed to the registration along with the callback manager.
        shareDialog.registerCallback(callbackManager, callback, callbackID);

        ShareLinkContent shareLinkContent;
        // Title and description are always set. The content URL and the image URL are each added
        // only when non-null and non-empty. For example, an empty content URL with an image URL
        // set produces a share carrying just the image URL.
        if (content.m_contentUrl != null && !content.m_contentUrl.isEmpty()) {
            if (content.m_imageUrl != null && !content.m_imageUrl.isEmpty()) {
                shareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(content.m_contentTitle)
                        .setContentDescription(content.m_contentDescription)
                        .setContentUrl(Uri.parse(content.m_contentUrl))
                        .setImageUrl(Uri.parse(content.m_imageUrl))
                        .build();
            } else {
                shareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(content.m_contentTitle)
                        .setContentDescription(content.m_contentDescription)
                        .setContentUrl(Uri.parse(content.m_contentUrl))
                        .build();
            }
        } else {
            if (content.m_imageUrl != null && !content.m_imageUrl.isEmpty()) {
                shareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(content.m_contentTitle)
                        .setContentDescription(content.m_contentDescription)
                        .setImageUrl(Uri.parse(content.m_imageUrl))
                        .build();
            } else {
                shareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(content.m_contentTitle)
                        .setContentDescription(content.m_contentDescription)
                        .build();
            }
        }
        // FEED mode is checked before showing. If it cannot be shown, the error goes straight to
        // the callback and show is not attempted.
        boolean bCanShareDialog = shareDialog.canShow(shareLinkContent, ShareDialog.Mode.FEED);
        if (bCanShareDialog) {
            // A FacebookException from show is passed to the callback as is, while a
            // NullPointerException is wrapped first.
            try {
                shareDialog.show(shareLinkContent, ShareDialog.Mode.FEED);
            } catch (FacebookException e) {
                e.printStackTrace();
                callback.onError(e);
            } catch (NullPointerException e) {
                e.printStackTrace();
                callback.onError(new FacebookException("Failed to show share dialog(NullPointerException)", e));
            }
        } else {
            callback.onError(new FacebookException("Cannot show share dialog"));
        }

        return true;
    }

}
