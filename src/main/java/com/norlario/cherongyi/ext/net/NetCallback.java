package com.norlario.cherongyi.ext.net;

import com.norlario.cherongyi.entity.NetBean;

/**
 * Answer of an upload, already parsed into the server envelope.
 */
public interface NetCallback {

    void response(NetBean bean);

    void error();
}
