/*
 * Each method packs its arguments into a ValueSetBuilder with one slot per argument, in parameter
 * order, and makes one bridge call expecting Void. The constructor replaces a null bridge with
 * EMPTY_BRIDGE, so no method checks the field. The method called alone selects the call id, and
 * the ids run from 221101 to 221106.
 */
package com.bytedance.sdk.openadsdk.zh.ud.i;

import com.bykv.vk.openvk.api.proto.Bridge;

import valueset.ValueSetBuilder;

/**
 * Forwards each call to the bridge under a fixed numeric call id.
 */
public class ud {
    private final Bridge i_5;

    public ud(Bridge bridge) {
        this.i_5 = bridge == null ? ValueSetBuilder.EMPTY_BRIDGE : bridge;
    }

    /**
     * Takes no arguments and sends an empty zero-slot value set under 221101.
     */
    public void i() {
        i_5.call(221101, ValueSetBuilder.create(0).build(), Void.class);
    }

    /**
     * Uses the same four-slot layout as fu and ud, with current, total, URL and extra in slots 0
     * to 3. Only the id differs: 221102 here, 221103 for ud and 221104 for fu.
     */
    public void i(long current, long total, String videoUrl, String extra) {
        ValueSetBuilder varargs = ValueSetBuilder.create(4);
        varargs.putLong(0, current);
        varargs.putLong(1, total);
        varargs.putString(2, videoUrl);
        varargs.putString(3, extra);
        i_5.call(221102, varargs.build(), Void.class);
    }

    public void fu(long current, long total, String videoUrl, String extra) {
        ValueSetBuilder varargs = ValueSetBuilder.create(4);
        varargs.putLong(0, current);
        varargs.putLong(1, total);
        varargs.putString(2, videoUrl);
        varargs.putString(3, extra);
        i_5.call(221104, varargs.build(), Void.class);
    }

    public void ud(long current, long total, String videoUrl, String extra) {
        ValueSetBuilder varargs = ValueSetBuilder.create(4);
        varargs.putLong(0, current);
        varargs.putLong(1, total);
        varargs.putString(2, videoUrl);
        varargs.putString(3, extra);
        i_5.call(221103, varargs.build(), Void.class);
    }

    /**
     * Three slots hold the error code as a long, then the description, then the URL.
     */
    public void i(long error, String description, String videoUrl) {
        ValueSetBuilder varargs = ValueSetBuilder.create(3);
        varargs.putLong(0, error);
        varargs.putString(1, description);
        varargs.putString(2, videoUrl);
        i_5.call(221105, varargs.build(), Void.class);
    }

    public void i(String url, String extra) {
        ValueSetBuilder varargs = ValueSetBuilder.create(2);
        varargs.putString(0, url);
        varargs.putString(1, extra);
        i_5.call(221106, varargs.build(), Void.class);
    }
}
