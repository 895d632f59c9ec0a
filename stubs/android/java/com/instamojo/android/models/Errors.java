/*
 * Stand-in for the Instamojo SDK's errors (com.instamojo.android.models), which is not served:
 * written from the app's callers only. The stand-in's Request gives a ValidationError for an
 * order that fails the Order checks, and no other error.
 */
package com.instamojo.android.models;

public class Errors {

    public static class ConnectionError extends Exception {
        public ConnectionError(String message) {
            super(message);
        }
    }

    public static class ServerError extends Exception {
        public ServerError(String message) {
            super(message);
        }
    }

    public static class AuthenticationError extends Exception {
        public AuthenticationError(String message) {
            super(message);
        }
    }

    public static class ValidationError extends Exception {
        private final Order order;

        public ValidationError(Order order) {
            super("Order is invalid");
            this.order = order;
        }

        public boolean isValidName() {
            return order.isValidName();
        }

        public boolean isValidEmail() {
            return order.isValidEmail();
        }

        public boolean isValidPhone() {
            return order.isValidPhone();
        }

        public boolean isValidAmount() {
            return order.isValidAmount();
        }

        public boolean isValidTransactionID() {
            return order.isValidTransactionID();
        }

        public boolean isValidRedirectURL() {
            return order.isValidRedirectURL();
        }

        public boolean isValidWebhook() {
            return true;
        }
    }
}
