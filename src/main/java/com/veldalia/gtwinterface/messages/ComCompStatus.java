/*
 * Defines the byte codes for a status value and static helpers that classify a code: a log label,
 * two category tests, two visibility tests and an active test. Each helper is a plain switch on
 * the byte. Any value outside 1 to 11, including 0, gets the default result: the error label or
 * false.
 */
package com.veldalia.gtwinterface.messages;

public class ComCompStatus {

    /**
     * Zero has no case in any helper below, so it labels as unknown and tests false everywhere.
     */
    public final static byte COMCOMP_STATUS_UNDEFINED					= 0;
    /** invited */
    public final static byte COMCOMP_STATUS_INVITED						= 1;
    /** requesting */
    public final static byte COMCOMP_STATUS_REQUESTING					= 2;
    /** active */
    public final static byte COMCOMP_STATUS_ACTIVE						= 3;
    /** not active */
    public final static byte COMCOMP_STATUS_SUSPENDED					= 4;
    /** deleted */
    public final static byte COMCOMP_STATUS_DELETED						= 5;
    /** invitation rejected */
    public final static byte COMCOMP_STATUS_INVITATION_REJECTED			= 6;
    /** request rejected */
    public final static byte COMCOMP_STATUS_REQUEST_REJECTED			= 7;
    /** "invitation" cancelled */
    public final static byte COMCOMP_STATUS_INVITATION_CANCELLED		= 8;
    /** "request" cancelled */
    public final static byte COMCOMP_STATUS_REQUEST_CANCELLED			= 9;
    /** leaving */
    public final static byte COMCOMP_STATUS_LEAVING						= 10;
    /** revoked */
    public final static byte COMCOMP_STATUS_REVOKED						= 11;

    /**
     * Returns the constant's own name for codes 1 to 11. Any other byte, including UNDEFINED,
     * yields the fixed error label, so the result is always a non-null string fit for logs.
     */
    public static String getCOMCOMP_STATUSLabel(byte aValue) {
        switch(aValue) {
            case COMCOMP_STATUS_INVITED                  : return "COMCOMP_STATUS_INVITED";
            case COMCOMP_STATUS_REQUESTING             	 : return "COMCOMP_STATUS_REQUESTING";
            case COMCOMP_STATUS_ACTIVE                	 : return "COMCOMP_STATUS_ACTIVE";
            case COMCOMP_STATUS_SUSPENDED                : return "COMCOMP_STATUS_SUSPENDED";
            case COMCOMP_STATUS_DELETED                  : return "COMCOMP_STATUS_DELETED";
            case COMCOMP_STATUS_INVITATION_REJECTED      : return "COMCOMP_STATUS_INVITATION_REJECTED";
            case COMCOMP_STATUS_REQUEST_REJECTED         : return "COMCOMP_STATUS_REQUEST_REJECTED";
            case COMCOMP_STATUS_INVITATION_CANCELLED     : return "COMCOMP_STATUS_INVITATION_CANCELLED";
            case COMCOMP_STATUS_REQUEST_CANCELLED        : return "COMCOMP_STATUS_REQUEST_CANCELLED";
            case COMCOMP_STATUS_LEAVING                   : return "COMCOMP_STATUS_LEAVING";
            case COMCOMP_STATUS_REVOKED                  : return "COMCOMP_STATUS_REVOKED";
        }

        return "Unknown Status - ERROR";
    }

    /**
     * True only for INVITED and REQUESTING. This set and the one in isCOMCOMP_STATUSCategoryExclam
     * never overlap, and ACTIVE, SUSPENDED, DELETED and 0 belong to neither.
     */
    public static boolean isCOMCOMP_STATUSCategoryPlus(byte aValue) {
        switch(aValue) {
            case COMCOMP_STATUS_INVITED      :
            case COMCOMP_STATUS_REQUESTING   :
                return true;
        }
        return false;
    }

    /**
     * True for the six codes 6 to 11: the two rejected, the two cancelled, LEAVING and REVOKED.
     */
    public static boolean isCOMCOMP_STATUSCategoryExclam(byte aValue) {
        switch(aValue) {
            case COMCOMP_STATUS_INVITATION_REJECTED      :
            case COMCOMP_STATUS_REQUEST_REJECTED         :
            case COMCOMP_STATUS_INVITATION_CANCELLED     :
            case COMCOMP_STATUS_REQUEST_CANCELLED        :
            case COMCOMP_STATUS_LEAVING                 :
            case COMCOMP_STATUS_REVOKED                  :
                return true;
        }
        return false;
    }

    /**
     * True for codes 1 to 4 plus REQUEST_REJECTED, INVITATION_CANCELLED and REVOKED. Of the six
     * Exclam codes, this list holds exactly the three that the Angel variant leaves out. Neither
     * variant shows DELETED or 0.
     */
    public static boolean getCOMCOMP_SOSUsers_shown_forProtege(byte aValue) {
        switch(aValue) {
            case COMCOMP_STATUS_INVITED                  :
            case COMCOMP_STATUS_REQUESTING             	 :
            case COMCOMP_STATUS_ACTIVE                	 :
            case COMCOMP_STATUS_SUSPENDED                :
            case COMCOMP_STATUS_REQUEST_REJECTED		 :
            case COMCOMP_STATUS_INVITATION_CANCELLED     :
            case COMCOMP_STATUS_REVOKED                 :
                return true;
        }
        return false;
    }

    /**
     * True for codes 1 to 4 plus INVITATION_REJECTED, REQUEST_CANCELLED and LEAVING. For example,
     * REVOKED (11) is true for the Protege variant but false here.
     */
    public static boolean getCOMCOMP_SOSUsers_shown_forAngel(byte aValue) {
        switch(aValue) {
            case COMCOMP_STATUS_INVITED                  :
            case COMCOMP_STATUS_REQUESTING             	 :
            case COMCOMP_STATUS_ACTIVE                	 :
            case COMCOMP_STATUS_SUSPENDED                :
            case COMCOMP_STATUS_INVITATION_REJECTED      :
            case COMCOMP_STATUS_REQUEST_CANCELLED        :
            case COMCOMP_STATUS_LEAVING                 :
                return true;
        }
        return false;
    }

    /**
     * Only ACTIVE (3) counts; SUSPENDED, INVITED and REQUESTING all return false.
     */
    public static boolean isActive(byte aValue) {
        switch(aValue) {
            case COMCOMP_STATUS_ACTIVE                 :
                return true;
        }
        return false;
    }
}
