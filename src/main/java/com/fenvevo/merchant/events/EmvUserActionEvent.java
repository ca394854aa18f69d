package com.fenvevo.merchant.events;

import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * The merchant's answer to a question of the card (an application chosen, or cancel); a choice
 * carries the directive of the entry chosen.
 */
public class EmvUserActionEvent {
    public enum UserAction {
        SELECTION,
        CANCEL
    }

    private final UserAction mUserAction;
    private Directive mDirective;

    public EmvUserActionEvent(UserAction userAction) {
        mUserAction = userAction;
    }

    public EmvUserActionEvent setDirective(Directive directive) {
        mDirective = directive;
        return this;
    }

    public UserAction getUserAction() {
        return mUserAction;
    }

    public Directive getDirective() {
        return mDirective;
    }
}
