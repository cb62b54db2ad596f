package app.consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class ConsentManager {
    companion object {
        /**
         * Volatile so a fully built instance published by one thread is seen by the others.
         */
        @Volatile
        private var instance: ConsentManager? = null

        fun getOrCreate(context: Context): ConsentManager {
            /* Return instance directly if the object has been initialized. */
            instance?.run { return this }

            /* Synchronize the process to create the instance. */
            return synchronized(this) {
                // Re-checked under the lock because another thread may have created the instance
                // since the unlocked check.
                instance?: ConsentManager(context).also {
                    instance = it
                }
            }
        }
    }

    /* The consent information object when the class instance is initialized. */
    private val consentInformation: ConsentInformation

    /* Initialize the consent manager class object by getting the consent information object. */
    private constructor(context: Context) {
        // Only the first caller's context is ever used; later getOrCreate calls ignore their
        // argument.
        consentInformation = UserMessagingPlatform.getConsentInformation(context)
    }

    /**
     * Tells the caller that consent gathering has finished, with the form error if any.
     */
    interface OnConsentGatheringCompleteListener {
        fun onConsentGathered(error: FormError?)
    }

    /**
     * The listener is called once per call: with the update error, or with the form result.
     */
    fun gatherConsent(activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener) {

        val params = ConsentRequestParameters.Builder().build()
        val e1 = ConsentCompleteCallback(activity, onConsentGatheringCompleteListener)
        val e2 = ConsentFailureCallback(onConsentGatheringCompleteListener)

        /* Request a consent information update; on success the consent form is shown
         * if it is required. */
        consentInformation.requestConsentInfoUpdate(activity, params, e1, e2)
    }

    /**
     * Shows the consent form, if required, once the consent information is updated.
     */
    private class ConsentCompleteCallback(
        private val activity: Activity,
        private val listener: OnConsentGatheringCompleteListener):
        ConsentInformation.OnConsentInfoUpdateSuccessListener {

        override fun onConsentInfoUpdateSuccess() {
            // When no form is required the callback still fires, with a null error, so the
            // listener always hears back.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                /* Pass the result of the form on to the listener. */
                listener.onConsentGathered(formError)
            }
        }
    }

    /**
     * Passes a failed consent information update on to the listener.
     */
    private class ConsentFailureCallback(
        private val listener: OnConsentGatheringCompleteListener):
        ConsentInformation.OnConsentInfoUpdateFailureListener {

        override fun onConsentInfoUpdateFailure(error: FormError?) {
            listener.onConsentGathered(error)
        }

    }

    fun canRequestAds(): Boolean {
        // Reflects the consent state from the last update; before gatherConsent succeeds it may be
        // stale.
        return consentInformation.canRequestAds()
    }

    /**
     * Whether an entry point to the privacy options is required.
     */
    fun isPrivacyOptionsRequired(): Boolean {
        // Any status other than REQUIRED, including unknown, counts as not required.
        return consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

}
