package app.home

import app.resources.bookmarks.ResourceDescriptor
import app.usecase.SuspendParamCall

/**
 * Opens the link of a home or organisation advertisement.
 */
interface AdvertisementsRepository : SuspendParamCall<Unit, AdvertisementsRepository.Params> {
    data class Params(val advertisement: ResourceDescriptor)
}
