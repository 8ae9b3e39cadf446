/*
 * Immutable settings object filled from its nested Builder, which holds the application context
 * and a logging flag until build() copies both into the final fields.
 */
package com.dalvivik.yamovi.helpers;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ConnectionManagerConfiguration {

    final boolean loggingEnabled;

    final Context context;

    private ConnectionManagerConfiguration(Builder builder) {

        context = builder._context;
        loggingEnabled = builder._loggingEnabled;
    }

    /**
     * Builds with logging off, because the builder's flag starts false and enableLogging is never
     * called on this path.
     */
    public static ConnectionManagerConfiguration createDefault(Context context) {
        return new Builder(context).build();
    }

    public static class Builder {

        private Context _context;

        private boolean _loggingEnabled = false;

        private Executor _taskExecutor = null;

        public Builder(Context context) {
            // Keeps the application context instead of the caller's, so this configuration does
            // not hold on to a shorter-lived context such as an activity.
            _context = context.getApplicationContext();
        }

        public Builder taskExecutor(Executor executor) {
            _taskExecutor = executor;
            return this;
        }

        public Builder enableLogging() {
            _loggingEnabled = true;
            return this;
        }

        private void initEmptyFieldsWithDefaultValues() {

        }

        public ConnectionManagerConfiguration build() {
            initEmptyFieldsWithDefaultValues();
            return new ConnectionManagerConfiguration(this);
        }
    }
}
