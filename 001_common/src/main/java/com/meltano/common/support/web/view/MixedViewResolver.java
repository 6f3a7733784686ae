/*
 * Resolves every view name through whichever resolver is mapped under the key "mobile" in the
 * injected resolver map. The map must be set before views are resolved.
 */
package com.meltano.common.support.web.view;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;

public class MixedViewResolver implements ViewResolver {
    private Map<String, ViewResolver> resolvers;
    private String defaultResolver = "jsp";
    @Autowired
    private HttpServletRequest request;

    @Override
    public View resolveViewName(String viewName, Locale locale)
            throws Exception {
        // A missing map throws NullPointerException here, and so does a map without a "mobile"
        // entry, on the next line.
        ViewResolver resolver = resolvers.get("mobile");
        return resolver.resolveViewName(viewName, locale);
    }

    public Map<String, ViewResolver> getResolvers() {
        return resolvers;
    }

    public String getDefaultResolver() {
        return defaultResolver;
    }

    public void setResolvers(Map<String, ViewResolver> resolvers) {
        this.resolvers = resolvers;
    }

    public void setDefaultResolver(String defaultResolver) {
        this.defaultResolver = defaultResolver;
    }

}
