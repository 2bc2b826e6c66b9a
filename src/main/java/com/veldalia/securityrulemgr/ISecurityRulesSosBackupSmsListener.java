/*
 * Callback with one no-argument notification, onSosBackupSmsChanged, for implementers to provide.
 */
package com.veldalia.securityrulemgr;

public interface ISecurityRulesSosBackupSmsListener {
    
    void onSosBackupSmsChanged();
}
