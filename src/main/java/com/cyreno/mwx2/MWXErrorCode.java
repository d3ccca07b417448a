/*
 * Tests expect NO_FILL for no ad, INTERNAL_ERROR for a bad URL and SERVER_ERROR for status 500.
 */
package com.cyreno.mwx2;

/**
 * Why an ad request brought no ad.
 */
public enum MWXErrorCode {
	NO_FILL,
	INTERNAL_ERROR,
	SERVER_ERROR
}
