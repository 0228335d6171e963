/*
 * Reads a JKS keystore from a Spring resource and returns the public and private key stored under
 * one alias. The keystore is reopened and reloaded on every call, so nothing is cached between
 * calls.
 */
package com.bellerex.resource.service;

import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;

import org.springframework.core.io.Resource;

public class KeyPairLoader {

    private final Resource store;

    private final char[] storePassword;

    public KeyPairLoader(Resource store, char[] storePassword) {
        this.store = store;
        this.storePassword = storePassword;
    }

    public KeyPair getKeyPair(String alias, char[] keyPassword) {
        try (InputStream in = store.getInputStream()) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, storePassword);
            // The public key comes from the alias's certificate. For an unknown alias,
            // getCertificate returns null, and the resulting exception is caught and rethrown with
            // the store named in the message.
            return new KeyPair(keyStore.getCertificate(alias).getPublicKey(), (PrivateKey) keyStore.getKey(alias, keyPassword));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load key pair '" + alias + "' from " + store, e);
        }
    }

}
