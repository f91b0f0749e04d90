/*
 * Sends an event code and its parameter map to a bridge as a two-slot value set under call id
 * 100101.
 */
package com.bytedance.sdk.openadsdk.zh.ud.i;

import com.bykv.vk.openvk.api.proto.Bridge;

import valueset.ValueSetBuilder;

import java.util.Map;

public class i_2 {
    private final Bridge i_5;

    public i_2(Bridge bridge) {
        // A null bridge becomes EMPTY_BRIDGE, so the field is never null.
        this.i_5 = bridge == null ? ValueSetBuilder.EMPTY_BRIDGE : bridge;
    }

    public void i(int eventCode, Map params) {
        ValueSetBuilder args = ValueSetBuilder.create(2);
        args.putInt(0, eventCode);
        args.putObject(1, params);
        i_5.call(100101, args.build(), Void.class);
    }
}
