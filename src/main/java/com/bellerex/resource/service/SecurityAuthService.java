/*
 * Decides access by treating each granted authority string as an Ant-style path pattern and
 * matching it against the request's path within the application.
 */
package com.bellerex.resource.service;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.util.UrlPathHelper;

@Service("securityAuthService")
public class SecurityAuthService {

    private final AntPathMatcher pathMatcher = new AntPathMatcher();

    public boolean canAccess(HttpServletRequest request, Authentication authentication) {
        String path = new UrlPathHelper().getPathWithinApplication(request);
        return authentication.getAuthorities().stream()
                .anyMatch(authority -> pathMatcher.match(authority.getAuthority(), path));
    }

}
