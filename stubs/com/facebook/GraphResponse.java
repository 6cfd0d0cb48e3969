// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the response a GraphRequest hands to
// its callback together with the answered JSON object.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
