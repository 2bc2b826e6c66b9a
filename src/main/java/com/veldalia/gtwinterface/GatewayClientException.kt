/*
 * Carries a GatewayClientExceptionError kind so callers can branch on the error rather than on the
 * text.
 */
package com.veldalia.gtwinterface

class GatewayClientException : Exception {
    enum class GatewayClientExceptionError {
        UNDEFINED_ERROR,
        NOT_ENOUGH_DATA_IN_BUFFER,
        NOT_ENOUGH_DATA_IN_MESSAGE,
        DATA_FORMAT_ERROR
    }

    /**
     * Public to read, but set only by the constructors.
     */
    var error = GatewayClientExceptionError.UNDEFINED_ERROR
        private set
    constructor(err : GatewayClientExceptionError) : super() {
        error = err
    }
    constructor(err : GatewayClientExceptionError, message : String?) : super(message){
        error = err
    }
}
