/*
 * Holds the constants of a gateway wire protocol: byte widths, one-byte flags and type codes for
 * frames, transmissions, directions, clients, events and database objects. Services and messages
 * are enums. Each Message pairs a Service with a one-byte id, so a message is known only by the
 * (service, id) pair and never by its id alone. The companion lookups turn raw bytes back into
 * enum entries and return null on no match. getDBObjectTypeToString turns a database object type
 * byte into its constant name. Nothing here holds state, so no call order matters.
 */
package com.veldalia.gtwinterface

object MessageIds {
    /**
     * Byte widths of the primitive field types. They equal the JVM sizes of Int, Short, Byte,
     * Long, Float and Double: 4, 2, 1, 8, 4 and 8.
     */
    const val SIZEOF_DWORD = 4
    const val SIZEOF_WORD = 2
    const val SIZEOF_BYTE = 1
    const val SIZEOF_LONG = 8
    const val SIZEOF_FLOAT = 4
    const val SIZEOF_DOUBLE = 8

    /**
     * A boolean travels as a single byte, 0 for false and 1 for true. It is typed Byte so it
     * compares directly with a byte taken from a buffer.
     */
    const val FALSE: Byte = 0
    const val TRUE: Byte = 1

    /**
     * The version is a Byte constant, so it compares with a received byte without any conversion.
     */
    const val GTW_INT_CURRENT_VERSION: Byte = 0x03

    /**
     * Frame type codes are listed out of numeric order: ENDFRAME 0x1E is declared after BEGIN
     * 0x28. The 0X prefix is the same as 0x in Kotlin. Every code here lies in 0..0x7F, so each
     * fits a signed Byte as written. The frame codes further down are above 0x7F and need
     * toByte(), which wraps them: 0x8C, which is 140, becomes 140 - 256 = -116.
     */
    const val SOS_FRAME_UNDEF: Byte = 0x00
    const val SOS_FRAME_NOFRAME: Byte = 0x01
    const val SOS_FRAME_LOCATION: Byte = 0x0A
    const val SOS_FRAME_AUDIOFRAME: Byte = 0x14
    const val SOS_FRAME_MUXED_AUDIOFRAME: Byte = 0x19
    const val SOS_FRAME_BEGIN: Byte = 0x28
    const val SOS_FRAME_ENDFRAME: Byte = 0x1E
    const val SOS_FRAME_INTERRUPT: Byte = 0x32
    const val SOS_FRAME_QUALIFY: Byte = 0x3C
    const val SOS_FRAME_PRESENCE: Byte = 0x46
    const val SOS_FRAME_RECEIVER_PLAYER_EVENT: Byte = 0x48
    const val SOS_FRAME_REPORT: Byte = 0x50
    const val SOS_FRAME_STOP: Byte = 0X5A
    const val SOS_FRAME_IMAGEFRAME: Byte = 0x64
    const val SOS_FRAME_MARKERFRAME:Byte = 0X6F
    const val SOS_FRAME_UNKNWONFRAME:Byte = 0X78
    const val SOS_FRAME_ERROR: Byte = 0x79

    /**
     * These are inferred as Int, not Byte, because they have no type annotation. They run 1 to 7
     * without gaps. Comparing one with a Byte field needs an explicit conversion on one side.
     */
    const val TX_TYPE_NORMAL_TX = 1
    const val TX_TYPE_CRISIS_BROADCAST_TX = 2
    const val TX_TYPE_CRISIS_BOTTOMUP_TX = 3
    const val TX_TYPE_CRISIS_BOTTOMUP_ANSWER_TX = 4
    const val TX_TYPE_SOS_RESPONDERS_TX = 5
    const val TX_TYPE_SOS_TOORIGINATOR_TX = 6
    const val TX_TYPE_SOS_FROMORIGINATOR_TX = 7

    /**
     * Cause byte values 0x01 and 0x02. No constant is declared for 0.
     */
    const val TX_OFF_CAUSE_TERMINATED: Byte = 0x01
    const val TX_OFF_CAUSE_USERLOST: Byte = 0x02

    /**
     * Direction codes; 0 is the unknown value and 1 and 2 are the two set directions.
     */
    const val GTW_MESSAGE_DIRECTION_UNKNOWN: Byte = 0
    const val GTW_MESSAGE_DIRECTION_UPWARD: Byte = 1
    const val GTW_MESSAGE_DIRECTION_DOWNWARD: Byte = 2

