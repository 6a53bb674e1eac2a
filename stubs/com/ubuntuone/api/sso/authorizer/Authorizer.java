/* Stand-in for the Ubuntu One API library (com.ubuntuone.api); the service is closed: sign-in never succeeds and file calls fail. */
package com.ubuntuone.api.sso.authorizer;

public interface Authorizer {
}
