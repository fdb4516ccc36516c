/*
 * Stand-in for android-xmlrpc's XMLRPCClient, which no registry serves. It hands each call on to
 * the served Apache XML-RPC client (org.apache.xmlrpc:xmlrpc-client) over HTTP: strings, booleans,
 * byte[] (base64) and maps (structs) go out, a struct comes back as a HashMap. The constructor
 * never throws; callEx turns every failure (bad URL, I/O, HTTP status, parse, fault) into an
 * XMLRPCException with a message.
 */
package org.xmlrpc.android;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URL;

public class XMLRPCClient {
    private final String mUrl;

    public XMLRPCClient(String url) {
        mUrl = url;
    }

    public Object callEx(String method, Object[] params) throws XMLRPCException {
        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL(new URL(mUrl));
            XmlRpcClient client = new XmlRpcClient();
            client.setConfig(config);
            return client.execute(method, params);
        } catch (Exception e) {
            String message = e.getMessage();
            throw new XMLRPCException(message != null && message.length() > 0 ? message : e.toString(), e);
        }
    }
}