    /**
     * Platform codes are not contiguous (0, 3, 5), so a range check such as 0..5 would also accept
     * bytes that have no constant here.
     */
    const val GTW_CLIENT_PLATFORM_ANDROID: Byte = 0
    const val GTW_CLIENT_PLATFORM_SDKANDROID: Byte = 3
    const val GTW_CLIENT_PLATFORM_WEAROS: Byte = 5

    /**
     * Client type codes 1 to 3. No constant is declared for 0.
     */
    const val GTW_CLIENT_TYPE_MOBILE: Byte = 1
    const val GTW_CLIENT_TYPE_SUPERVISION: Byte = 2
    const val GTW_CLIENT_TYPE_WATCH: Byte = 3

    /**
     * Each entry carries the byte that identifies its service on the wire. The ids are distinct,
     * and 0x02 and 0x03 belong to no entry.
     */
    enum class Service(val serviceId: Byte) {
        SVC_CONNECTION(0x01),
        SVC_TEAM_MNGT(0X04),
        SVC_MISCELLANEOUS(0X05),
        SVC_CALL_MNGT(0x06),
        SVC_EVENT_MNGT(0x07),
        SVC_SOS_MNGT(0X08),
        SVC_CRISIS_MNGT(0X09),
        SVC_SURVEY_MNGT(0X0A),
        SVC_INCIDENT_MNGT(0X0B),
        SVC_TRACKING(0X0C);

        companion object {
            /**
             * JvmStatic lets Java code call Service.getFromServiceId directly, without going
             * through Companion.
             */
            @JvmStatic
            fun getFromServiceId(id: Byte): Service? {
                // Scans the entries linearly in declaration order. values() builds a fresh array
                // on each call. Because the ids are distinct, at most one entry matches. An
                // unknown byte, such as 0x02, gives null.
                return values().firstOrNull { it.serviceId == id }
            }
        }
    }

    /**
     * A messageId repeats across services. 0x02 is MSG_KEEP_ALIVE_IND under connection, and also
     * MSG_CRISIS_START_RESP, MSG_SURVEY_START_RESP, MSG_INCIDENT_CREATE_RESP and MSG_TRACKING_RESP
     * under their own services. Decoding therefore needs both bytes. In most sections a _RESP id
     * is its _REQ id plus one, but not in every case.
     */
    enum class Message(val service: Service, val messageId: Byte) {
        /** Connection services **/
        MSG_KEEP_ALIVE_CONF(Service.SVC_CONNECTION, 0x01),
        /**
         * Connection ids are not contiguous: 0x03, 0x04, 0x09 to 0x0C, 0x0F and 0x10 have no
         * entry, so those bytes under SVC_CONNECTION resolve to null.
         */
        MSG_KEEP_ALIVE_IND(Service.SVC_CONNECTION, 0x02),
        MSG_LOGOUT_REQ(Service.SVC_CONNECTION, 0x05),
        MSG_LOGOUT_RESP(Service.SVC_CONNECTION, 0x06),
        MSG_LOGIN_REQ_2(Service.SVC_CONNECTION, 0x07),
        MSG_LOGIN_RESP_2(Service.SVC_CONNECTION, 0x08),
        MSG_UPDATE_USER_PROPERTY_REQ(Service.SVC_CONNECTION, 0x0D),
        MSG_UPDATE_USER_PROPERTY_RESP(Service.SVC_CONNECTION, 0x0E),
        MSG_UPDATE_USER_REQ(Service.SVC_CONNECTION, 0x11),
        MSG_UPDATE_USER_RESP(Service.SVC_CONNECTION, 0x12),
        MSG_DELETE_USER_REQ(Service.SVC_CONNECTION, 0x13),
        MSG_DELETE_USER_RESP(Service.SVC_CONNECTION, 0x14),
        MSG_AUTHENTICATION_REQ(Service.SVC_CONNECTION, 0x15),
        MSG_AUTHENTICATION_RESP(Service.SVC_CONNECTION, 0x16),
        MSG_CHANGE_PASSWORD_REQ2(Service.SVC_CONNECTION, 0x17),
        MSG_CHANGE_PASSWORD_RESP2(Service.SVC_CONNECTION, 0x18),
        MSG_CREATE_USER_REQ2(Service.SVC_CONNECTION, 0x19),
        MSG_CREATE_USER_RESP2(Service.SVC_CONNECTION, 0x1A),
        MSG_LOGIN_FLOW_REQ(Service.SVC_CONNECTION, 0x1B),
        MSG_LOGIN_FLOW_RESP(Service.SVC_CONNECTION, 0x1C),
        MSG_PASSWORD_CODE_REQ(Service.SVC_CONNECTION, 0x1D),
        MSG_PASSWORD_CODE_RESP(Service.SVC_CONNECTION, 0x1E),
        MSG_CHECK_INVITATION_CODE_REQ(Service.SVC_CONNECTION, 0x1F),
        MSG_CHECK_INVITATION_CODE_RESP(Service.SVC_CONNECTION, 0x20),
        MSG_SIGN_UP_REQ(Service.SVC_CONNECTION, 0x21),
        MSG_SIGN_UP_RESP(Service.SVC_CONNECTION, 0x22),
        MSG_COMMUNITY_INVITATION_REQ(Service.SVC_CONNECTION, 0x23),
        MSG_COMMUNITY_INVITATION_RESP(Service.SVC_CONNECTION, 0x24),
        MSG_DEVICE_CODE_AUTHENT_REQ(Service.SVC_CONNECTION, 0x25),
        MSG_DEVICE_CODE_AUTHENT_RESP(Service.SVC_CONNECTION, 0x26),

