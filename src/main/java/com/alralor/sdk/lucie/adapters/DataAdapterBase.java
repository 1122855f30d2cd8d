package com.alralor.sdk.lucie.adapters;

import com.alralor.sdk.lucie.service.LucieException;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the whole body as a UTF-8 String. It does not implement DataAdapter, so that subclasses
 * can implement it with their own type argument.
 */
public class DataAdapterBase {

    public Object adapt(InputStream inputStream) {
	try {
	    return IOUtils.toString(inputStream, "UTF-8");
	} catch (IOException ioException) {
	    // Subclasses declare no checked exceptions, so a read failure is reported the way the
	    // service reports other I/O failures.
	    throw new LucieException(LucieException.NETWORK_IO_ERROR, ioException);
	}
    }
}
