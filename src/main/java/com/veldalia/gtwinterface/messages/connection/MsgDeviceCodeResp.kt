/*
 * Decodes the server's reply to the device-code authentication request from a ByteBuffer. The
 * constructor sets the header ids and a BAD_REQUEST result, so an instance that was never read
 * reports failure. readBuffer fills result, login, access token, token validity time, redirect URL
 * and port in that fixed order. length() sums the same fields. Login, access token and redirect
 * URL live in string attributes exposed through plain properties, and dump() logs the fields while
 * hiding the token.
 */
package com.veldalia.gtwinterface.messages.connection

import valuedump.DumpValueFormatter
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer


class MsgDeviceCodeResp : AbsMsgResp()
{
    //--- #region == INNER ====================================================

    enum class Result(val value: Byte)
    {
        /**
         * Result codes as they arrive in the first byte of the reply; fromValue maps a byte back
         * to one of these entries.
         */
        SUCCESS(0x00),
        INVALID_DEVICE_CODE(0x01), // <- Invalid Device Code
        UNSUPPORTED_VERSION(0x02), // <- Unsupported version of client
        BAD_REQUEST(0x03), // <- Any other error cases
        REDIRECT(0x04), // <- Redirect is needed
        INTERNAL_ERROR(0x05), // <- Unknown Error
        INCOMPATIBLE_APP(0x06), // <- Incompatible (partner) application
        BAD_INSTANCE_APP(0x07); // <- Invalid Application Instance


        companion object
        {
            @JvmStatic
            fun fromValue(value: Byte): Result
            {
                // A byte with no matching entry falls back to BAD_REQUEST. For example, 0x09
                // yields BAD_REQUEST, while 0x04 yields REDIRECT.
                var iRet = Result.BAD_REQUEST

                // Linear scan over the eight entries. The values are distinct, so at most one
                // entry can match, and the loop stops at it.
                for (aResult in Result.values())
                {
                    if (aResult.value == value)
                    {
                        iRet = aResult

                        break
                    }
                }

                return iRet
            }
        }


    }


    //--- #endregion
    //-----------------------------------------------------------------------------




    //--- #region == Variables ================================================

    var result: Result
    /**
     * Set by readBuffer after convertTimeFromWindowsToLinux, so it holds the converted form of the
     * 8 bytes read, not the raw wire value.
     */
    var accessTokenValidityDateTime = 0L
        set(aParampAccessTokenValidityDateTime) { field = aParampAccessTokenValidityDateTime }
    /**
     * Read as a 4-byte int directly after the redirect URL attribute.
     */
    var redirectPort: Int = 0
        set(aParamRedirectPort) { field = aParamRedirectPort }
    private var loginAttrWString = AttrWString()
    private var accessTokenAttrString = AttrString()
    private var redirectUrlAttrString = AttrString()

    var login: String
        get()
        {
            return loginAttrWString.string()
        }
        set(aParamLogin)
        {
            loginAttrWString.string(aParamLogin)
        }

    var accessToken: String
        get()
        {
            return accessTokenAttrString.string()
        }
        set(aParamAccessToken)
        {
            accessTokenAttrString.string(aParamAccessToken)
        }

    var redirectUrl: String
        get()
        {
            return redirectUrlAttrString.string()
        }
        set(redirectUrl)
        {
            redirectUrlAttrString.string(redirectUrl)
        }

    //--- #endregion
    //-----------------------------------------------------------------------------




    //--- #region == GETTER / SETTER ==========================================

    override fun length(): Int
    {
        var iRet = 0

        // Worked total: result 1 + validity time 8 + port 4 = 13 fixed bytes, plus whatever sizes
        // the login, token and URL attributes report.
        iRet += 1

        iRet += loginAttrWString.length()
        iRet += accessTokenAttrString.length()
        iRet += 8
        iRet += redirectUrlAttrString.length()
        iRet += 4

        return iRet
    }


    //-----------------------------------------------------------------------------
    //--- #region == INIT =====================================================

    init
    {
        //-- HEADER --

        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_DEVICE_CODE_AUTHENT_RESP

        //-- DATA --

        result = Result.BAD_REQUEST
    }
    //--- #endregion




    //-----------------------------------------------------------------------------

    //--- #region == API ======================================================

    override fun readBuffer(bufferToRead: ByteBuffer)
    {
        // Fields are read strictly in wire order, and each attribute's readBuffer moves the buffer
        // position. Reordering these lines would misread every later field.
        this.result = Result.fromValue(bufferToRead.get())
        this.loginAttrWString.readBuffer(bufferToRead)
        this.accessTokenAttrString.readBuffer(bufferToRead)
        this.accessTokenValidityDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(bufferToRead.getLong())
        this.redirectUrlAttrString.readBuffer(bufferToRead)
        // If the buffer ends before the port, getInt throws BufferUnderflowException and the
        // remaining fields keep their earlier values.
        this.redirectPort = bufferToRead.getInt()
    }


    //-----------------------------------------------------------------------------

    override fun dump()
    {
        VeldaLiaLog.v("MsgDeviceCodeResp")
        VeldaLiaLog.v("- Result : " + this.result)
        VeldaLiaLog.v("- Login : " + this.login)
        // The access token is never printed; the login, validity time and redirect data are.
        VeldaLiaLog.v("- Access Token : " + "XXX")
        VeldaLiaLog.v("- Access Token Validity DateTime : " + this.accessTokenValidityDateTime)
        StringDumper.dump("- Redirect Url : ", this.redirectUrl)
        DumpValueFormatter.dumpValue("- Redirect Port : ", this.redirectPort)
    }


    //-----------------------------------------------------------------------------

}
