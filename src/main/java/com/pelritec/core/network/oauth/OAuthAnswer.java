/*
 * Console-only callback for OAuth token calls: success prints one fixed line, and failure prints a
 * fixed line, then the OAuth error fields when the throwable is an OAuthException, then the stack
 * trace.
 */
package com.pelritec.core.network.oauth;

import com.prilevel.androidtools.oauth2.OAuthException;
import com.prilevel.androidtools.oauth2.OAuthResponse;

import io.reactivex.disposables.Disposable;

public class OAuthAnswer extends com.prilevel.androidtools.network.OAuthAnswer
{
    /**
     * The Disposable is not kept, so nothing here can cancel the call.
     */
    @Override
    public void onSubscribe(Disposable d)
    {

    }

    @Override
    public void onSuccess(OAuthResponse response)
    {
        System.out.println("pabaige sekminaigai");
    }

    @Override
    public void onError(Throwable e)
    {
        System.out.println("nutiko klaida");
        // Only OAuthException carries code, error, description and URI; other throwables go
        // straight to the stack trace.
        if (e instanceof OAuthException)
        {
            OAuthException exception = (OAuthException)e;
            System.out.println("Code: " + exception.getCode());
            System.out.println("Error: " + exception.getError());
            System.out.println("Error description: " + exception.getErrorDescription());
            System.out.println("Error uri: " + exception.getErrorUri());
        }

        e.printStackTrace();
    }
}
