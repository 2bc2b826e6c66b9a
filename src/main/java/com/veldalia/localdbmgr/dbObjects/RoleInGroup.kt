/*
 * Pairs a role byte with a group id and groupChangeInc; the no-argument constructor leaves all
 * three zero.
 */
package com.veldalia.localdbmgr.dbObjects

class RoleInGroup {

    var role: Byte = 0
    var groupId = 0
    var groupChangeInc = 0

    constructor(role: Byte, id: Int, changeInc: Int) {
        this.role = role
        this.groupId = id
        this.groupChangeInc = changeInc
    }

    constructor() {

    }
}