        /** Team management services **/
        MSG_GET_COMMLIST_REQ(Service.SVC_TEAM_MNGT, 0x05),
        /**
         * Team ids come in REQ/RESP pairs with gaps between the groups: 0x05–0x06, 0x0F–0x10,
         * 0x1B–0x1C, 0x25–0x26, then 0x29 to 0x36 without gaps.
         */
        MSG_GET_COMMLIST_RESP(Service.SVC_TEAM_MNGT, 0x06),
        MSG_GET_DBOBJECT_REQ(Service.SVC_TEAM_MNGT, 0x0F),
        MSG_GET_DBOBJECT_RESP(Service.SVC_TEAM_MNGT, 0x10),
        MSG_SET_GROUPMEMBER_REQ(Service.SVC_TEAM_MNGT, 0x1B),
        MSG_SET_GROUPMEMBER_RESP(Service.SVC_TEAM_MNGT, 0x1C),
        MSG_PERSONALANGEL_SETLIST_REQ(Service.SVC_TEAM_MNGT, 0x25),
        MSG_PERSONALANGEL_SETLIST_RESP(Service.SVC_TEAM_MNGT, 0x26),
        MSG_GET_SECURITYRULES_REQ_3(Service.SVC_TEAM_MNGT, 0x29),
        MSG_GET_SECURITYRULES_RESP_3(Service.SVC_TEAM_MNGT, 0x2A),
        MSG_UPDATE_ACTIVE_ALERT_RULE_REQ(Service.SVC_TEAM_MNGT, 0x2B),
        MSG_UPDATE_ACTIVE_ALERT_RULE_RESP(Service.SVC_TEAM_MNGT, 0x2C),
        MSG_GET_ALERTRULES_RESPSTATUS_REQ2(Service.SVC_TEAM_MNGT, 0x2D),
        MSG_GET_ALERTRULES_RESPSTATUS_RESP2(Service.SVC_TEAM_MNGT, 0x2E),
        MSG_GET_GROUP_MEMBERS_REQ(Service.SVC_TEAM_MNGT, 0x2F),
        MSG_GET_GROUP_MEMBERS_RESP(Service.SVC_TEAM_MNGT, 0x30),
        MSG_CLIENT_LOG_COLLECTION_REQ(Service.SVC_TEAM_MNGT, 0x31),
        MSG_CLIENT_LOG_COLLECTION_RESP(Service.SVC_TEAM_MNGT, 0x32),
        MSG_GET_BEACON_REQ(Service.SVC_TEAM_MNGT, 0x33),
        MSG_GET_BEACON_RESP(Service.SVC_TEAM_MNGT, 0x34),
        MSG_UPDATE_BEACON_REQ(Service.SVC_TEAM_MNGT, 0x35),
        MSG_UPDATE_BEACON_RESP(Service.SVC_TEAM_MNGT, 0x36),

        /** Miscellaneous services **/
        MSG_CLIENT_LOG_REQ(Service.SVC_MISCELLANEOUS, 0x03),
        MSG_CLIENT_LOG_RESP(Service.SVC_MISCELLANEOUS, 0x04),

