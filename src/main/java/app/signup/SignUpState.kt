/*
 * Models the sign-up form as one of three immutable variants: email, Facebook or Google. Each
 * variant holds names, password, email and a flag that disables the form's elements. fromArgs
 * picks the variant from navigation arguments. copyWith produces an updated copy that keeps the
 * variant and its token. submit passes the fields to ZenvaLioApi.signUp, and the variant decides
 * which token slot is filled.
 */
package app.signup

import app.api2.ZenvaLioApi

/**
 * The base properties are open so each data class can override them with its own constructor
 * properties, which are also forwarded to this constructor.
 */
sealed class SignUpState(internal open val firstName: String?, internal open val lastName: String?, internal open val password: String?, internal open val email: String?, internal open val areElementsDisabled: Boolean) {

    data class EmailSignUpState(
                    override val firstName: String? = null,
                    override val lastName: String? = null,
                    override val password: String? = null,
                    override val email: String? = null,
                    override val areElementsDisabled: Boolean = false): SignUpState(firstName, lastName, password, email, areElementsDisabled) {

        /**
         * The email variant is the only one that reports itself as non-social.
         */
        override val isSocialSignUp: Boolean = false

        /**
         * Both token slots, the sixth and seventh arguments, are null here; the fifth argument is
         * null in every variant.
         */
        override fun submit(networkManager: ZenvaLioApi, pushToken: String?) {
            networkManager.signUp(this.firstName,
                                this.lastName,
                                this.email,
                                this.password,
                                null,
                                null,
                                null, pushToken)
        }
    }

    /**
     * The token is non-null and has no default, so this variant cannot exist without one.
     */
    data class FacebookSignUpState(val facebookToken: String,
                                   override val firstName: String? = null,
                                   override val lastName: String? = null,
                                   override val password: String? = null,
                                   override val email: String? = null,
                                   override val areElementsDisabled: Boolean = false): SignUpState(firstName, lastName, password, email, areElementsDisabled) {

        override val isSocialSignUp: Boolean = true

        /**
         * The Facebook token goes in the sixth argument slot, and the Google slot stays null.
         */
        override fun submit(networkManager: ZenvaLioApi, pushToken: String?) {
            networkManager.signUp(this.firstName,
                    this.lastName,
                                  this.email,
                                  this.password,
                                  null,
                                  this.facebookToken,
                                  null, pushToken)
        }
    }

    data class GoogleSignUpState(val googleToken: String,
                                 override val firstName: String? = null,
                                 override val lastName: String? = null,
                                 override val password: String? = null,
                                 override val email: String? = null,
                                 override val areElementsDisabled: Boolean = false): SignUpState(firstName, lastName, password, email, areElementsDisabled) {

        override val isSocialSignUp: Boolean = true

        /**
         * The Google token goes in the seventh argument slot, and the Facebook slot stays null.
         */
        override fun submit(networkManager: ZenvaLioApi, pushToken: String?) {
            networkManager.signUp(this.firstName,
                                this.lastName,
                                  this.email,
                                  this.password,
                                  null,
                                  null,
                                  this.googleToken, pushToken)
        }
    }

    /**
     * creates a new instance of this SignUpState, but with the fields filled in with the non-null ones provided
     */
    internal fun copyWith(firstName: String?, lastName: String?, password: String?, email: String?, areElementsDisabled: Boolean?): SignUpState {
        // The when covers every sealed subclass without an else, so adding a variant requires a
        // new branch here. A null argument keeps the old value, so a field cannot be reset to
        // null, though an empty string does replace it. For example, copyWith(null, null, "pw",
        // null, true) on an email state with first name "A" keeps "A", sets the password and
        // disables the elements.
        return when (this) {
            is EmailSignUpState -> {
                this.copy(firstName = firstName ?: this.firstName,
                          lastName = lastName ?: this.lastName,
                          password = password ?: this.password,
                          email = email ?: this.email,
                          areElementsDisabled = areElementsDisabled ?: this.areElementsDisabled)
            }
            is FacebookSignUpState -> {
                this.copy(firstName = firstName ?: this.firstName,
                        lastName = lastName ?: this.lastName,
                        password = password ?: this.password,
                        email = email ?: this.email,
                        areElementsDisabled = areElementsDisabled ?: this.areElementsDisabled)
            }
            is GoogleSignUpState -> {
                this.copy(firstName = firstName ?: this.firstName,
                        lastName = lastName ?: this.lastName,
                        password = password ?: this.password,
                        email = email ?: this.email,
                        areElementsDisabled = areElementsDisabled ?: this.areElementsDisabled)
            }
        }
    }

    /**
     * Social variants report true here.
     */
    internal abstract val isSocialSignUp: Boolean
    internal abstract fun submit(networkManager: ZenvaLioApi, pushToken: String?)

    companion object {
        // Navigation arguments carry no password, so it always starts as null, and the elements
        // always start enabled. If both tokens are present, the Facebook token wins and the Google
        // token is dropped.
        fun fromArgs(args: SignUpFragmentArgs): SignUpState {
            return if (args.facebookToken != null) {
                FacebookSignUpState(facebookToken = args.facebookToken,
                        firstName = args.firstName,
                        lastName = args.lastName,
                        password = null,
                        email = args.email,
                        areElementsDisabled = false)
            } else if (args.googleToken != null) {
                // This branch is reached only when the Facebook token is null.
                GoogleSignUpState(googleToken = args.googleToken,
                        firstName = args.firstName,
                        lastName = args.lastName,
                        password = null,
                        email = args.email,
                        areElementsDisabled = false)
            } else {
                // With neither token present, the email variant is still prefilled with any names
                // and email the arguments carry.
                EmailSignUpState(firstName = args.firstName,
                        lastName = args.lastName,
                        password = null,
                        email = args.email,
                        areElementsDisabled = false)
            }
        }
    }
}
