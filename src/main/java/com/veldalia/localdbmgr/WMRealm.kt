package com.veldalia.localdbmgr

import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.utils.VeldaLiaAppContext
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmObject
import u8.b_2
import u8.c_2
import u8.d_2

object WMRealm {
    /**
     * Initializes Realm with the application context and sets the default configuration.
     * This should be called before using any other methods in this class.
     */
    @JvmStatic
    fun init() {
        val appContext = VeldaLiaAppContext.context
        Realm.init(appContext)
        val config = RealmConfiguration.Builder()
            .b()
            .build()
        // saveUserSecurityRules falls back to Realm.getDefaultInstance(), so init() must run
        // before it.
        Realm.setDefaultConfiguration(config)
    }

    @JvmStatic
    fun clear() {
        d_2.e { d_2.c(DBRealmObject()) }
    }

    @JvmStatic
    fun getDBObject(key: DBObjectKey): DBObject? {
        // Matches on both objectType and the database id of objectId; returns null when nothing
        // matches.
        val realmDBObject = d_2.l(DBRealmObject()) { query ->
            query.equalTo("objectType", key.objectType()).and().equalTo("objectId", key.objectId().objectDbId())
        }
        return realmDBObject?.toDBObject()
    }

    @JvmStatic
    fun save(obj: RealmObject) {
        d_2.m(obj)
    }

    @JvmStatic
    fun saveDBObject(obj: DBObject) {
        // Matches are deleted before the insert, so saving the same key twice leaves one stored
        // entry rather than two.
        d_2.e {
            // Replace any stored object having the same key
            d_2.b(DBRealmObject()) { query ->
                query.equalTo("objectType", obj.key().objectType()).and().equalTo("objectId", obj.key().objectId().objectDbId())
            }
            d_2.m(DBRealmObject.fromDBObject(obj))
        }
    }

    /**
     * Retrieves the security rules of the given object type from the database and returns the list of associated object IDs.
     * Only the rules whose crisis manager flag equals [managerRuleOnly] are taken into account.
     *
     * @return A list of object IDs ([AttrObjectId]) for the security rules.
     */
    @JvmStatic
    fun getSecurityRuleObjectIdList(dbObjectType: Byte, managerRuleOnly: Boolean = false): List<AttrObjectId> {
        // Query the UserSecurityRule objects of the given type in the Realm database
        val securityRules = d_2.k(UserSecurityRule()) { query ->
            query.equalTo("objectType", dbObjectType).and()
                .equalTo("isCrisisManagerRule", managerRuleOnly)
        }

        // Extract the object IDs from each UserSecurityRule object
        return securityRules.map { AttrObjectId(it.objectId, it.objectChangeInc) }
    }

    /**
     * Saves the given list of security rules to the database.
     * If the list of rules is empty or has no size, the function does nothing.
     *
     * @param list List of security rules to be saved.
     */
    @JvmStatic
    fun saveUserSecurityRules(list: List<UserSecurityRule>) {
        // This early return also guards list.first() below, which throws on an empty list.
        if (list.isEmpty() || list.size <= 0)
        // list cannot be null
        {
            return
        }
        var realmInstance: Realm
        // The default instance is used both when no configuration exists and when c_2.b returns
        // null.
        val realmConfiguration = b_2.b.a(UserSecurityRule::class.java)
        if (realmConfiguration != null) {
            realmInstance = c_2.b(realmConfiguration) ?: Realm.getDefaultInstance()
        } else {
            realmInstance = Realm.getDefaultInstance()
        }

        d_2.n(realmInstance) { realmInstance ->
            if (d_2.i(list.first()))
            {
                d_2.h(list, realmInstance)
            }
            for (rule in list)
            {
                // copyToRealm fails on a primary key already present, so the update path is taken
                // whenever d_2.f returns true.
                if (d_2.f(rule, realmInstance)) {
                    realmInstance.copyToRealmOrUpdate(rule)
                } else {
                    realmInstance.copyToRealm(rule)
                }
            }
        }
    }

    /**
     * Deletes all security rules from the database, where the 'objectType' matches the specified value.
     *
     * @param dbObjectType The object type of the rules to delete.
     */
    @JvmStatic
    fun deleteAllSecurityRules(dbObjectType: Byte) {
        // Delete the records
        d_2.b(UserSecurityRule()) { query ->
            query.equalTo("objectType", dbObjectType)
        }
    }
}
