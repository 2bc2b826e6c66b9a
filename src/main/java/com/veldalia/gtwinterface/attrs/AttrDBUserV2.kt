/*
 * Holds one user record made of six string attributes and moves it to and from a ByteBuffer.
 * readBuffer and writeBuffer process the strings in the same fixed order, and length() adds up
 * their sizes so the buffer can be sized before writing. Each accessor unwraps its attribute to a
 * String on every call, so it reflects the latest readBuffer.
 */
package com.veldalia.gtwinterface.attrs

import stringdump.StringDumper
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrDBUserV2 : AttrDB() {
  private val mLogin: AttrWString = AttrWString()
  private val mMailAddr: AttrWString = AttrWString()
  private val mPhoneNumber: AttrWString = AttrWString()
  private val mDisplayName: AttrWString = AttrWString()
  private val mCustomerId: AttrWString = AttrWString()
  private val mCustomerData: AttrWString = AttrWString()

  fun customerData(): String {
    return mCustomerData.string()
  }

  fun customerId(): String {
    return mCustomerId.string()
  }

  fun displayName(): String {
    return mDisplayName.string()
  }

  /**
   * The record has no fixed-size fields, so its length is just the sum of the six string
   * attributes.
   */
  override fun length(): Int {
    return (mLogin.length()
      + mMailAddr.length()
      + mPhoneNumber.length()
      + mDisplayName.length()
      + mCustomerId.length()
      + mCustomerData.length())
  }

  fun login(): String {
    return mLogin.string()
  }

  fun mailAddr(): String {
    return mMailAddr.string()
  }

  override fun msgDump() {
    VeldaLiaLog.v("      - DB User Data V2 : ")
    StringDumper.dump("        - Login       : ", mLogin.string())
    StringDumper.dump("        - MailAddr    : ", mMailAddr.string())
    StringDumper.dump("        - PhoneNumber : ", mPhoneNumber.string())
    StringDumper.dump("        - DisplayName : ", mDisplayName.string())
    StringDumper.dump("        - CustomerId : ", mCustomerId.string())
    StringDumper.dump("        - CustomerData : ", mCustomerData.string())
  }

  fun phoneNumber(): String {
    return mPhoneNumber.string()
  }

  /**
   * The order must match writeBuffer. Each read moves the buffer position past that string, so one
   * shifted step misreads every later field.
   */
  override fun readBuffer(bufferToRead: ByteBuffer) {
    mLogin.readBuffer(bufferToRead)
    mMailAddr.readBuffer(bufferToRead)
    mPhoneNumber.readBuffer(bufferToRead)
    mDisplayName.readBuffer(bufferToRead)
    mCustomerId.readBuffer(bufferToRead)
    mCustomerData.readBuffer(bufferToRead)
  }

  /**
   * Mirrors readBuffer step for step. The buffer needs at least length() bytes free.
   */
  override fun writeBuffer(bufferToWrite: ByteBuffer) {
    mLogin.writeBuffer(bufferToWrite)
    mMailAddr.writeBuffer(bufferToWrite)
    mPhoneNumber.writeBuffer(bufferToWrite)
    mDisplayName.writeBuffer(bufferToWrite)
    mCustomerId.writeBuffer(bufferToWrite)
    mCustomerData.writeBuffer(bufferToWrite)
  }
}
