/*
 * PayloadResult pairing a Status with a payload; the constructor takes a ParcelUtils and stores it
 * as the ResultPayload, so ParcelUtils must implement ResultPayload. f and getPayload return the
 * stored values.
 */
package app.wearable;

import app.wearableapi.PayloadResult;
import app.wearableapi.ResultPayload;

import com.google.android.gms.common.api.Status;

public final class NodeResult implements PayloadResult {
    public final Status status;
    public final ResultPayload holder;

    public NodeResult(Status status, ParcelUtils parcelUtils) {
        this.status = status;
        this.holder = parcelUtils;
    }

    @Override
    public final Status f() {
        return status;
    }

    @Override
    public final ResultPayload getPayload() {
        return holder;
    }
}
