/*
 * Stand-in for the Instamojo SDK's payment screen (com.instamojo.android.activities), which is not
 * served: no payment can be made. It shows nothing and finishes at once, unpaid: RESULT_CANCELED
 * with the "orderId" of the "order" extra, and no "transactionID" or "paymentID".
 */
package com.instamojo.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.instamojo.android.models.Order;

public class PaymentDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Order order = (Order) getIntent().getSerializableExtra("order");
        Intent data = new Intent();
        data.putExtra("orderId", order.getId());
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
