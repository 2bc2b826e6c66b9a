package com.veldalia.sostriggermgr.verticality;

/**
 * States of the verticality loss machine, in escalation order.
 */
public enum VerticalityState {
    /**
     ** Verticality loss detection is off
     **/
    OFF,
    /**
     ** Counting successive verticality losses
     **/
    MONITORING,
    /**
     ** Verticality lost long enough, countdown before the alert
     **/
    SUSPICION,
    /**
     ** Alert started
     **/
    VERTICALITY_LOST
};
