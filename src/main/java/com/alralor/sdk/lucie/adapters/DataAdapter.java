package com.alralor.sdk.lucie.adapters;

import com.alralor.sdk.lucie.service.DataAdapterException;

import java.io.InputStream;

/**
 * Turns a Lucie response body into the object the service call returns.
 */
public interface DataAdapter<T> {

    T adapt(InputStream inputStream) throws DataAdapterException;
}