        /** Call management services **/
        MSG_TX_ON_REQ2(Service.SVC_CALL_MNGT, 0x08),
        /**
         * Besides REQ/RESP pairs, this section has IND/CONF pairs. For example, MSG_TX_ON_IND2 is
         * 0x0C and MSG_TX_ON_CONF is 0x0D.
         */
        MSG_TX_ON_RESP2(Service.SVC_CALL_MNGT, 0x09),
        MSG_TX_OFF_REQ2(Service.SVC_CALL_MNGT, 0x0A),
        MSG_TX_OFF_RESP(Service.SVC_CALL_MNGT, 0x0B),
        MSG_TX_ON_IND2(Service.SVC_CALL_MNGT, 0x0C),
        MSG_TX_ON_CONF(Service.SVC_CALL_MNGT, 0x0D),
        MSG_TX_OFF_IND2(Service.SVC_CALL_MNGT, 0x0E),
        MSG_TX_OFF_CONF(Service.SVC_CALL_MNGT, 0x0F),
        MSG_TX_REPORT_IND(Service.SVC_CALL_MNGT, 0x10),
        MSG_TX_FRAME_REQ(Service.SVC_CALL_MNGT, 0x11),
        MSG_TX_FRAME_IND(Service.SVC_CALL_MNGT, 0x12),
        MSG_TX_FRAME_CONF(Service.SVC_CALL_MNGT, 0x13),

        /** Event management services **/
        MSG_EVENT_LIST_CONF(Service.SVC_EVENT_MNGT, 0x09),
        /**
         * 0x0A, 0x12 and 0x13 have no entry in this service.
         */
        MSG_SDS_REQ(Service.SVC_EVENT_MNGT, 0x0B),
        MSG_SDS_RESP(Service.SVC_EVENT_MNGT, 0x0C),
        MSG_REGKEY_REQ(Service.SVC_EVENT_MNGT, 0x0D),
        MSG_REGKEY_RESP(Service.SVC_EVENT_MNGT, 0x0E),
        MSG_EVENT_READ_ACK_REQ(Service.SVC_EVENT_MNGT, 0x0F),
        MSG_EVENT_REMOVE_REQ(Service.SVC_EVENT_MNGT, 0x10),
        MSG_EVENT_REMOVE_RESP(Service.SVC_EVENT_MNGT, 0x11),
        MSG_EVENT_MEDIA_UPLOAD_CREATE_REQ(Service.SVC_EVENT_MNGT, 0x14),
        MSG_EVENT_MEDIA_UPLOAD_CREATE_RESP(Service.SVC_EVENT_MNGT, 0x15),
        MSG_EVENT_MEDIA_UPLOAD_DATA_REQ(Service.SVC_EVENT_MNGT, 0x16),
        MSG_EVENT_MEDIA_UPLOAD_DATA_RESP(Service.SVC_EVENT_MNGT, 0x17),
        MSG_EVENT_MEDIA_UPLOAD_RESUME_REQ(Service.SVC_EVENT_MNGT, 0x18),
        MSG_EVENT_MEDIA_UPLOAD_RESUME_RESP(Service.SVC_EVENT_MNGT, 0x19),
        MSG_EVENT_LIST_REQ_2(Service.SVC_EVENT_MNGT, 0x1A),
        MSG_EVENT_LIST_RESP_2(Service.SVC_EVENT_MNGT, 0x1B),
        MSG_EVENT_NOTIF_IND_2(Service.SVC_EVENT_MNGT, 0x1C),
        MSG_EVENT_NOTIF_CONF_2(Service.SVC_EVENT_MNGT, 0x1D),
        MSG_EVENT_MEDIA_REQ_2(Service.SVC_EVENT_MNGT, 0x1E),
        MSG_EVENT_MEDIA_RESP_2(Service.SVC_EVENT_MNGT, 0x1F),
        MSG_EVENT_MEDIA_IND_2(Service.SVC_EVENT_MNGT, 0x20),
        MSG_EVENT_MEDIA_CONF_2(Service.SVC_EVENT_MNGT, 0x21),
        MSG_EVENT_MEDIA_UPLOAD_CANCEL_REQ(Service.SVC_EVENT_MNGT, 0x22),
        MSG_EVENT_MEDIA_UPLOAD_CANCEL_RESP(Service.SVC_EVENT_MNGT, 0x23),

