package com.cisco.veop.sf_sdk.json.export;

import android.graphics.Rect;

import com.fasterxml.jackson.core.JsonGenerator;

/**
 * A view that writes its state into a JSON dump for test tooling.
 */
public interface Exportable {
    /**
     * @param generator the dump being written
     * @param rect      the view's bounds in the dump's coordinates
     */
    void export(JsonGenerator generator, Rect rect);
}
