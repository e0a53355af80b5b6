/*
 * Wraps another SSLSocketFactory so that each socket it returns has TLSv1.2 as its only enabled
 * protocol. Every createSocket overload passes its arguments to the delegate, casts the result to
 * SSLSocket, and narrows its protocols before returning it. The cipher suite queries pass straight
 * through. It can be installed wherever an SSLSocketFactory is accepted.
 */
package com.cyvatix.mergeSdk.merge.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

    private SSLContext tlsContext = SSLContext.getInstance("TLS");

    /**
     * Does the actual socket creation. Each result is cast to SSLSocket, so a delegate returning a
     * plain Socket makes every createSocket throw ClassCastException.
     */
    SSLSocketFactory delegate;

    /**
     * Declares NoSuchAlgorithmException because the field initializer
     * SSLContext.getInstance("TLS") runs as part of this constructor.
     */
    public Tls12SocketFactory(SSLSocketFactory delegate) throws NoSuchAlgorithmException {
        this.delegate = delegate;
    }

    @Override
    public Socket createSocket() throws IOException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket();
        // setEnabledProtocols replaces the whole list, so every other protocol version is off for
        // this socket. It throws IllegalArgumentException if TLSv1.2 is not supported.
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(host, port);
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return ssl;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(host, port);
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return ssl;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return ssl;
    }

    @Override
    public SSLSocket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket. autoClose decides whether closing the SSL
        // socket also closes the underlying one.
        SSLSocket ssl = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        return ssl;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are not filtered, so they are the delegate's.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

}
