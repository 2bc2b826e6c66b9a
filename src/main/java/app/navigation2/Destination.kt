/*
 * Names every navigation target as a Destination that carries one route string. Each subclass
 * keeps one shared instance in its own companion object, and the outer companion hands those
 * instances out again under flat names through getters. None of these is a data class, so equality
 * is by reference: a destination equals only the same shared instance, and a freshly built
 * Home("home") equals none of them unless callers compare the route strings. Because Destination
 * is sealed, a when over its subclasses can be exhaustive, and adding a subclass makes such a when
 * incomplete until it gets a branch.
 */
package app.navigation2

/**
 * route is the only state, fixed at construction and read-only after; no subclass adds a field, so
 * two destinations differ only by their class or their route.
 */
sealed class Destination(val route: String) {
    /**
     * Every subclass has this shape: a public constructor taking the route, and a companion
     * holding one instance built with a fixed route literal. That companion value is created once,
     * when the subclass is first loaded, and the same object is returned on every later read.
     */
    class Accessories(route: String) : Destination(route) {
        companion object {
            val ACCESSORIES = Accessories("accessories")
        }
    }

    class Account(route: String) : Destination(route) {
        companion object {
            val ACCOUNT = Account("account")
        }
    }

    /**
     * Advice and Advices are distinct classes with routes "advice" and "advices", so an is-check
     * or when branch on one never matches the other.
     */
    class Advice(route: String) : Destination(route) {
        companion object {
            val ADVICE = Advice("advice")
        }
    }

    class Advices(route: String) : Destination(route) {
        companion object {
            val ADVICES = Advices("advices")
        }
    }

    class AlertReceiver(route: String) : Destination(route) {
        companion object {
            val ALERT_RECEIVER = AlertReceiver("alertReceiver")
        }
    }

    class AlertTransmitter(route: String) : Destination(route) {
        companion object {
            val ALERT_TRANSMITTER = AlertTransmitter("alertTransmitter")
        }
    }

    class AlertsHistory(route: String) : Destination(route) {
        companion object {
            val ALERTS_HISTORY = AlertsHistory("alertsHistory")
        }
    }

    class AngelInvitation(route: String) : Destination(route) {
        companion object {
            val ANGEL_INVITATION = AngelInvitation("angelInvitation")
        }
    }

    class Authentication(route: String) : Destination(route) {
        companion object {
            val AUTHENTICATION = Authentication("authentication")
        }
    }

    /**
     * Presentation and WidgetsPresentation are unrelated subclasses despite the shared word, each
     * with its own route.
     */
    class Presentation(route: String) : Destination(route) {
        companion object {
            val PRESENTATION = Presentation("presentation")
        }
    }

    class BraceletPairing(route: String) : Destination(route) {
        companion object {
            val BRACELET_PAIRING = BraceletPairing("braceletPairing")
        }
    }

    class ButtonIdentification(route: String) : Destination(route) {
        companion object {
            val BUTTON_IDENTIFICATION = ButtonIdentification("buttonIdentification")
        }
    }

    class ContactPicker(route: String) : Destination(route) {
        companion object {
            val CONTACT_PICKER = ContactPicker("contactPicker")
        }
    }

    class DataSharing(route: String) : Destination(route) {
        companion object {
            val DATA_SHARING = DataSharing("dataSharing")
        }
    }

    class OnboardingFinish(route: String) : Destination(route) {
        companion object {
            val ONBOARDING_FINISH = OnboardingFinish("onboardingFinish")
        }
    }

    class Home(route: String) : Destination(route) {
        companion object {
            val HOME = Home("home")
        }
    }

    class Legal(route: String) : Destination(route) {
        companion object {
            val LEGAL = Legal("legal")
        }
    }

    class Licenses(route: String) : Destination(route) {
        companion object {
            val LICENSES = Licenses("licenses")
        }
    }

    class Login(route: String) : Destination(route) {
        companion object {
            val LOGIN = Login("login")
        }
    }

