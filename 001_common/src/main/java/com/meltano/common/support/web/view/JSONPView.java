/*
 * Serializes the filtered model with the view's Jackson mapper. It writes plain JSON, or a JSONP
 * call when the callback parameter passes the check.
 */
package com.meltano.common.support.web.view;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * Renders the model as JSON, wrapped in the request's "callback" function when one is given (JSONP).
 */
public class JSONPView extends MappingJackson2JsonView {

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String json = getObjectMapper().writeValueAsString(filterModel(model));
        String callback = request.getParameter("callback");
        // Only dotted identifier paths pass. For example, "jQuery.cb_1" is kept, while
        // "alert(1)//" is dropped and plain JSON is sent.
        if (callback != null && !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            callback = null;
        }
        response.setCharacterEncoding("UTF-8");
        response.setContentType(callback == null ? "application/json" : "application/javascript");
        // With callback "cb", the body becomes "cb({...});".
        response.getWriter().write(callback == null ? json : callback + "(" + json + ");");
    }

}