        /** SOS management services **/
        MSG_SOS_START_RESP(Service.SVC_SOS_MNGT, 0x03),
        MSG_SOS_FRAME_REQ(Service.SVC_SOS_MNGT, 0x05),
        MSG_SOS_FRAME_RESP(Service.SVC_SOS_MNGT, 0x06),
        MSG_SOS_FRAME_IND(Service.SVC_SOS_MNGT, 0x07),
        MSG_SOS_FRAME_CONF(Service.SVC_SOS_MNGT, 0x08),
        MSG_SOS_REGISTER_REQ(Service.SVC_SOS_MNGT, 0x09),
        MSG_SOS_REGISTER_RESP(Service.SVC_SOS_MNGT, 0x0A),
        MSG_SOS_START_REQ_2(Service.SVC_SOS_MNGT, 0x0D),
        /**
         * Lower-case hex such as 0x0e or 0x1a has the same value as 0x0E or 0x1A. Lookups compare
         * numeric bytes, so the letter case has no effect.
         */
        MSG_SOS_REPORT_IND(Service.SVC_SOS_MNGT, 0x0e),
        MSG_SOS_JOIN_REQ(Service.SVC_SOS_MNGT, 0x0F),
        MSG_SOS_JOIN_RESP(Service.SVC_SOS_MNGT, 0x10),
        MSG_SOS_SEND_ALERT_AUDIO_BY_EMAIL_REQ(Service.SVC_SOS_MNGT, 0x11),
        MSG_SOS_SEND_ALERT_AUDIO_BY_EMAIL_RESP(Service.SVC_SOS_MNGT, 0x12),
        MSG_SOS_SCHEDULE_REQ(Service.SVC_SOS_MNGT, 0x13),
        MSG_SOS_SCHEDULE_RESP(Service.SVC_SOS_MNGT, 0X14),
        MSG_SOS_SCHEDULE_CANCEL_REQ(Service.SVC_SOS_MNGT, 0X15),
        MSG_SOS_SCHEDULE_CANCEL_RESP(Service.SVC_SOS_MNGT, 0X16),
        MSG_SOS_SEND_REPORT_ACTION_REQ(Service.SVC_SOS_MNGT, 0X17),
        MSG_SOS_SEND_REPORT_ACTION_RESP(Service.SVC_SOS_MNGT, 0X18),
        MSG_EMERGENCY_STATE_START_REQ(Service.SVC_SOS_MNGT, 0x19),
        MSG_EMERGENCY_STATE_START_RESP(Service.SVC_SOS_MNGT, 0x1a),
        MSG_EMERGENCY_STATE_STOP_REQ(Service.SVC_SOS_MNGT, 0x1b),
        MSG_EMERGENCY_STATE_STOP_RESP(Service.SVC_SOS_MNGT, 0x1c),
        MSG_SOS_CREATE_TEXT_MEMO_REQ(Service.SVC_SOS_MNGT, 0x1d),
        MSG_SOS_CREATE_TEXT_MEMO_RESP(Service.SVC_SOS_MNGT, 0x1e),

