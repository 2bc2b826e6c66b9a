/*
 * Defines the integer codes for event kinds and turns a code into a readable label for logging.
 * Codes are spaced in steps of five or ten, and a revised kind takes the next integer after the
 * one it replaces, such as 20 then 21 and 22, or 160 then 161. The replaced codes are private, so
 * other classes can't name them. getLabelForEventType still labels them, with a DEPRECATED suffix,
 * so an old code passed in as a plain int still gets a readable name.
 */
package com.veldalia.localeventmgr;

public class EventType {
    /**
     * Zero has its own label, so it is reported as undefined rather than unknown.
     */
    public static final int EVENT_TYPE_UNDEFINED = 0;

    public static final int EVENT_TYPE_EVENT_FOLLOWUP = 5;

    public static final int EVENT_TYPE_SOS_REQUESTED = 8;
    public static final int EVENT_TYPE_SOS_ONGOING = 10;
    public static final int EVENT_TYPE_SOS_INVITE = 15;
    /** @deprecated use EVENT_TYPE_SOS_TERMINATED_2 instead */
    @Deprecated
    private static final int EVENT_TYPE_SOS_TERMINATED = 20;
    /**
     * Replaces the private code 20, which still gets a DEPRECATED label.
     */
    public static final int EVENT_TYPE_SOS_TERMINATED_2 = 21;
    /**
     * Reserved next to 21; the label marks it as not implemented.
     */
    public static final int EVENT_TYPE_SOS_TERMINATED_3 = 22; // not implemented
    public static final int EVENT_TYPE_SOS_STOPPED = 25;
    public static final int EVENT_TYPE_SOS_ANGEL_INVITATION = 30;
    public static final int EVENT_TYPE_COMCOMP_STATUS_CHANGED = 40;
    public static final int EVENT_TYPE_COMCOMP_GUEST_STATUS_CHANGED = 50;
    public static final int EVENT_TYPE_REGKEY_RENEWAL_REQ = 60;
    public static final int EVENT_TYPE_LOG_COLLECTION = 65;
    public static final int EVENT_TYPE_SDS = 70;

    /** @deprecated use EVENT_TYPE_CRISIS_ONGOING_2 instead */
    @Deprecated
    private static final int EVENT_TYPE_CRISIS_ONGOING = 80;
    /**
     * Replaces the private code 80.
     */
    public static final int EVENT_TYPE_CRISIS_ONGOING_2 = 81;
    /** @deprecated use EVENT_TYPE_CRISIS_TERMINATED_3 instead */
    @Deprecated
    private static final int EVENT_TYPE_CRISIS_TERMINATED = 90;
    /** @deprecated use EVENT_TYPE_CRISIS_TERMINATED_3 instead */
    @Deprecated
    private static final int EVENT_TYPE_CRISIS_TERMINATED_2 = 91;
    /**
     * Replaces both private codes 90 and 91.
     */
    public static final int EVENT_TYPE_CRISIS_TERMINATED_3 = 92;
    public static final int EVENT_TYPE_CRISIS_ACTION = 100;

    public static final int EVENT_TYPE_USER_CONFIG_CHANGED = 110;

    public static final int EVENT_TYPE_SURVEY_ONGOING = 120;
    public static final int EVENT_TYPE_SURVEY_TERMINATED = 130;
    public static final int EVENT_TYPE_SURVEY_ANSWER = 140;

    /** @deprecated use EVENT_TYPE_CRISIS_INVITE_2 instead */
    @Deprecated
    private static final int EVENT_TYPE_CRISIS_INVITE = 160;

    /**
     * Replaces the private code 160.
     */
    public static final int EVENT_TYPE_CRISIS_INVITE_2 = 161;

    public static final int EVENT_TYPE_PLAN_BEGIN = 170;
    public static final int EVENT_TYPE_INCIDENT_CREATED = 180;
    public static final int EVENT_TYPE_GUESTS_INVITED = 190;
    public static final int EVENT_TYPE_PTT = 200;
    public static final int EVENT_TYPE_VOICE_MEMO = 210;


