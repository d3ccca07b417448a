package com.cyreno.mwx2.internal;

/**
 * Takes the finished ad response; handed to a request handler by its caller.
 */
public interface AdResponseHandler {
}