    class PasswordChange(route: String) : Destination(route) {
        companion object {
            val PASSWORD_CHANGE = PasswordChange("passwordChange")
        }
    }

    class Permissions(route: String) : Destination(route) {
        companion object {
            val PERMISSIONS = Permissions("permissions")
        }
    }

    /**
     * The instance is named POIS_MAP while its class is GallaVio and its route is "gallaVio"; the
     * outer companion keeps the instance name, so callers reach it as Destination.POIS_MAP.
     */
    class GallaVio(route: String) : Destination(route) {
        companion object {
            val POIS_MAP = GallaVio("gallaVio")
        }
    }

    class Privacy(route: String) : Destination(route) {
        companion object {
            val PRIVACY = Privacy("privacy")
        }
    }

    /**
     * Same split as GallaVio: instance PROFESSIONAL_SERVICE, class TellaNia, route "tellaNia".
     */
    class TellaNia(route: String) : Destination(route) {
        companion object {
            val PROFESSIONAL_SERVICE = TellaNia("tellaNia")
        }
    }

    /**
     * This is the same singular and plural pairing as Advice and Advices: tellaNia and
     * professionalServices are separate routes.
     */
    class ProfessionalServices(route: String) : Destination(route) {
        companion object {
            val PROFESSIONAL_SERVICES = ProfessionalServices("professionalServices")
        }
    }

    class ProtectedContact(route: String) : Destination(route) {
        companion object {
            val PROTECTED_CONTACT = ProtectedContact("protectedContact")
        }
    }

    /**
     * ProtectedContact, ProtectedContactInvitation and ProtectiveContact are three separate
     * classes with three routes, so a check on one never matches the others.
     */
    class ProtectedContactInvitation(route: String) : Destination(route) {
        companion object {
            val PROTECTED_CONTACT_INVITATION =
                ProtectedContactInvitation("protectedContactInvitation")
        }
    }

    class ProtectiveContact(route: String) : Destination(route) {
        companion object {
            val PROTECTIVE_CONTACT = ProtectiveContact("protectiveContact")
        }
    }

    class QuestionsAndDiscussion(route: String) : Destination(route) {
        companion object {
            val QUESTIONS_AND_DISCUSSION = QuestionsAndDiscussion("questionsAndDiscussion")
        }
    }

    class SectorSelection(route: String) : Destination(route) {
        companion object {
            val SECTOR_SELECTION = SectorSelection("sectorSelection")
        }
    }

    class Settings(route: String) : Destination(route) {
        companion object {
            val SETTINGS = Settings("settings")
        }
    }

    class SignUp(route: String) : Destination(route) {
        companion object {
            val SIGN_UP = SignUp("signUp")
        }
    }

    class SocialLinks(route: String) : Destination(route) {
        companion object {
            val SOCIAL_LINKS = SocialLinks("socialLinks")
        }
    }

    class TalkAboutIt(route: String) : Destination(route) {
        companion object {
            val TALK_ABOUT_IT = TalkAboutIt("talkAboutIt")
        }
    }

    class TriggerModeSelection(route: String) : Destination(route) {
        companion object {
            val TRIGGER_MODE_SELECTION = TriggerModeSelection("triggerModeSelection")
        }
    }

    class WebLinks(route: String) : Destination(route) {
        companion object {
            val WEB_LINKS = WebLinks("webLinks")
        }
    }

    class WidgetsPresentation(route: String) : Destination(route) {
        companion object {
            val WIDGETS_PRESENTATION = WidgetsPresentation("widgetsPresentation")
        }
    }

