/*
 * Holds five strings that Spring binds from application properties at startup and exposes through
 * getters. One sets a frame policy, and four locate a JKS keystore and the key pair stored inside
 * it.
 */
package com.bellerex.core.config.item.domain;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ConfigItem {

    /**
     * Spring resolves this from the named property. No default is given, so a missing property
     * stops the context from starting.
     */
    @Value("${iframe.ploy}")
    private String iframePloy;

    @Value("${keytool.keystore}")
    private String keytool_keystore;

    @Value("${keytool.storepass}")
    private String keytool_storepass;

    @Value("${keytool.alias}")
    private String keytool_alias;

    @Value("${keytool.keypass}")
    private String keytool_keypass;

    public String getIframePloy() {
        return iframePloy;
    }

    public String getKeytool_keystore() {
        return keytool_keystore;
    }

    public String getKeytool_storepass() {
        return keytool_storepass;
    }

    public String getKeytool_alias() {
        return keytool_alias;
    }

    public String getKeytool_keypass() {
        return keytool_keypass;
    }

}
