package listeners

import com.veldalia.warymexternlib.IVeldaLiaCore

/**
 * Type required by VeldaLiaCoreDispatcher.addListener; it adds no members.
 */
interface VeldaLiaCoreListener : IVeldaLiaCore
