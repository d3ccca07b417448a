package com.cyreno.mwx2.internal;

/**
 * Builds the ad request URL; handed to a request handler by its caller.
 */
public interface AdRequestUrlBuilder {
}
