package fr.sytabex.appelles.beacon.domain

import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

/**
 * Error for a beacon that is not handled by the app.
 */
class UnrecognizedBeacon : AppEllesDomainErrors("This beacon is not handled by App-Elles")
