/*
 * Decodes the server's reply to the login-flow request from a ByteBuffer. The constructor sets the
 * header ids and the defaults BAD_REQUEST, FlowType.UNKNOWN and a new AttrPasswordCode. readBuffer
 * then reads result, redirect URL, port, flow type and code in that order, and length() sums the
 * same fields. The redirect URL lives in a string attribute exposed as a property, while the code
 * attribute is public and dumps itself.
 */
package com.veldalia.gtwinterface.messages.connection

import valuedump.DumpValueFormatter
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrPasswordCode
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.enums.FlowType
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer


class MsgLoginFlowResp : AbsMsgResp()
{
    //--- #region == INNER ====================================================

    enum class Result(val value: Byte)
    {
        /**
         * These byte values differ from MsgDeviceCodeResp.Result (REDIRECT is 0x05 here but 0x04
         * there), so the two enums are not interchangeable.
         */
        SUCCESS(0x00),
        BAD_REQUEST(0x01), // Cases when CLIENT SENDS WRONG
        UNKNOWN_LOGIN(0x02), // <- Unknown login
        UNSUPPORTED_VERSION(0x03),
        INCOMPATIBLE_APP(0x04), // <- Incompatible (partner) application
        REDIRECT(0x05), // <- Redirect
        INTERNAL_ERROR(0x06); // <- Unknown Error

        companion object
        {
            @JvmStatic
            fun fromValue(value: Byte): Result
            {
                // Any byte outside 0x00 to 0x06 falls back to BAD_REQUEST. For example, 0x07 gives
                // BAD_REQUEST and 0x05 gives REDIRECT.
                var iRet = Result.BAD_REQUEST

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
    var redirectPort: Int = 0
        set(aParamRedirectPort) { field = aParamRedirectPort }

    private var redirectUrlAttrString = AttrString()
    /**
     * Replaced on each readBuffer by FlowType.fromValue of the byte that follows the port.
     */
    var flowType: FlowType
    /**
     * Public, so callers reach the password code directly; readBuffer reads into this same
     * instance rather than replacing it.
     */
    var code: AttrPasswordCode

    //--- #endregion
    //-----------------------------------------------------------------------------




    //--- #region == GETTER / SETTER ==========================================

    override fun length(): Int
    {
        var iRet = 0
        iRet += 1
        iRet += 4
        iRet += redirectUrlAttrString.length()
        // Worked total: result 1 + port 4 + flow type 1 = 6 fixed bytes, plus the URL and code
        // attribute sizes. The sum does not depend on field order, which is set by readBuffer
        // alone.
        iRet += 1

        iRet += code.length()

        return iRet
    }


    //-----------------------------------------------------------------------------


    var redirectUrl: String
        get()
        {
            return redirectUrlAttrString.string()
        }
        set(aParamRedirectUrl)
        {
            redirectUrlAttrString.string(aParamRedirectUrl)
        }


    //-----------------------------------------------------------------------------
    //--- #region == INIT =====================================================

    init
    {
        //-- HEADER --

        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_LOGIN_FLOW_RESP

        //-- DATA --

        result = Result.BAD_REQUEST
        flowType = FlowType.UNKNOWN
        code = AttrPasswordCode()
    }
    //--- #endregion




    //-----------------------------------------------------------------------------

    //--- #region == API ======================================================

    override fun readBuffer(bufferToRead: ByteBuffer)
    {
        // Order matters here. The URL attribute's read moves the position, so the port comes from
        // the 4 bytes right after it, followed by one flow-type byte and then the code.
        result = Result.fromValue(bufferToRead.get())
        redirectUrlAttrString.readBuffer(bufferToRead)
        redirectPort = bufferToRead.int
        flowType = FlowType.fromValue(bufferToRead.get())

        code.readBuffer(bufferToRead)
    }


    //-----------------------------------------------------------------------------

    override fun dump()
    {
        VeldaLiaLog.v("Message MSG_LOGIN_FLOW_RESP")
        VeldaLiaLog.v("- Result        : $result")
        StringDumper.dump("- Redirect Url  : ", redirectUrl)
        DumpValueFormatter.dumpValue("- Redirect Port : ", redirectPort)
        VeldaLiaLog.v("- Flow Type     : $flowType")
        // The code attribute prints its own contents through msgDump.
        this.code.msgDump()
    }


    //-----------------------------------------------------------------------------

}
