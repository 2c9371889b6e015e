// Stand-in for the Shenqi ad SDK's init listener: code 0 is success.
package com.shenqi.sdk.listener;

public interface IInitListener {
    void onInit(int errCode, String message);
}
