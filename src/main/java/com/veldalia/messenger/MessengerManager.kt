/*
 * Keeps the messenger's list of channels, built from the user's channel rules, and publishes it
 * whenever it changes. Each channel's items merge three sources: SDS messages stored by
 * LocalEventHandler, messages this device is still sending (pendingMessages), and incidents from
 * IncidentManager. The object registers itself with the security rules and local event handlers
 * when first used, and their callbacks decide what to rebuild. A ready security state rebuilds
 * every channel, while SDS, incident, response and followup callbacks refresh one channel by id
 * through refreshChannelItems. Sending adds an item to pendingMessages with SENDING status; a
 * success response removes it, and a failure marks it ERROR so retryMessage can send it again.
 */
package com.veldalia.messenger

import android.os.Looper
import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.enums.ChannelMode
import com.veldalia.gtwinterface.messages.event.MsgSDSResp
import com.veldalia.incidentmgr.IncidentManager
import com.veldalia.localdbmgr.DBObjectHelper
import com.veldalia.localeventmgr.ILocalEventListener
import com.veldalia.localeventmgr.LocalEventHandler
import com.veldalia.localeventmgr.MediaFileUploadInfo
import com.veldalia.localeventmgr.SDS
import com.veldalia.localeventmgr.events.EventFollowupEvent
import com.veldalia.localeventmgr.events.IncidentCreatedEvent
import com.veldalia.messenger.items.AbsMessengerItem
import com.veldalia.messenger.items.MessengerChannelIncidentItem
import com.veldalia.messenger.items.MessengerChannelMessageItem
import com.veldalia.securityrulemgr.ISecurityRulesListener
import com.veldalia.securityrulemgr.PredefinedMessage
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.securityrulemgr.SecurityRulesManager
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.SimpleCompletableObserver
import com.veldalia.utils.SimpleMaybeObserver
import com.veldalia.utils.VeldaLiaLog
import com.veldalia.utils.isChannelSDS
import com.veldalia.utils.isMine
import com.veldalia.utils.isRead
import hd.b_2
import hd.h_2
import kd.a_2
import java.util.concurrent.TimeUnit

object MessengerManager : ISecurityRulesListener, ILocalEventListener {

    private const val LOGTAG = "MessengerManager"

    private val compositeDisposable = a_2()

    private val securityRulesHandler: SecurityRulesHandler = SecurityRulesHandler()

    private val localEventHandler: LocalEventHandler = LocalEventHandler()

    private val channelsSubject: ee.a_2<List<MessengerChannel>> = ee.a_2.F()
    @JvmStatic
    val channelsFlowable: h_2<List<MessengerChannel>> = channelsSubject.D(hd.a_2.LATEST)

    private val channelUpdateSubject: ee.a_2<MessengerChannel> = ee.a_2.F()
    @JvmStatic
    val channelUpdateFlowable: h_2<MessengerChannel> = channelUpdateSubject.D(hd.a_2.BUFFER)

    /**
     * Maps each view model to the channel rule ids it watches for followups. Ids are appended
     * without a duplicate check, so one id can appear twice for the same view model.
     */
    private val channelFollowupsObservers = mutableMapOf<MessengerChannelViewModel, MutableList<Int>>()

    private val channels = mutableListOf<MessengerChannel>()

    /**
     * Pairs of channel rule id and outgoing item. An entry stays here until a success response
     * removes it, so failed messages keep showing with ERROR status until retried.
     */
    private val pendingMessages = mutableListOf<Pair<Int, MessengerChannelMessageItem>>()

    /**
     * Incidents for channel rules, cached so that itemsForChannel can read them without querying
     * IncidentManager for every channel.
     */
    private var incidents : List<IncidentCreatedEvent> = emptyList()

    init {
        securityRulesHandler.mapCallbackInterface(this)
        securityRulesHandler.registerHandler()

        localEventHandler.mapCallbackInterface(this)
        localEventHandler.registerHandler()

        // Incidents must be loaded before refreshChannels, because building each channel's items
        // reads this cache.
        retrieveIncidents()

        refreshChannels()
    }

    private fun getChannel(id: Int) =
        channels.firstOrNull { it.id == id }

