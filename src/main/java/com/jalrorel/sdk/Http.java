/*
 * Opens a Generic Connection Framework connection to a URL in the given access mode through
 * Connector.open.
 */
package com.jalrorel.sdk;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

final class Http {

    final static Connection openConnection(String url, int mode) throws IOException {
        return Connector.open(url, mode);
    }
}
