package com.zenvalio.app.sharedViewModel

/*
Interface to implement if a view model should save its data when the app goes to the background
 */
interface OnSaveDataViewModelInterface {
    // called to tell a view model to save data
    fun onSave()

    /**
     * Separate from onSave; the background-save path only calls onSave.
     */
    fun clear()
}
