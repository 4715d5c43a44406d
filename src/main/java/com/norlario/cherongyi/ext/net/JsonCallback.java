/*
 * Receives an Http3 response parsed as Json, or an error, on the main thread.
 */
package com.norlario.cherongyi.ext.net;

import com.fennetra.json.Json;

public interface JsonCallback {

    void response(Json result) throws Exception;

    void error();
}
