/*
 * Callbacks through which registration steps report a finished state, the entered names, and
 * account details with an optional image.
 */
package ralrenix.sasin.mkvocabandroid.viewinterface

import java.io.File

import ralrenix.sasin.mkvocabandroid.enumuric.RegisterState

interface RegisterStateListener {
    fun completeState(state: RegisterState)
    fun completeName(name: String, lName: String)
    fun completeUser(imagePath: File?, username: String, password: String, email: String)
}
