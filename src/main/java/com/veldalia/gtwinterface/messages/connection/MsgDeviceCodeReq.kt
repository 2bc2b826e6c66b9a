/*
 * Builds the device-code authentication request on the connection service and writes it into a
 * ByteBuffer. The constructor sets the header ids, reads the client type and platform from
 * AppConfiguration and fills in the app instance id. Callers then set the public fields before
 * writeBuffer runs. length() and writeBuffer() cover the same fields, so adding or removing a
 * field means changing both. dump() logs each field but prints a fixed placeholder instead of the
 * device code.
 */
package com.veldalia.gtwinterface.messages.connection

import longdump.LongDumper
import valuedump.DumpValueFormatter
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer


class MsgDeviceCodeReq : AbsMsgReq()
{
    //--- #region == Variables ================================================

    private var deviceCodeAttrString = AttrString()
    /**
     * Filled in init from VeldaLiaSettingsProxy.uniqueId(). Setting appInstanceId afterwards
     * replaces that value.
     */
    private var appInstanceIdAttrWString = AttrWString()
    var clientVersion = 0
        set(aParamClientVersion) { field = aParamClientVersion }
    var partnerId = 0
        set(aParamPartnerId) { field = aParamPartnerId }
    /**
     * The default of 1 is replaced in init by AppConfiguration.getClientType(), because the init
     * block runs after these property initializers.
     */
    private var clientType: Byte = 1
    private var clientPlatform: Byte = 0
    /**
     * Written as one raw byte; the setter stores any byte value without limiting it to 0 or 1.
     */
    var useCurrentAppInstance: Byte = 0
        set(aParamUseCurrentAppId) { field = aParamUseCurrentAppId }
    /**
     * Kept as the caller sets it; writeBuffer passes it through convertTimeFromLinuxToWindows, so
     * the bytes sent are the converted value, not this field as stored.
     */
    var authenticationDateTime = 0L

    var deviceCode: String
        get()
        {
            return deviceCodeAttrString.string()
        }
        set(aParamDeviceCode)
        {
            deviceCodeAttrString.string(aParamDeviceCode)
        }

    var appInstanceId: String
        get()
        {
            return appInstanceIdAttrWString.string()
        }
        set(aParamAppInstanceId)
        {
            this.appInstanceIdAttrWString.string(aParamAppInstanceId)
        }


    //--- #endregion
    //-----------------------------------------------------------------------------




    //--- #region == GETTER / SETTER ==========================================

    override fun length(): Int
    {
        // client type, client platform, client version and partner id
        var serviceHeaderSize = 10
        // Fixed header worked out: type 1 + platform 1 + version 4 + partner 4 = 10 bytes; each
        // string attribute then adds the size it reports for its current text.
        serviceHeaderSize += deviceCodeAttrString.length()
        serviceHeaderSize += appInstanceIdAttrWString.length()
        // use current app instance flag and authentication date time
        serviceHeaderSize += 9

        // The total is 19 fixed bytes (10 + 9) plus the two attribute sizes, and it must equal
        // what writeBuffer puts, field for field.
        return serviceHeaderSize
    }


    //-----------------------------------------------------------------------------
    //--- #region == INIT =====================================================

    /**
     * Constructor
     */
    init
    {
        //-- HEADER --

        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_DEVICE_CODE_AUTHENT_REQ

        //-- DATA --

        this.appInstanceIdAttrWString.string(VeldaLiaSettingsProxy.uniqueId())
        // Client type and platform are read once, at construction, so a later change in
        // AppConfiguration does not reach an existing instance.
        clientType = AppConfiguration.getClientType()
        clientPlatform = AppConfiguration.getClientPlatform()
    }
    //--- #endregion




    //-----------------------------------------------------------------------------

    //--- #region == API ======================================================

    override fun writeBuffer(bufferToWrite: ByteBuffer)
    {
        // Write order is type, platform, version, partner, device code, app instance id, flag,
        // then date time. length() counts these same fields, so both must change together.
        bufferToWrite.put(clientType)
        bufferToWrite.put(clientPlatform)
        bufferToWrite.putInt(clientVersion)
        bufferToWrite.putInt(partnerId)
        this.deviceCodeAttrString.writeBuffer(bufferToWrite)
        this.appInstanceIdAttrWString.writeBuffer(bufferToWrite)
        bufferToWrite.put(useCurrentAppInstance)
        // The conversion happens at write time, so authenticationDateTime can be set at any point
        // before this call.
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(this.authenticationDateTime))
    }


    //-----------------------------------------------------------------------------

    override fun dump()
    {
        VeldaLiaLog.v("MsgDeviceCodeReq")
        DumpValueFormatter.dumpValue("- Client Type : ", clientType.toInt())
        DumpValueFormatter.dumpValue("- Client Platform : ", clientPlatform.toInt())
        DumpValueFormatter.dumpValue("- Client Version : ", clientVersion)
        VeldaLiaLog.v("- Partner Id : $partnerId")
        // The device code is never logged; a fixed placeholder stands in for it.
        VeldaLiaLog.v("- Device code : " + "XXX")
        StringDumper.dump("- App Instance Id : ", appInstanceId)
        DumpValueFormatter.dumpValue("- Use Current App Instance : ", useCurrentAppInstance.toInt())
        LongDumper.dump("- Authentication DateTime : ", authenticationDateTime.toLong())
    }


    //-----------------------------------------------------------------------------

}