    private fun isUserManager(id: AttrObjectId): Boolean {
        return SecurityRulesHandler.userChannelManagerRuleIds.contains(id)
    }

    /**
     * Items are appended in source order (stored SDS, then pending, then incidents) and are not
     * sorted here.
     */
    private fun itemsForChannel(id: Int) : List<AbsMessengerItem>{
        val items = mutableListOf<AbsMessengerItem>()

        items += LocalEventHandler().getSdsFromChannelRuleId(id).map { sds ->
            MessengerChannelMessageItem(
                    sds,
                    isMine(sds),
                    sds.originator().objectDbId(),
                    isRead(sds),
                    sds.isNotificationPeriodTime
            ).apply {
                // The three counts come back as -1 when unknown and are stored as null in that
                // case.
                received = sds.receivedUserNb().valueOrNull()
                read = sds.readUserNb().valueOrNull()
                total = sds.destUsedNb().valueOrNull()
            }
        }
        items += pendingMessages
                .filter { it.first == id }
                .map { it.second }

        items += incidents
                .filter { it.channelRuleId == id }
                .map { MessengerChannelIncidentItem(it) }

        return items
    }

    // -1 stands for a count that is not available
    private fun Int.valueOrNull() : Int? {
        // For example, 3 stays 3, while -1 becomes null.
        return if(this != -1) this else null
    }

    /**
     * Does nothing for an id that is not a current channel. The list is re-sorted because new
     * items can change the channel's last item date. Then the single channel is emitted, followed
     * by the whole list.
     */
    private fun refreshChannelItems(id: Int) {
        val channel = channels.firstOrNull { it.id == id } ?: return
        channel.items = itemsForChannel(channel.id)
        sortChannels()
        channelUpdateSubject.onNext(channel)
        channelsSubject.onNext(channels)
    }

    /**
     * Rebuilds every channel from scratch, so every channel gets a new MessengerChannel instance.
     */
    private fun refreshChannels() {
        channels.clear()

        channels.addAll(

                SecurityRulesHandler.userChannelRules.filter {
                    // Only GENERAL and MANAGED rules become channels. distinctBy keeps the first
                    // rule for each id.
                    it.modeEnum == ChannelMode.GENERAL || it.modeEnum == ChannelMode.MANAGED
                }
                        .distinctBy { it.id }
                        .map { channelRule ->
                            MessengerChannel().apply {
                                val short = DBObjectHelper.getDBObjectOrNull(10.toByte(), channelRule.communityId)
                                id = channelRule.id.objectDbId()
                                // The community name is set only for channels outside the primary
                                // community. It stays null when the object is not in the local
                                // database.
                                if (channelRule.communityId.objectDbId() != VeldaLiaSettingsProxy.primaryCommunityId()) {
                                    community = short?.objectDataCommunity()?.displayName()?.string()
                                }
                                name = channelRule.displayName.string()
                                description = channelRule.description.string()
                                messageDuration = channelRule.retentionPeriod
                                // A rule without messages is parsed from an empty string.
                                predefinedMessages = PredefinedMessage.messagesFromJson(channelRule.messages?.string() ?: "")
                                channelMode = channelRule.modeEnum
                                // Media are authorized only when the metadata value is exactly 1.
                                mediasAuthorized = short?.intMetaData("UPLOAD_MEDIAS_AUTHORIZED") == 1L
                                userManager = isUserManager(channelRule.id)
                                participants = channelRule.groupsRoles
                                        .map { it.groupIds }
                                        .flatten()
                                        .map {
                                            // Participants are the display names of every group in
                                            // every group role of the rule.
                                            val displayName = DBObjectHelper.getDBObjectOrNull(50.toByte(), it)?.objectDataGroup()?.displayName()?.string()
                                            // When a group is not in the local database yet, "-"
                                            // is shown for it. A lookup through
                                            // getDBObjectObservable is chained to refreshChannels
                                            // so that the channels can be rebuilt.
                                            if (displayName == null) compositeDisposable.c(
                                                    DBObjectHelper.getDBObjectObservable(50.toByte(), it)
                                                            .u().e { refreshChannels() }
                                                            .g(SimpleMaybeObserver())
                                            )
                                            displayName ?: "-"
                                        }
                                items = itemsForChannel(id)
                            }
                        }
        )

        sortChannels()
        channelsSubject.onNext(channels)
    }