        /** Crisis management services **/
        MSG_CRISIS_START_RESP(Service.SVC_CRISIS_MNGT, 0x02),
        /**
         * Pairing by name is not always pairing by id: MSG_CRISIS_START_RESP is 0x02, while the
         * MSG_CRISIS_START_REQ_2 declared below it is 0x05. Match messages by enum entry, not by
         * id arithmetic.
         */
        MSG_CRISIS_STOP_REQ(Service.SVC_CRISIS_MNGT, 0x03),
        MSG_CRISIS_STOP_RESP(Service.SVC_CRISIS_MNGT, 0x04),
        MSG_CRISIS_START_REQ_2(Service.SVC_CRISIS_MNGT, 0x05),
        MSG_CRISIS_ACTION_REQ(Service.SVC_CRISIS_MNGT, 0x06),
        MSG_CRISIS_ACTION_RESP(Service.SVC_CRISIS_MNGT, 0x07),
        MSG_CRISIS_INVITE_GROUP_REQ(Service.SVC_CRISIS_MNGT, 0x09),
        MSG_CRISIS_INVITE_GROUP_RESP(Service.SVC_CRISIS_MNGT, 0x0A),
        MSG_CRISIS_HTTP_START_REQ(Service.SVC_CRISIS_MNGT, 0x0D),
        MSG_CRISIS_HTTP_START_RESP(Service.SVC_CRISIS_MNGT, 0x0E),
        MSG_FOLLOWUP_UPDATE_FIELD_REQ(Service.SVC_CRISIS_MNGT, 0x0F),
        MSG_FOLLOWUP_UPDATE_FIELD_RESP(Service.SVC_CRISIS_MNGT, 0x10),
        MSG_FOLLOWUP_REPORT_IND(Service.SVC_CRISIS_MNGT, 0x11),
        MSG_CRISIS_START_CRISIS_ACTION_REQ(Service.SVC_CRISIS_MNGT, 0x12),
        MSG_CRISIS_START_CRISIS_ACTION_RESP(Service.SVC_CRISIS_MNGT, 0x13),
        MSG_CRISIS_SEND_EMAIL_ACTION_REQ(Service.SVC_CRISIS_MNGT, 0x14),
        MSG_CRISIS_SEND_EMAIL_ACTION_RESP(Service.SVC_CRISIS_MNGT, 0x15),
        MSG_CRISIS_INVITE_GUESTS_REQ(Service.SVC_CRISIS_MNGT, 0x16),
        MSG_CRISIS_INVITE_GUESTS_RESP(Service.SVC_CRISIS_MNGT, 0x17),
        MSG_CRISIS_BROADCAST_SMS_ACTION_REQ(Service.SVC_CRISIS_MNGT, 0x18),
        MSG_CRISIS_BROADCAST_SMS_ACTION_RESP(Service.SVC_CRISIS_MNGT, 0x19),
        MSG_CRISIS_BROADCAST_EMAIL_ACTION_REQ(Service.SVC_CRISIS_MNGT, 0x1A),
        MSG_CRISIS_BROADCAST_EMAIL_ACTION_RESP(Service.SVC_CRISIS_MNGT, 0x1B),
        MSG_CRISIS_SEND_SMS_ACTION_REQ(Service.SVC_CRISIS_MNGT, 0x1C),
        MSG_CRISIS_SEND_SMS_ACTION_RESP(Service.SVC_CRISIS_MNGT, 0x1D),
        MSG_CRISIS_USER_STATUS_REQ(Service.SVC_CRISIS_MNGT, 0x1e),
        MSG_CRISIS_USER_STATUS_RESP(Service.SVC_CRISIS_MNGT, 0x1f),
        MSG_CRISIS_TEXT_INPUT_ACTION_REQ(Service.SVC_CRISIS_MNGT, 0x20),
        MSG_CRISIS_TEXT_INPUT_ACTION_RESP(Service.SVC_CRISIS_MNGT, 0x21),
        MSG_CRISIS_SELECT_ACTION_REQ(Service.SVC_CRISIS_MNGT, 0x22),
        MSG_CRISIS_SELECT_ACTION_RESP(Service.SVC_CRISIS_MNGT, 0x23),
        MSG_CRISIS_CALL_CONTACT_REQ(Service.SVC_CRISIS_MNGT, 0x24),
        MSG_CRISIS_CALL_CONTACT_RESP(Service.SVC_CRISIS_MNGT, 0x25),

        /** Survey management services **/
        MSG_SURVEY_START_REQ(Service.SVC_SURVEY_MNGT, 0x01),
        /**
         * Survey ids 0x01 to 0x0b are contiguous. MSG_SURVEY_REPORT_IND, at 0x0b, has no paired
         * reply.
         */
        MSG_SURVEY_START_RESP(Service.SVC_SURVEY_MNGT, 0x02),
        MSG_SURVEY_STOP_REQ(Service.SVC_SURVEY_MNGT, 0x03),
        MSG_SURVEY_STOP_RESP(Service.SVC_SURVEY_MNGT, 0x04),
        MSG_SURVEY_ANSWER_REQ(Service.SVC_SURVEY_MNGT, 0x05),
        MSG_SURVEY_ANSWER_RESP(Service.SVC_SURVEY_MNGT, 0x06),
        MSG_SURVEY_ANSWER_IND(Service.SVC_SURVEY_MNGT, 0x07),
        MSG_SURVEY_ANSWER_CONF(Service.SVC_SURVEY_MNGT, 0x08),
        MSG_SURVEY_MISSING_ANSWER_REQ(Service.SVC_SURVEY_MNGT, 0x09),
        MSG_SURVEY_MISSING_ANSWER_RESP(Service.SVC_SURVEY_MNGT, 0x0a),
        MSG_SURVEY_REPORT_IND(Service.SVC_SURVEY_MNGT, 0x0b),

        /** Incident Management services **/
        MSG_INCIDENT_CREATE_REQ(Service.SVC_INCIDENT_MNGT, 0x01),
        /**
         * Only 0x01 and 0x02 are defined for incidents. Any other byte under SVC_INCIDENT_MNGT
         * resolves to null.
         */
        MSG_INCIDENT_CREATE_RESP(Service.SVC_INCIDENT_MNGT, 0x02),

        /** Tracking services **/
        MSG_TRACKING_RESP(Service.SVC_TRACKING, 0x02),
        /**
         * As in crisis, MSG_TRACKING_RESP (0x02) comes before MSG_TRACKING_REQ_2 (0x05). Tracking
         * 0x01 has no entry and resolves to null.
         */
        MSG_CHECKPOINT_REQ(Service.SVC_TRACKING, 0x03),
        MSG_CHECKPOINT_RESP(Service.SVC_TRACKING, 0x04),
        MSG_TRACKING_REQ_2(Service.SVC_TRACKING, 0x05);

