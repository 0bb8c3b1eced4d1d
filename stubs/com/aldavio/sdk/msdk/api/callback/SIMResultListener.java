/*
 * Stand-in for the game SDK's result callback, which no registry serves.
 */
package com.aldavio.sdk.msdk.api.callback;

import android.os.Bundle;

public interface SIMResultListener {
    void onSuccess(Bundle data);

    void onFail(int code, String errMsg);
}
