/*
 * Stand-in for the Instamojo SDK's errors (com.instamojo.android.models), which is not served:
 * written from the app's callers only. The stand-in's Request gives a ValidationError for an
 * order that fails the Order checks or the gateway's (email an address, phone 10 digits), and no
 * other error.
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
        private final boolean validEmail, validPhone;

        public ValidationError(Order order, boolean validEmail, boolean validPhone) {
            super("Order is invalid");
            this.order = order;
            this.validEmail = validEmail;
            this.validPhone = validPhone;
        }

        public boolean isValidName() {
            return order.isValidName();
        }

        public boolean isValidEmail() {
            return validEmail;
        }

        public boolean isValidPhone() {
            return validPhone;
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
