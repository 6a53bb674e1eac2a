package com.google.android.gms.cast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * Stand-in for Google Cast's Cast entry point. There is no Cast device or Play Services here: a
 * GoogleApiClient never connects, so a launch ends with a failed status.
 */
public final class Cast {
    public static final Api<CastOptions> API = new Api<CastOptions>("Cast.API");
    public static final CastApi CastApi = new CastApi();

    private Cast() {
    }

    /** The receiver application's events. */
    public abstract static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    /** A channel that gets the messages of one namespace. */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /** The outcome of launching a receiver application. */
    public interface ApplicationConnectionResult extends Result {
        String getSessionId();
    }

    public static final class CastOptions implements Api.ApiOptions.HasOptions {
        final CastDevice device;

        CastOptions(CastDevice device) {
            this.device = device;
        }

        public static Builder builder(CastDevice device, Listener listener) {
            return new Builder(device);
        }

        public static final class Builder {
            private final CastDevice device;

            Builder(CastDevice device) {
                this.device = device;
            }

            public CastOptions build() {
                return new CastOptions(device);
            }
        }
    }

    /** The calls on a connected client; with no client ever connected they refuse. */
    public static final class CastApi {
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callback) throws IOException {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("not connected to a Cast device");
            }
        }

        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace)
                throws IOException {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("not connected to a Cast device");
            }
        }

        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            return failed(new Status(ConnectionResult.SERVICE_MISSING));
        }

        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                String applicationId, LaunchOptions options) {
            return failed((ApplicationConnectionResult) new ApplicationConnectionResult() {
                public Status getStatus() {
                    return new Status(ConnectionResult.SERVICE_MISSING);
                }

                public String getSessionId() {
                    return null;
                }
            });
        }
    }

    /** A result that is already known, handed to the callback at once. */
    static <R extends Result> PendingResult<R> failed(final R result) {
        return new PendingResult<R>() {
            @Override
            public void setResultCallback(ResultCallback<? super R> callback) {
                callback.onResult(result);
            }
        };
    }
}
