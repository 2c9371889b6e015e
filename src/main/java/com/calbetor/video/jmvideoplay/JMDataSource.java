package com.calbetor.video.jmvideoplay;

import java.util.LinkedHashMap;

/**
 * The video a Jmvd plays: one or more URLs by name, and the index of the one in use.
 */
public class JMDataSource {
    public LinkedHashMap<String, Object> urlsMap = new LinkedHashMap<>();
    public int currentUrlIndex;

    public JMDataSource(String url, String title) {
        urlsMap.put("URL_KEY_DEFAULT", url);
    }

    public Object getCurrentUrl() {
        int i = 0;
        for (Object url : urlsMap.values()) {
            if (i++ == currentUrlIndex) {
                return url;
            }
        }
        return null;
    }

    public boolean containsTheUrl(Object url) {
        return url != null && urlsMap.containsValue(url);
    }
}
