/*
 * Signals that a request could not be sent; RxGateway emits it.
 */
package com.veldalia.gtwinterface

class NotConnectedException : Exception()
