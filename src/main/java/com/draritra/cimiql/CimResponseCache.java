package com.draritra.cimiql;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.protocol.response.IResponse;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache of responses, so a repeated request to the same server is answered without
 * sending it again. It holds at most CimEngineSettings' maxCachedObjects responses.
 */
public final class CimResponseCache {

    private static final class Singleton {

        private static final CimResponseCache INSTANCE = new CimResponseCache();
    }

    public static CimResponseCache get() {
        return CimResponseCache.Singleton.INSTANCE;
    }

    /**
     * Access order, so the eldest entry is the least recently used one. All access synchronizes on
     * the map.
     */
    private final Map<Map.Entry<String, IRequest>, IResponse> fResponses =
        new LinkedHashMap<Map.Entry<String, IRequest>, IResponse>(16, 0.75f, true) {

            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(final Map.Entry<Map.Entry<String, IRequest>, IResponse> eldest) {
                // Runs after each put. With maxCachedObjects 0, every entry is dropped right after
                // it is added, which turns the cache off.
                return size() > CimEngineSettings.get().getMaxCachedObjects();
            }
        };

    private CimResponseCache() {
    }

    private static Map.Entry<String, IRequest> key(final CimConnectionParameters params, final IRequest request) {
        // The key pairs the server URL with the request, so the same request to two servers is
        // cached twice. The request's equals and hashCode decide hits.
        return new AbstractMap.SimpleImmutableEntry<>(params.getUrl(), request);
    }

    /**
     * @return the cached response, or null when there is none
     */
    public IResponse getResponse(final CimConnectionParameters params, final IRequest request) {
        // A get reorders an access-ordered map, so reads need the lock too.
        synchronized (fResponses) {
            return fResponses.get(key(params, request));
        }
    }

    public void cacheResponse(final CimConnectionParameters params, final IRequest request, final IResponse response) {
        synchronized (fResponses) {
            fResponses.put(key(params, request), response);
        }
    }
}
