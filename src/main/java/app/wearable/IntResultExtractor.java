/*
 * Converter that unwraps an IntValueResult into a boxed Integer of its value; a result of any
 * other type throws ClassCastException.
 */
package app.wearable;

import app.pending.PendingResults;
import app.results.ApiResult;
import app.wearableapi.IntValueResult;

public final class IntResultExtractor implements PendingResults.Converter {
    public static final IntResultExtractor INSTANCE = new IntResultExtractor();

    @Override
    public final Object convert(ApiResult result) {
        return Integer.valueOf(((IntValueResult) result).getValue());
    }
}