    /**
     * The shared instances by their flat names (Destination.HOME...), as the screens name them.
     */
    companion object {
        /**
         * Each entry is a getter with no backing field, so every read goes straight to the
         * subclass companion and returns that one shared instance. The outer companion stores
         * nothing, so initializing it does not require loading every subclass. The declared type
         * is Destination, so callers lose the subclass type and need an is-check to recover it.
         */
        val ACCESSORIES: Destination get() = Accessories.ACCESSORIES
        val ACCOUNT: Destination get() = Account.ACCOUNT
        val ADVICE: Destination get() = Advice.ADVICE
        val ADVICES: Destination get() = Advices.ADVICES
        val ALERT_RECEIVER: Destination get() = AlertReceiver.ALERT_RECEIVER
        val ALERT_TRANSMITTER: Destination get() = AlertTransmitter.ALERT_TRANSMITTER
        val ALERTS_HISTORY: Destination get() = AlertsHistory.ALERTS_HISTORY
        val ANGEL_INVITATION: Destination get() = AngelInvitation.ANGEL_INVITATION
        val AUTHENTICATION: Destination get() = Authentication.AUTHENTICATION
        val PRESENTATION: Destination get() = Presentation.PRESENTATION
        val BRACELET_PAIRING: Destination get() = BraceletPairing.BRACELET_PAIRING
        val BUTTON_IDENTIFICATION: Destination get() = ButtonIdentification.BUTTON_IDENTIFICATION
        val CONTACT_PICKER: Destination get() = ContactPicker.CONTACT_PICKER
        val DATA_SHARING: Destination get() = DataSharing.DATA_SHARING
        val ONBOARDING_FINISH: Destination get() = OnboardingFinish.ONBOARDING_FINISH
        val HOME: Destination get() = Home.HOME
        val LEGAL: Destination get() = Legal.LEGAL
        val LICENSES: Destination get() = Licenses.LICENSES
        val LOGIN: Destination get() = Login.LOGIN
        val PASSWORD_CHANGE: Destination get() = PasswordChange.PASSWORD_CHANGE
        val PERMISSIONS: Destination get() = Permissions.PERMISSIONS
        /**
         * POIS_MAP keeps the instance name from GallaVio; the route it carries is "gallaVio", not
         * a name built from the constant.
         */
        val POIS_MAP: Destination get() = GallaVio.POIS_MAP
        val PRIVACY: Destination get() = Privacy.PRIVACY
        /**
         * PROFESSIONAL_SERVICE and PROFESSIONAL_SERVICES, singular and plural, are two getters
         * onto two different objects with different classes and routes.
         */
        val PROFESSIONAL_SERVICE: Destination get() = TellaNia.PROFESSIONAL_SERVICE
        val PROFESSIONAL_SERVICES: Destination get() = ProfessionalServices.PROFESSIONAL_SERVICES
        val PROTECTED_CONTACT: Destination get() = ProtectedContact.PROTECTED_CONTACT
        val PROTECTIVE_CONTACT: Destination get() = ProtectiveContact.PROTECTIVE_CONTACT
        val QUESTIONS_AND_DISCUSSION: Destination get() = QuestionsAndDiscussion.QUESTIONS_AND_DISCUSSION
        val SECTOR_SELECTION: Destination get() = SectorSelection.SECTOR_SELECTION
        val SETTINGS: Destination get() = Settings.SETTINGS
        val SIGN_UP: Destination get() = SignUp.SIGN_UP
        val SOCIAL_LINKS: Destination get() = SocialLinks.SOCIAL_LINKS
        val TALK_ABOUT_IT: Destination get() = TalkAboutIt.TALK_ABOUT_IT
        val TRIGGER_MODE_SELECTION: Destination get() = TriggerModeSelection.TRIGGER_MODE_SELECTION
        val WEB_LINKS: Destination get() = WebLinks.WEB_LINKS
        val WIDGETS_PRESENTATION: Destination get() = WidgetsPresentation.WIDGETS_PRESENTATION
        val PROTECTED_CONTACT_INVITATION: Destination get() = ProtectedContactInvitation.PROTECTED_CONTACT_INVITATION
        /**
         * FINISH is a second name for ONBOARDING_FINISH: both getters return the same object, so
         * they compare equal and carry the route "onboardingFinish".
         */
        val FINISH: Destination get() = OnboardingFinish.ONBOARDING_FINISH
    }
}
