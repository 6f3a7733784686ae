package com.meltano.common.support.web.view;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.json.MappingJacksonJsonView;

/**
 * Any handler resolving to this view sends an empty body, whatever the model holds.
 */
public class JSONPView extends MappingJacksonJsonView {

    // Renders nothing.
    @Override
    protected void renderMergedOutputModel(Map<String, Object> model,
            HttpServletRequest request, HttpServletResponse response) {
    }

}
