/*
 * Implements the Tencent IUiListener callbacks so that only an error reaches the user, as a short
 * toast of its message shown with the context given at construction; completion and cancellation
 * are ignored.
 */
package com.cydelor.childtravel.utils;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Receives the QQ sign-in answer that LoginActivity hands back to Tencent; errors are toasted. */
public class BaseUIListener implements IUiListener {
    /**
     * The only use of this context is the error toast.
     */
    private final Context context;

    public BaseUIListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
        CommonUtils.showToast(context, error.errorMessage);
    }

    @Override
    public void onCancel() {
    }
}
