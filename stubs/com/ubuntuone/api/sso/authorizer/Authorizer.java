/* Stand-in for the Ubuntu One API library (com.ubuntuone.api): signs a request for the file API. */
package com.ubuntuone.api.sso.authorizer;

import org.apache.http.client.methods.HttpUriRequest;

public interface Authorizer {
	void signRequest(HttpUriRequest request);
}
