/*
 * Stand-in for the Instamojo SDK's order callback (com.instamojo.android.callbacks), which is not
 * served: written from the app's callers only. error is null on success.
 */
package com.instamojo.android.callbacks;

import com.instamojo.android.models.Order;

public interface OrderRequestCallBack {
    void onFinish(Order order, Exception error);
}
