/*
 * Casts a finished ApiResult to HolderResult and returns it unchanged; a result of any other type
 * throws ClassCastException.
 */
package app.wearable;

import app.pending.PendingResults;
import app.results.ApiResult;
import app.wearableapi.HolderResult;

public final class HolderExtractor implements PendingResults.Converter {
    public static final HolderExtractor INSTANCE = new HolderExtractor();

    @Override
    public final Object convert(ApiResult result) {
        return (HolderResult) result;
    }
}