    private fun retrieveIncidents(){
        incidents = IncidentManager.getIncidentsForChannelRules()
    }

    private fun sortChannels() {
        // compareBy puts a null date first, so the reversal sorts newest last item first and
        // places channels without items at the end. Channels with equal dates are ordered by name
        // ascending.
        channels.sortWith(
                compareBy<MessengerChannel> { it.lastItem?.date }.reversed()
                        .thenBy { it.name }
        )
    }

    /**
     * Total unread count across all current channels.
     */
    @JvmStatic
    fun unreadMessagesCount() = channels.sumBy { it.unreadItemsCount }

    fun clearObserveChannelsFollowups(messengerChannelViewModel: MessengerChannelViewModel) {
        if (channelFollowupsObservers.containsKey(messengerChannelViewModel)) {
            VeldaLiaLog.d(LOGTAG, "clearObserveChannelsFollowups(messengerChannelViewModel: $messengerChannelViewModel)")
            channelFollowupsObservers.remove(messengerChannelViewModel)
        }
    }

    fun markChannelAsRead(channelId: Int) {
        // Skips all work when the channel is unknown or has no unread item.
        if (getChannel(channelId)?.items?.any { !it.isRead } == true) {
            compositeDisposable.c(
                    b_2
                    .c()
                    .p(de.a_2.a())
                    .g {
                        // Gives the current thread a Looper if it has none, before the handler
                        // calls below run on it.
                        if(Looper.myLooper() == null){
                            Looper.prepare()
                        }
                        localEventHandler.markMessagesAsReadFromChannelRule(channelId)
                        IncidentManager.markIncidentsAsReadForChannelRule(channelId)
                        // Incidents are reloaded after marking so that refreshChannelItems
                        // rebuilds the items with the new read state.
                        retrieveIncidents()
                    }
                    .n(jd.a_2.a())
                    .g { refreshChannelItems(channelId) }
                    .q(SimpleCompletableObserver())
            )
        }
    }

    fun observeChannelFollowups(id: Int, messengerChannelViewModel: MessengerChannelViewModel) {
        VeldaLiaLog.d(LOGTAG, "observeChannelFollowups(id: $id, messengerChannelViewModel: $messengerChannelViewModel)")
        if (channelFollowupsObservers.containsKey(messengerChannelViewModel)) {
            // Adds the id to the view model's existing list.
            channelFollowupsObservers[messengerChannelViewModel]?.plusAssign(id)
        } else {
            channelFollowupsObservers[messengerChannelViewModel] = mutableListOf(id)
        }
    }

    override fun onEventFollowup(eventFollowup: EventFollowupEvent) {
        // Finds the channel through the SDS that the followup refers to. Returns if that SDS or
        // its channel id is unknown.
        val channelId = localEventHandler.getSDS(eventFollowup.relativeEventId)?.channelRuleId() ?: return

        // Refreshes only when at least one view model observes this channel.
        if (channelFollowupsObservers.values.any { it.contains(channelId) }) {
            VeldaLiaLog.d(LOGTAG, "onEventFollowup(eventFollowup) : any observer for channel channelId: $channelId")
            refreshChannelItems(channelId)
        } else {
            VeldaLiaLog.d(LOGTAG, "onEventFollowup(eventFollowup) : no observer for channel channelId: $channelId")
        }
    }

    override fun onEventNotification(evt: AttrEventV2) {
        (evt as? IncidentCreatedEvent)?.let {
            // Only incident creation events are handled. The whole incident cache is reloaded
            // before the one channel is refreshed.
            retrieveIncidents()
            refreshChannelItems(it.channelRuleId?: return)
        }
    }

