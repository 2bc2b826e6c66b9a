/*
 * Turns local DB lookups into RxJava streams or plain nullable reads. Each stream owns one
 * LocalDBHandler: it registers the handler, asks it for the object, and emits the status it
 * returns at once. If that status is not 1, the stream stays open until the handler's callback
 * delivers the fetched object. The stream then deregisters the handler and completes. The
 * current-user and group-member queries build on these streams.
 */
package com.veldalia.localdbmgr

import com.veldalia.gtwinterface.RxGateway
import com.veldalia.gtwinterface.attrs.AttrDBUser
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.messages.team.MsgGetGroupMembersReq
import com.veldalia.gtwinterface.messages.team.MsgGetGroupMembersResp
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaLog
import io.reactivex.Observable

object DBObjectHelper {

	private const val LOGTAG = "DBObjectHelper"

	private fun getDBObjectObservable(objectKey : DBObjectKey) : Observable<DBObjectResult> {

		// Each subscription creates its own handler, so concurrent subscribers never share
		// callback state.
		return Observable.create<DBObjectResult> { emitter ->

			try {

				// Nullable so that cancel and complete can drop the handler, and a second
				// deregister call becomes a no-op.
				var handler : LocalDBHandler? = LocalDBHandler()

				// Disposing the subscription before the callback arrives deregisters the handler.
				emitter.setCancellable {

					handler?.deregisterHandler()
					handler = null
				}

				// Deregisters before completing, so a callback arriving after completion cannot
				// emit onto a finished stream.
				fun complete() {

					handler?.deregisterHandler()
					handler = null
					emitter.onComplete()
				}

				handler?.apply {

					// the handler reports the object here once it has been fetched
					mapCallbackInterface { obj, status ->

						emitter.onNext(DBObjectResult(obj, status))
						// The callback emits exactly one result, then ends the stream.
						complete()
					}
					registerHandler()
				}

				// read the object from the local DB first
				val dbObject = DBObject()
				var handlerResult = handler?.getObjectInfo(objectKey, dbObject)
				// Any status is emitted, not only 1, so subscribers may first see a
				// not-yet-available status and then the callback's result.
				if (handlerResult != null) {

					emitter.onNext(DBObjectResult(dbObject, handlerResult))
				}

				// status 1: object available locally, no need to wait for the callback
				if (handlerResult == 1.toByte()) complete()
			} catch (e: Exception) {

				// Failures in creating, registering or querying the handler end the stream with an
				// error rather than throwing to the subscriber.
				emitter.onError(e)
			}
		}
	}

	@JvmStatic
	fun getCurrentUser() : Observable<DBObjectResult> {

		// object type 40: user; status 1: object available
		return getDBObjectObservable(40.toByte(), VeldaLiaSettingsProxy.userId()).doOnNext { result ->

			if (result.status == 1.toByte()) {

				// Each flag becomes true only when its metadata value equals 1; any other value
				// stores false.
				VeldaLiaSettingsProxy.simplifiedUser(result.obj.intMetaData("USER_SIMPLIFIED") == 1L)
				VeldaLiaSettingsProxy.crisisObserverUser(result.obj.intMetaData("USER_CRISIS_OBSERVER") == 1L)
			}
		}
	}

	@JvmStatic
	fun getGroupMembers(groupId : Int) : Observable<List<AttrDBUser>> {

		// The member list comes from the gateway; each member's object is then read through the
		// local DB stream.
		return RxGateway.sendRequest(MsgGetGroupMembersReq().apply {groupId(groupId)}, MsgGetGroupMembersResp::class.java).flatMapObservable { res ->

			// object type 40: user
			var observables = res.members().map {

				// Results without user data are dropped, so a member whose results never carry
				// user data never emits.
				getDBObjectObservable(40.toByte(), it).filter { obj -> obj.obj.objectDataUser() != null }.map { obj -> obj.obj.objectDataUser()}
			}

			// Emits only after every member has emitted at least once, then again on each later
			// update; with no members it completes without emitting.
			Observable.combineLatest(observables) {

				it.map {

					// The combiner receives untyped values, so each is cast back to its user
					// class.
					it as AttrDBUser
				}
			}
		}
	}

	@JvmStatic
	fun getDBObjectObservable(objectType : Byte, objectId : Int) : Observable<DBObjectResult> {

		return getDBObjectObservable(DBObjectKey(objectType, objectId))
	}

	@JvmStatic
	fun getDBObjectObservable(objectType : Byte, objectId : AttrObjectId) : Observable<DBObjectResult> {

		return getDBObjectObservable(DBObjectKey(objectType, objectId))
	}

	/**
	 * Synchronous read: returns the object only for status 1, and null for any other status or a
	 * logged exception.
	 */
	private fun getDBObjectOrNull(objectKey : DBObjectKey) : DBObject? {

		try {

			val dbObject = DBObject()
			// status 1: object available
			if (LocalDBHandler().getObjectInfo(objectKey, dbObject) == 1.toByte()) return dbObject
		} catch (e: Exception) {

			VeldaLiaLog.e(LOGTAG, e.message ?: "", e)
		}

		return null
	}

	@JvmStatic
	fun getDBObjectOrNull(objectType : Byte, objectId : Int) : DBObject? {

		return getDBObjectOrNull(DBObjectKey(objectType, objectId))
	}

	@JvmStatic
	fun getDBObjectOrNull(objectType : Byte, objectId : AttrObjectId) : DBObject? {

		return getDBObjectOrNull(DBObjectKey(objectType, objectId))
	}
}
