/*
 * Builds the login-flow request on the connection service. It carries the client type and platform
 * from AppConfiguration, the caller's client version and partner id, and then the login string.
 * length() counts 10 fixed bytes plus the login attribute's size, matching what writeBuffer puts.
 * dump() logs the same fields for tracing.
 */
package com.veldalia.gtwinterface.messages.connection

import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.settings.AppConfiguration
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer


class MsgLoginFlowReq : AbsMsgReq()
{
    //--- #region == Variables ================================================

    private var loginAttrWString = AttrWString()
    var clientVersion: Int = 0
        set(value) { field = value }// <- Client Version of application (clientType, platform, ...)
    /**
     * The default of 1 is overwritten in init with AppConfiguration.getClientType(), since the
     * init block runs after these initializers.
     */
    private var clientType: Byte = 1
    private var clientPlatform: Byte = 0
    var partnerId: Int = 0
        set(value) { field = value }


    var login: String
        get()
        {
            return loginAttrWString.string()
        }
        set(aParamLogin)
        {
            loginAttrWString.string(aParamLogin)
        }


    //--- #endregion
    //-----------------------------------------------------------------------------




    //--- #region == GETTER / SETTER ==========================================

    override fun length(): Int
    {
        // client type, client platform, client version and partner id
        var iRet = 10

        // Worked total: type 1 + platform 1 + version 4 + partner 4 = 10, and the login attribute
        // then adds its own reported size.
        iRet += loginAttrWString.length()

        return iRet
    }


    //-----------------------------------------------------------------------------
    //--- #region == INIT =====================================================

    init
    {
        //-- HEADER --

        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_LOGIN_FLOW_REQ

        //-- DATA --

        clientType = AppConfiguration.getClientType()
        // Read once at construction, so a later change in AppConfiguration does not reach an
        // existing instance.
        clientPlatform = AppConfiguration.getClientPlatform()
    }
    //--- #endregion




    //-----------------------------------------------------------------------------

    //--- #region == API ======================================================

    override fun writeBuffer(bufferToWrite: ByteBuffer)
    {
        // The four fixed fields go first and the login goes last, matching the fields length()
        // counts; the order of these puts is the byte layout of the message.
        bufferToWrite.put(clientType)
        bufferToWrite.put(clientPlatform)
        bufferToWrite.putInt(clientVersion)
        bufferToWrite.putInt(partnerId)

        loginAttrWString.writeBuffer(bufferToWrite)
    }


    //-----------------------------------------------------------------------------

    override fun dump()
    {
        VeldaLiaLog.v("Message MSG_LOGIN_FLOW_REQ")
        DumpValueFormatter.dumpValue("- Client Type : ", clientType.toInt())
        DumpValueFormatter.dumpValue("- Client Platform : ", clientPlatform.toInt())
        DumpValueFormatter.dumpValue("- Client Version : ", clientVersion)
        VeldaLiaLog.v("- Partner Id : $partnerId")
        VeldaLiaLog.v("- Login : $login")
        VeldaLiaLog.v("- Pwd : " + "XXX")
    }


    //-----------------------------------------------------------------------------

}
