/*
 * Stand-in for the Instamojo SDK's order creation (com.instamojo.android.network), which is not
 * served: written from the app's callers only. No network: execute checks the order as the gateway
 * does (the Order checks, and email an address, phone 10 digits optionally after +91), gives a
 * valid order a random id and posts onFinish(order, null) to the main thread; an invalid order gets
 * a ValidationError.
 */
package com.instamojo.android.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;

import java.util.UUID;

public class Request {

    private final Order order;
    private final OrderRequestCallBack callback;

    public Request(Order order, OrderRequestCallBack callback) {
        this.order = order;
        this.callback = callback;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean validEmail = order.isValidEmail()
                        && Patterns.EMAIL_ADDRESS.matcher(order.getBuyerEmail().trim()).matches();
                boolean validPhone = order.isValidPhone() && order.getBuyerPhone().trim().matches("(\\+91)?[0-9]{10}");
                if (!order.isValid() || !validEmail || !validPhone) {
                    callback.onFinish(order, new Errors.ValidationError(order, validEmail, validPhone));
                    return;
                }
                order.setId(UUID.randomUUID().toString());
                callback.onFinish(order, null);
            }
        });
    }
}