    override fun onMsgSDSResp(resp: MsgSDSResp) {
        // Responses with channel id 0 are ignored.
        if (resp.channelRuleId != 0) {
            // The pending entry is matched on both the channel id and the SDS local event id. With
            // no match, nothing is refreshed.
            val position = pendingMessages.indexOfFirst { it.first == resp.channelRuleId && it.second.sds.localEventId() == resp.sdsLocalId() }
            pendingMessages.getOrNull(position)?.let {
                when (resp.result()) {
                    // On success the entry is dropped from pendingMessages. Any other result keeps
                    // it with ERROR status.
                    MsgSDSResp.SdsResult.SDS_RESULT_SUCCESS -> pendingMessages.remove(it)
                    else -> it.second.sds.status(SDS.Status.ERROR)
                }
                refreshChannelItems(resp.channelRuleId)
            }
        }
    }

    override fun onSDSNotification(sds: SDS) {
        if (sds.isChannelSDS) {
            refreshChannelItems(sds.channelRuleId())
        }
    }

    override fun onSecurityStatusChanged(newState: SecurityRulesManager.State) {
        // Only the ready state triggers a rebuild, since channel rules and incidents may have
        // changed.
        if (newState == SecurityRulesManager.State.SECURITY_RULE_STATE_READY) {
            retrieveIncidents()
            refreshChannels()
        }
    }

    fun retryMessage(channelId: Int, sds: SDS): Boolean {
        // Removes the earlier pending copy of the same message first, so the retry does not show
        // twice.
        pendingMessages.removeAll { channelId == it.first && sds.localEventId() == it.second.sds.localEventId() }
        val uploadInfo = sds.mediaFileUploadInfo()
        // Messages without media go back through sendMessage and return its result. Media messages
        // are uploaded again and always return true.
        if (uploadInfo == null) {
            return sendMessage(channelId, sds)
        }
        LocalEventHandler.uploadMedia(uploadInfo)
        sendMedia(channelId, sds, uploadInfo)
        return true
    }

    /**
     * Does nothing when the channel is unknown.
     */
    fun sendMedia(channelId: Int, sds: SDS, mediaFileInfo: MediaFileUploadInfo) {
        getChannel(channelId)?.let { channel ->
            sds.mediaFileUploadInfo(mediaFileInfo)
            MessengerChannelMessageItem(sds, true, VeldaLiaSettingsProxy.userId(), true, false).apply {
                sds.status(SDS.Status.SENDING)
                compositeDisposable.c(
                        mediaFileInfo
                                .uploadCompleteObservable()
                                .g { localEventHandler.sendChannelMessage(sds, mediaFileInfo.getMediaId()) }
                                .b(b_2.t(5, TimeUnit.SECONDS))
                                .n(jd.a_2.a())
                                .i {
                                    // Looks up this item in pendingMessages. If a success response
                                    // has already removed it, nothing is marked.
                                    pendingMessages.firstOrNull { it.first == channelId && it.second == this }?.apply {
                                        second.sds.status(SDS.Status.ERROR)
                                        refreshChannelItems(channelId)
                                    }
                                }
                                .q(SimpleCompletableObserver())
                )
                // The item becomes visible as pending right away, before the upload finishes.
                pendingMessages.add(Pair(channelId, this))
                refreshChannelItems(channelId)
            }
        }
    }

    fun sendMessage(channelId: Int, sds: SDS): Boolean {
        // An unknown channel returns false and nothing is sent.
        getChannel(channelId) ?: return false
        MessengerChannelMessageItem(sds, true, VeldaLiaSettingsProxy.userId(), true, false).apply {
            val status = localEventHandler.sendChannelMessage(sds, null)
            if (status) {
                sds.status(SDS.Status.SENDING)
                // Marks the message as failed if it is still pending after 5 seconds
                compositeDisposable.c(
                        b_2.t(5, TimeUnit.SECONDS)
                                .n(jd.a_2.a())
                                .g {
                                    pendingMessages.firstOrNull { it.first == channelId && it.second == this }?.apply {
                                        second.sds.status(SDS.Status.ERROR)
                                        refreshChannelItems(channelId)
                                    }
                                }
                                .q(SimpleCompletableObserver())
                )
            } else {
                // When sending fails immediately, the item is still added below with ERROR status,
                // so it appears in the channel and can be retried.
                sds.status(SDS.Status.ERROR)
            }

            pendingMessages.add(Pair(channelId, this))

            refreshChannelItems(channelId)
            // Returns whether the handler accepted the message, not whether it was delivered.
            return status
        }
    }
}
