/*
 * Stand-in for android-xmlrpc's XMLRPCException, which no registry serves: any failure of an
 * XML-RPC call, always with a message.
 */
package org.xmlrpc.android;

public class XMLRPCException extends Exception {
    private static final long serialVersionUID = 1L;

    public XMLRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
