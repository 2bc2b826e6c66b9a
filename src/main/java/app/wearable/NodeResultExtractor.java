/*
 * Converter that returns the payload of a PayloadResult, such as a NodeResult; a result of any
 * other type throws ClassCastException.
 */
package app.wearable;

import app.pending.PendingResults;
import app.results.ApiResult;
import app.wearableapi.PayloadResult;

public final class NodeResultExtractor implements PendingResults.Converter {
    public static final NodeResultExtractor INSTANCE = new NodeResultExtractor();

    @Override
    public final Object convert(ApiResult result) {
        return ((PayloadResult) result).getPayload();
    }
}
