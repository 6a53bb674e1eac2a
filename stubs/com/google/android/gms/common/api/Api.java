package com.google.android.gms.common.api;

/** Stand-in for Play Services' Api: names a service a GoogleApiClient may use. */
public final class Api<O extends Api.ApiOptions> {

    /** Options of a service. */
    public interface ApiOptions {
        /** Options that must be given. */
        interface HasOptions extends ApiOptions {
        }

        /** Options that may be left out. */
        interface NotRequiredOptions extends ApiOptions {
        }

        /** No options. */
        final class NoOptions implements NotRequiredOptions {
        }
    }

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
