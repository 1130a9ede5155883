/*
 * Holds a game request's fields in public members that native code sets directly before they are
 * mapped.
 */
package com.linecorp.trident.interop.facebookgraph;

import java.util.ArrayList;
import java.util.List;

/**
 * A game request as native code fills it in. TridentFacebookGraphAPI maps it onto the SDK's
 * GameRequestContent; NONE and APP_NONE leave the action type and filter unset.
 */
public class TridentFacebookGraphGameRequestContent {

    public enum ActionType { NONE, SEND, ASKFOR, TURN }

    public enum Filters { APP_NONE, APP_USERS, APP_NON_USERS }

    /**
     * Both enums start at their none value, so a request built without setting them has no action
     * type and no filter.
     */
    public ActionType m_actionType = ActionType.NONE;
    public Filters m_filters = Filters.APP_NONE;
    /**
     * Title, message, data and object id stay null until they are set.
     */
    public String m_title;
    public String m_message;
    public String m_data;
    public String m_objectId;
    // Recipient and suggested user ids; empty lists mean none.
    public List<String> m_users = new ArrayList<String>();
    public List<String> m_suggestions = new ArrayList<String>();
}
