package com.belrazo.sdk.common.impl;

import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.CallLogManager;
import com.belrazo.binder.account.ContactManager;
import com.belrazo.binder.account.EntityRepository;
import com.belrazo.binder.account.LocalCallLogManager;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.core.account.AppSession;

/**
 * Hands out the interactors the SDK's controllers work through.
 */
public final class InteractorFactory {
    private static final InteractorFactory INSTANCE = new InteractorFactory();

    private InteractorFactory() {
    }

    public static InteractorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The signed-in user's profile and subscriptions.
     */
    public AppSession makeMyProfileInteractor() {
        return (AppSession) AppSession.getInstance();
    }

    /**
     * The signed-in user's PBX call log.
     */
    public CallLogManager makeUserCallLogsInteractor() {
        return new LocalCallLogManager();
    }

    /**
     * The signed-in user's binders (and meets by their key).
     */
    public MemberService makeUserBindersInteractor() {
        return new BinderRepositoryImpl();
    }

    /**
     * The signed-in user's contacts.
     */
    public EntityRepository makeUserContactsInteractor() {
        return new ContactManager();
    }
}
