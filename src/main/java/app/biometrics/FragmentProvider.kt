package app.biometrics

import androidx.biometric.BiometricManager
import androidx.fragment.app.FragmentActivity

/** What the biometric prompt needs: the activity it shows over, and the device's biometric manager. */
class FragmentProvider(val activity: FragmentActivity, val context: BiometricManager)
