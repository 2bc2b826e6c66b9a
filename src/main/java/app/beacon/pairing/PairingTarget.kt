package app.beacon.pairing

/** The accessory whose "forget" dialog the pairing screen shows. */
enum class PairingTarget { BEACON, WRISTBAND }
