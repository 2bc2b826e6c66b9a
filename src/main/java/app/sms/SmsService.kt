package app.sms

/**
 * Sends a text message to a phone number.
 */
interface SmsService {
    fun send(number: String, text: String)
}