    /**
     * Every constant must appear as a case here, or it falls to "unknown type". Case labels must
     * be distinct constants, so giving a new code a value already in use stops compilation.
     */
    public static String getLabelForEventType(int eventType)
    {
        switch(eventType)
        {
            case EVENT_TYPE_UNDEFINED :
                return "EVENT_TYPE_UNDEFINED";

            case EVENT_TYPE_EVENT_FOLLOWUP :
                return "EVENT_TYPE_EVENT_FOLLOWUP";

            case EVENT_TYPE_SOS_REQUESTED :
                return "EVENT_TYPE_SOS_REQUESTED";
            case EVENT_TYPE_SOS_ONGOING :
                return "EVENT_TYPE_SOS_ONGOING";
            case EVENT_TYPE_SOS_INVITE :
                return "EVENT_TYPE_SOS_INVITE";
            // The private deprecated constants are still matched, so their labels carry the suffix
            // instead of falling to the default.
            case EVENT_TYPE_SOS_TERMINATED :
                return "EVENT_TYPE_SOS_TERMINATED : DEPRECATED";
            case EVENT_TYPE_SOS_TERMINATED_2 :
                return "EVENT_TYPE_SOS_TERMINATED_2";
            case EVENT_TYPE_SOS_TERMINATED_3 :
                return "EVENT_TYPE_SOS_TERMINATED_3 : NOT IMPLEMENTED";
            case EVENT_TYPE_SOS_STOPPED :
                return "EVENT_TYPE_SOS_STOPPED";
            case EVENT_TYPE_SOS_ANGEL_INVITATION :
                return "EVENT_TYPE_SOS_ANGEL_INVITATION";

            case EVENT_TYPE_COMCOMP_STATUS_CHANGED :
                return "EVENT_TYPE_COMCOMP_STATUS_CHANGED";
            case EVENT_TYPE_COMCOMP_GUEST_STATUS_CHANGED :
                return "EVENT_TYPE_COMCOMP_GUEST_STATUS_CHANGED";
            case EVENT_TYPE_REGKEY_RENEWAL_REQ :
                return "EVENT_TYPE_REGKEY_RENEWAL_REQ";
            case EVENT_TYPE_LOG_COLLECTION :
                return "EVENT_TYPE_LOG_COLLECTION";
            case EVENT_TYPE_SDS :
                return "EVENT_TYPE_SDS";
            case EVENT_TYPE_CRISIS_ONGOING :
                return "EVENT_TYPE_CRISIS_ONGOING : DEPRECATED";
            case EVENT_TYPE_CRISIS_ONGOING_2 :
                return "EVENT_TYPE_CRISIS_ONGOING_2";
            case EVENT_TYPE_CRISIS_TERMINATED :
                return "EVENT_TYPE_CRISIS_TERMINATED : DEPRECATED";
            case EVENT_TYPE_CRISIS_TERMINATED_2 :
                return "EVENT_TYPE_CRISIS_TERMINATED_2 : DEPRECATED";
            case EVENT_TYPE_CRISIS_TERMINATED_3 :
                return "EVENT_TYPE_CRISIS_TERMINATED_3";
            case EVENT_TYPE_CRISIS_ACTION :
                return "EVENT_TYPE_CRISIS_ACTION";

            case EVENT_TYPE_USER_CONFIG_CHANGED :
                return "EVENT_TYPE_USER_CONFIG_CHANGED";

            case EVENT_TYPE_SURVEY_ONGOING :
                return "EVENT_TYPE_SURVEY_ONGOING";
            case EVENT_TYPE_SURVEY_TERMINATED :
                return "EVENT_TYPE_SURVEY_TERMINATED";
            case EVENT_TYPE_SURVEY_ANSWER :
                return "EVENT_TYPE_SURVEY_ANSWER";
            case EVENT_TYPE_CRISIS_INVITE :
                return "EVENT_TYPE_CRISIS_INVITE : DEPRECATED";
            case EVENT_TYPE_CRISIS_INVITE_2 :
                return "EVENT_TYPE_CRISIS_INVITE_2";

            case EVENT_TYPE_PLAN_BEGIN :
                return "EVENT_TYPE_PLAN_BEGIN";
            case EVENT_TYPE_INCIDENT_CREATED :
                return "EVENT_TYPE_INCIDENT_CREATED";
            case EVENT_TYPE_GUESTS_INVITED :
                return "EVENT_TYPE_GUESTS_INVITED";

            case EVENT_TYPE_PTT :
                return "EVENT_TYPE_PTT";

            case EVENT_TYPE_VOICE_MEMO :
                return "EVENT_TYPE_VOICE_MEMO";
            // Any value without a constant, for example 23, 75 or a negative number, ends here.
            default :
                return "unknown type";
        }
    }
}