        companion object {
            /**
             * JvmStatic makes this callable from Java as Message.getFromServiceMessageId.
             */
            @JvmStatic
            fun getFromServiceMessageId(service: Service?, messageId: Byte): Message? {
                // Every entry has a non-null service, so a null service argument, such as the null
                // from getFromServiceId for an unknown byte, matches nothing and yields null. Each
                // (service, id) pair in the table is distinct, so at most one entry matches. For
                // example, (SVC_CRISIS_MNGT, 0x02) gives MSG_CRISIS_START_RESP, while
                // (SVC_CONNECTION, 0x02) gives MSG_KEEP_ALIVE_IND.
                return values().firstOrNull { it.service == service && it.messageId == messageId }
            }
        }
    }


    /**
     * Event types are Int and are declared out of numeric order: SOS_STOPPED 25 comes after
     * ANGEL_INVITATION 30. Several values, such as 161, 170 and 211, exceed 127 and would not fit
     * a Byte without wrapping.
     */
    const val EVENT_TYPE_SOS_REQUESTED = 8
    const val EVENT_TYPE_SOS_ONGOING = 10
    const val EVENT_TYPE_SOS_INVITE = 15
    const val EVENT_TYPE_SOS_TERMINATED_2 = 21
    const val EVENT_TYPE_SOS_ANGEL_INVITATION = 30
    const val EVENT_TYPE_SOS_STOPPED = 25
    const val EVENT_TYPE_EMERGENCY_STATE_START = 35
    const val EVENT_TYPE_EMERGENCY_STATE_STOP = 36
    const val EVENT_TYPE_CRISIS_ONGOING_2 = 81
    const val EVENT_TYPE_CRISIS_TERMINATED_3 = 92
    const val EVENT_TYPE_CRISIS_INVITE_2 = 161
    const val EVENT_TYPE_SURVEY_ONGOING = 120
    const val EVENT_TYPE_SURVEY_TERMINATED = 130
    const val EVENT_TYPE_SURVEY_ANSWER = 140
    const val EVENT_TYPE_REGKEY_RENEWAL_REQ = 60
    const val EVENT_TYPE_COMCOMP_STATUS_CHANGED = 40
    const val EVENT_TYPE_COMCOMP_GUEST_STATUS_CHANGED = 50
    const val EVENT_TYPE_EVENT_FOLLOWUP = 5
    const val EVENT_TYPE_USER_CONFIG_CHANGED = 110
    const val EVENT_TYPE_LOG_COLLECTION = 65
    const val EVENT_TYPE_SDS = 70
    const val EVENT_TYPE_CRISIS_ACTION = 100
    const val EVENT_TYPE_COMMUNITY_WAKE_UP = 150
    const val EVENT_TYPE_PLAN_BEGIN = 170
    const val EVENT_TYPE_INCIDENT_CREATED = 180
    const val EVENT_TYPE_GUESTS_INVITED = 190
    const val EVENT_TYPE_VOICE_MEMO = 210
    const val EVENT_TYPE_TEXT_MEMO = 211

