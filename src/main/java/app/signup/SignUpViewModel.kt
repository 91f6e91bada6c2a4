/*
 * Holds the current sign-up form state as LiveData, seeded from the navigation arguments, and lets
 * the UI change individual fields through updateState.
 */
package app.signup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.liststate.ListStateViewModel

class SignUpViewModel(args: SignUpFragmentArgs) : ListStateViewModel() {
        /**
         * The mutable holder stays private, and observers get only the read-only view exposed as
         * state.
         */
        private val mutableState = MutableLiveData<SignUpState>(SignUpState.fromArgs(args))
        val state: LiveData<SignUpState> = mutableState

        fun updateState(firstName: String? = null,
                        lastName: String? = null,
                        password: String? = null,
                        email: String? = null,
                        areElementsDisabled: Boolean? = null) {
                // Each call publishes a new copy, and arguments left null keep their old values,
                // so updateState(email = "a@b") changes only the email. If the current value is
                // null, it stays null.
                this.mutableState.value = this.mutableState.value?.copyWith(firstName = firstName,
                        lastName = lastName,
                        password = password,
                        email = email,
                        areElementsDisabled = areElementsDisabled)
        }
}
