/*
 * Resolves the qualifications attached to an alert rule. It loads the rule's database object and
 * maps its qualification entries to object ids. It then loads each id's object and extracts its
 * alert-qualification data, returning the combined list wrapped in v_2.
 */
package com.veldalia.sosmgr

import com.veldalia.gtwinterface.attrs.AttrDBAlertQualification
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.localdbmgr.DBObjectHelper
import hd.v_2
import hd.z_2

object AlertUtils {
    @JvmStatic
    fun getAvailableQualificationsForAlertRuleId(alertRuleId: Int): v_2<List<AttrDBAlertQualification>> {
        return DBObjectHelper.getDBObjectObservable(73, alertRuleId)
            .v()
            .o<List<AttrObjectId>> { dbObject ->
                dbObject.component1()
                    .objectDataAlertRule()
                    .qualifications()
                    .map { n -> n.toAttrObjectId() }
            }.j { ids ->
                if (ids.isEmpty()) {
                    // An empty id list skips the per-id loads and yields an empty list directly.
                    v_2.n(emptyList())
                } else {
                    // Each id gets its own lookup under key 100, the same key Qualification uses.
                    val list = ids
                        .map { id ->
                            DBObjectHelper.getDBObjectObservable(100, id)
                                .v()
                                .o { dbObject -> dbObject.component1().objectDataAlertQualification() }
                        }
                    // Each combined entry is cast to AttrDBAlertQualification; an entry of another
                    // type throws ClassCastException.
                    v_2.z(list) { result ->
                        result.map { n -> n as AttrDBAlertQualification }
                    }
                }
            }
    }
}
