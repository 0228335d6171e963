package com.bellerex.resource;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.bellerex.core.config.item.domain.ConfigItem;
import com.bellerex.resource.service.KeyPairLoader;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ResourceServerTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private ConfigItem configItem;

    private String token(PrivateKey key) throws Exception {
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256),
                new JWTClaimsSet.Builder().subject("client").claim("scope", "/api/**").build());
        jwt.sign(new RSASSASigner(key));
        return "Bearer " + jwt.serialize();
    }

    private KeyPairLoader loader() {
        // Reads the keystore property as a classpath location, so the keystore must be on the test
        // classpath.
        return new KeyPairLoader(new ClassPathResource(configItem.getKeytool_keystore()), configItem.getKeytool_storepass().toCharArray());
    }

    @Test
    void tokenSignedByKeystorePassesOnlyWhereItsScopeMatches() throws Exception {
        String token = token(loader().getKeyPair(configItem.getKeytool_alias(), configItem.getKeytool_keypass().toCharArray()).getPrivate());
        // A valid token on a matching path passes security and reaches no handler, which is why
        // the response is 404 rather than 401 or 403. The response also carries the default
        // SAMEORIGIN frame header.
        mvc.perform(get("/api/x").header("Authorization", token))
                .andExpect(status().isNotFound())
                .andExpect(header().string("X-Frame-Options", "SAMEORIGIN"));
        // The same token on a path outside its scope is authenticated but refused with 403.
        mvc.perform(get("/other").header("Authorization", token)).andExpect(status().isForbidden());
    }

    @Test
    void sessionPostNeedsCsrfTokenButBearerPostDoesNot() throws Exception {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute(HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY, new SecurityContextImpl(
                new UsernamePasswordAuthenticationToken("user", null, AuthorityUtils.createAuthorityList("/api/**"))));
        mvc.perform(post("/api/x").session(session)).andExpect(status().isForbidden());
        String token = token(loader().getKeyPair(configItem.getKeytool_alias(), configItem.getKeytool_keypass().toCharArray()).getPrivate());
        // A bearer-authenticated POST without a CSRF token gets past security and reaches the 404.
        mvc.perform(post("/api/x").header("Authorization", token)).andExpect(status().isNotFound());
    }

    @Test
    void missingOrForgedTokenIsRefusedExceptOnPublicPaths() throws Exception {
        // A request with no credentials gets 401 and a bare Bearer challenge.
        mvc.perform(get("/api/x"))
                .andExpect(status().isUnauthorized())
                .andExpect(header().string("WWW-Authenticate", "Bearer"));
        // A freshly generated RSA key yields a well-formed token whose signature fails against the
        // keystore's public key, so the challenge reports invalid_token.
        PrivateKey forged = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        mvc.perform(get("/api/x").header("Authorization", token(forged)))
                .andExpect(status().isUnauthorized())
                .andExpect(header().string("WWW-Authenticate", containsString("invalid_token")));
        // This path needs no token; getting 404 instead of 401 shows that security let it through.
        mvc.perform(get("/oauth/getKeystr")).andExpect(status().isNotFound());
    }

    @Test
    void unknownAliasNamesTheKeystore() {
        // An unknown alias must fail with a message that names the keystore location, which
        // KeyPairLoader's wrapped exception provides.
        assertThatThrownBy(() -> loader().getKeyPair("nobody", new char[0])).hasMessageContaining(configItem.getKeytool_keystore());
    }

    /**
     * Overriding iframe.ploy gives this class its own application context, so the frame header
     * follows the property.
     */
    @Nested
    @TestPropertySource(properties = "iframe.ploy=DENY")
    class DenyPolicy {

        @Autowired
        private MockMvc denyMvc;

        @Test
        void framesAreDenied() throws Exception {
            denyMvc.perform(get("/oauth/getKeystr")).andExpect(header().string("X-Frame-Options", "DENY"));
        }

    }

}
