/*
 * Builds the servlet security filter chain for a resource server that authenticates bearer JWTs,
 * verifying them against an RSA public key read from a keystore. loadPublicKey runs after
 * injection and fills publicKey, which jwtDecoder later reads, so the decoder depends on that
 * post-construct step having succeeded. The chain combines a frame-options header chosen from
 * configuration, open token endpoints, form and basic login, a per-request access expression, and
 * a JWT converter that maps token scopes to authorities with no prefix.
 */
package com.bellerex.resource.license;

import com.bellerex.core.config.item.domain.ConfigItem;
import com.bellerex.resource.service.KeyPairLoader;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter;
import org.springframework.security.oauth2.server.resource.authentication.JwtGrantedAuthoritiesConverter;
import org.springframework.security.oauth2.server.resource.web.BearerTokenAuthenticationEntryPoint;
import org.springframework.security.oauth2.server.resource.web.access.BearerTokenAccessDeniedHandler;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.header.writers.frameoptions.XFrameOptionsHeaderWriter;

@EnableWebSecurity
public class SecurityConfig {

    @Autowired
    private ConfigItem configItem;

    /**
     * Null until loadPublicKey runs after injection.
     */
    private RSAPublicKey publicKey;

    @Bean("securityFilterChain")
    SecurityFilterChain securityFilterChain(HttpSecurity security) throws Exception {
        // Only the configured value is upper-cased, so "sameorigin" or "SameOrigin" selects
        // SAMEORIGIN; every other value falls to DENY, and a null policy throws
        // NullPointerException here.
        boolean sameorigin = XFrameOptionsHeaderWriter.XFrameOptionsMode.SAMEORIGIN.name().equals(configItem.getIframePloy().toUpperCase());
        if (sameorigin) {
            security.headers().frameOptions().sameOrigin();
        } else {
            security.headers().frameOptions().deny();
        }
        security.csrf().and()
                .exceptionHandling()
                .authenticationEntryPoint((request, response, e) -> response.sendError(HttpServletResponse.SC_UNAUTHORIZED))
                .and().authorizeRequests().antMatchers("/oauth2/token","/oauth/getKeystr").permitAll()
                .and().formLogin()
                .and().httpBasic();//使用basic
        security.authorizeRequests()
                .antMatchers("/**")
                .access("@securityAuthService.canAccess(request,authentication)")
                .anyRequest()
                .authenticated()
                .and()
                .oauth2ResourceServer()
                .jwt()
                .jwtAuthenticationConverter(jwtAuthenticationConverter());
        // Configured last, so this bearer-token entry point overrides the plain 401 lambda set
        // above, and denied requests get the bearer access-denied response.
        security.exceptionHandling(configurer -> configurer
                .authenticationEntryPoint(new BearerTokenAuthenticationEntryPoint())
                .accessDeniedHandler(new BearerTokenAccessDeniedHandler())
        );
        return security.build();
    }

    @Bean("JwtAuthenticationConverter")
    JwtAuthenticationConverter jwtAuthenticationConverter() {
        JwtGrantedAuthoritiesConverter jwtGrantedAuthoritiesConverter = new JwtGrantedAuthoritiesConverter();
        // An empty prefix keeps authorities equal to the token's scope values, e.g. scope "read"
        // becomes authority "read" rather than "SCOPE_read", so access checks must use the bare
        // names.
        jwtGrantedAuthoritiesConverter.setAuthorityPrefix("");
        JwtAuthenticationConverter converter = new JwtAuthenticationConverter();
        converter.setJwtGrantedAuthoritiesConverter(jwtGrantedAuthoritiesConverter);
        return converter;
    }

    @Bean("jwtDecoder")
    JwtDecoder jwtDecoder() {
        // Accepts only tokens whose signature verifies against the keystore public key held in the
        // field.
        return NimbusJwtDecoder.withPublicKey(publicKey).build();
    }

    @PostConstruct
    public void loadPublicKey() {
        // Opens the classpath keystore with the store password, then unlocks the aliased entry
        // with the key password; the cast below throws ClassCastException if that entry is not an
        // RSA key.
        KeyPairLoader loader = new KeyPairLoader(new ClassPathResource(configItem.getKeytool_keystore()), configItem.getKeytool_storepass().toCharArray());
        KeyPair keyPair = loader.getKeyPair(configItem.getKeytool_alias(), configItem.getKeytool_keypass().toCharArray());
        publicKey = (RSAPublicKey) keyPair.getPublic();
    }

}