    /**
     * Database object type codes. All are at most 0x6E, so they fit a Byte without toByte().
     */
    const val DB_OBJECT_UNDEF: Byte = 0x00
    const val DB_OBJECT_COMMUNITY: Byte = 0x0A
    const val DB_OBJECT_ROLE: Byte = 0x14
    const val DB_OBJECT_RIGHT: Byte = 0x1E
    const val DB_OBJECT_USER_2: Byte = 0x29
    const val DB_OBJECT_GROUP: Byte = 0x32
    const val DB_OBJECT_GEOAREA: Byte = 0x3C
    const val DB_OBJECT_ALERTRULE_4: Byte = 0x49
    const val DB_OBJECT_CRISISRULE_4: Byte = 0x53
    const val DB_OBJECT_INCIDENTRULE_2: Byte = 0x5B
    const val DB_OBJECT_ALERTQUALIFICATION: Byte = 0x64
    const val DB_OBJECT_CHANNELRULE: Byte = 0x6E
    /**
     * These metadata keys are strings, each identical to the suffix of its constant name, and they
     * are compared as text rather than as bytes.
     */
    const val DB_OBJECT_METADATA_DELETE_ACCOUNT_AUTHORIZED: String = "DELETE_ACCOUNT_AUTHORIZED"
    const val DB_OBJECT_METADATA_USER_CRISIS_OBSERVER: String = "USER_CRISIS_OBSERVER"
    const val DB_OBJECT_METADATA_USER_SIMPLIFIED: String = "USER_SIMPLIFIED"
    const val DB_OBJECT_METADATA_ALERT_VIDEO_AUTHORIZED: String = "ALERT_VIDEO_AUTHORIZED"
    const val DB_OBJECT_METADATA_SOS_BACKUP_SMS: String = "SOS_BACKUP_SMS"
    const val DB_OBJECT_METADATA_DOCUMENT: String = "DOCUMENT"
    const val DB_OBJECT_METADATA_COMMUNITY_TEMP_ON_ACTIVATION: String = "COMMUNITY_TEMP_ON_ACTIVATION"
    const val DB_OBJECT_METADATA_COMMUNITY_UNAUTHORIZED_PRIVATE_LIFE: String = "COMMUNITY_UNAUTHORIZED_PRIVATE_LIFE"
    const val DB_OBJECT_METADATA_COMMUNITY_ALERTRULE_RECEIVERS_UPDATE_STATUS: String = "COMMUNITY_ALERTRULE_RECEIVERS_UPDATE_STATUS"
    const val DB_OBJECT_METADATA_ALERT_RULE_USER_AGREEMENT_REQUIRED: String = "ALERT_RULE_USER_AGREEMENT_REQUIRED"
    const val DB_OBJECT_METADATA_COMMUNITY_ALERTRULE_TRACKING: String = "COMMUNITY_ALERTRULE_TRACKING"

    @JvmStatic
    fun getDBObjectTypeToString(type: Byte): String {
        // Maps each of the twelve DB_OBJECT_ byte constants to its own constant name. Any other
        // byte returns "WRONG_DB_TYPE" rather than null or an exception. For example, 0x0B, which
        // falls between COMMUNITY 0x0A and ROLE 0x14, returns "WRONG_DB_TYPE".
        return when (type) {
            DB_OBJECT_UNDEF -> "DB_OBJECT_UNDEF"
            DB_OBJECT_COMMUNITY -> "DB_OBJECT_COMMUNITY"
            DB_OBJECT_ROLE -> "DB_OBJECT_ROLE"
            DB_OBJECT_RIGHT -> "DB_OBJECT_RIGHT"
            DB_OBJECT_USER_2 -> "DB_OBJECT_USER_2"
            DB_OBJECT_GROUP -> "DB_OBJECT_GROUP"
            DB_OBJECT_GEOAREA -> "DB_OBJECT_GEOAREA"
            DB_OBJECT_ALERTRULE_4 -> "DB_OBJECT_ALERTRULE_4"
            DB_OBJECT_CRISISRULE_4 -> "DB_OBJECT_CRISISRULE_4"
            DB_OBJECT_INCIDENTRULE_2 -> "DB_OBJECT_INCIDENTRULE_2"
            DB_OBJECT_ALERTQUALIFICATION -> "DB_OBJECT_ALERTQUALIFICATION"
            DB_OBJECT_CHANNELRULE -> "DB_OBJECT_CHANNELRULE"
            else -> "WRONG_DB_TYPE"
        }
    }


    /**
     * A single status code; no other GROUPCOMP_STATUS value is declared here.
     */
    const val GROUPCOMP_STATUS_ACTIVE: Byte = 3

    /** CRISIS FRAMES **/
    const val CRISIS_FRAME_ACTION_REPORT: Byte = 0x8C.toByte()

    /**
     * Selector codes 0 to 2; 0x00 is the no-area value.
     */
    const val AREA_SELECTOR_NOAREA: Byte = 0x00
    const val AREA_SELECTOR_ALLINCLUDED: Byte = 0x01
    const val AREA_SELECTOR_ALLEXCLUDED: Byte = 0x02

    /** FOLLOWUP FRAMES **/
    const val FOLLOWUP_FRAME_REPORT: Byte = 0xB4.toByte()

    const val ART_STRING_TYPE_8: Byte = 0x01
    const val ART_STRING_TYPE_16: Byte = 0x02

    /**INDOOR LOCATION FRAME */
    const val INDOOR_LOCATION_FRAME: Byte = 0x0B.toByte()

    /**SURVEY ANSWER FRAME*/
    const val SURVEY_FRAME_ANSWER: Byte = 0x96.toByte()

    /*Plan frame begin*/
    const val PLAN_FRAME_BEGIN: Byte = 0xAA.toByte()

    /**TX end frame */
    const val TX_END_FRAME: Byte = 0xE6.toByte()

}
